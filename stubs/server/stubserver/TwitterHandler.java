package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the tweet service (SOAP, POST http://twitter.webservices.example/TwitterServices.asmx).
 * GetTweets(screenName) answers the tweets of that account, GetTweetsByHashTag(hashTag) those whose
 * text holds "#tag" (both ignoring case), newest first as listed in stubs/data/services/tweets.txt:
 * one tweet a line, "id|created_at|screen_name|name|text" (created_at in Twitter's
 * "EEE MMM dd HH:mm:ss Z yyyy"); lines starting with # are comments.
 */
class TwitterHandler implements HttpHandler {

	static final String NAMESPACE = "http://twitter.webservices.example";

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		SoapRequest request = new SoapRequest(new String(StubServer.readBody(exchange), StandardCharsets.UTF_8));
		boolean byTag = request.method.equals("GetTweetsByHashTag");
		if (!byTag && !request.method.equals("GetTweets")) {
			StubServer.reply(exchange, 500, "text/xml", SoapRequest.fault("unknown operation " + request.method));
			return;
		}
		String wanted = request.param(byTag ? "hashTag" : "screenName").toLowerCase();
		StringBuilder result = new StringBuilder();
		for (String line : Files.readAllLines(new File(StubServer.dataDir(), "services/tweets.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() == 0 || line.startsWith("#")) continue;
			String[] f = line.split("\\|", 5);
			boolean match = byTag ? (" " + f[4].toLowerCase() + " ").matches("(?s).*#" + java.util.regex.Pattern.quote(wanted) + "\\b.*")
					: f[2].equalsIgnoreCase(wanted);
			if (!match || wanted.length() == 0) continue;
			result.append("<Tweet><created_at>").append(SoapRequest.escape(f[1])).append("</created_at><id>").append(SoapRequest.escape(f[0]))
					.append("</id><text>").append(SoapRequest.escape(f[4])).append("</text><name>").append(SoapRequest.escape(f[3]))
					.append("</name><screen_name>").append(SoapRequest.escape(f[2])).append("</screen_name></Tweet>");
		}
		StubServer.reply(exchange, 200, "text/xml", SoapRequest.response(request.method, NAMESPACE, result.toString()));
	}
}
