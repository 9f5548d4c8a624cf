package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for services.example/RegisterContentProvider.aspx?package=...&amp;provider=... that the
 * LocatorService calls once per start (written for the project from that call): it keeps the
 * authority registered for each package and answers with the registration; a call without a package
 * is refused with 400.
 */
public class RegisterContentProviderHandler implements HttpHandler {

	private static final Map<String, String> providers = new TreeMap<String, String>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = StubServer.query(exchange);
		String packageName = query.get("package");
		if (packageName == null || packageName.length() == 0) {
			StubServer.reply(exchange, 400, "text/plain", "package missing");
			return;
		}
		String provider = query.containsKey("provider") ? query.get("provider") : "";
		synchronized (providers) {
			providers.put(packageName, provider);
		}
		StubServer.reply(exchange, 200, "text/xml", "<registered package=\"" + packageName + "\" provider=\"" + provider + "\" />");
	}

	/** The authority registered for the package, null if none. */
	public static String registeredProvider(String packageName) {
		synchronized (providers) {
			return providers.get(packageName);
		}
	}
}
