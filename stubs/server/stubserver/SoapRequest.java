package stubserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in support for the fair's SOAP 1.1 (.asmx) services: reads the operation of a request (the
 * first element inside soap:Body, trimmed, without prefix) and its parameter elements, and writes
 * the compact reply envelope the app's pull parsers need (no whitespace between tags).
 */
final class SoapRequest {

	private static final Pattern OPERATION = Pattern.compile("<(?:[\\w.-]+:)?Body[^>]*>\\s*<(?:[\\w.-]+:)?([\\w.-]+)[\\s/>]");

	final String method;
	private final String body;

	SoapRequest(String body) {
		Matcher m = OPERATION.matcher(body);
		if (!m.find()) throw new IllegalArgumentException("no operation in soap:Body");
		this.method = m.group(1).trim();
		this.body = body;
	}

	/** The text of the parameter element, unescaped and trimmed; "" when absent. */
	String param(String name) {
		Matcher m = Pattern.compile("<" + Pattern.quote(name) + ">([^<]*)</" + Pattern.quote(name) + ">").matcher(body);
		if (!m.find()) return "";
		return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim();
	}

	static String response(String method, String namespace, String resultXml) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + method + "Response xmlns=\"" + namespace + "/\"><" + method + "Result>" + resultXml + "</" + method + "Result></"
				+ method + "Response></soap:Body></soap:Envelope>";
	}

	static String fault(String text) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(text) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
	}
}
