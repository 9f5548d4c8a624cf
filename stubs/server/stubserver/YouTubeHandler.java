/*
 * Answers 200 with a feed that has no entry when the channel matches no line; the channel is
 * compared ignoring case, and every thumbnail gets the same fixed height 360 and width 480.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the YouTube uploads feed: GET http://gdata.youtube.com/feeds/api/users/CHANNEL/uploads
 * answers a compact Atom feed of that channel's videos from stubs/data/services/videos.txt: one video
 * a line, "channel|videoID|title|description|thumbnail URL (480 wide)"; lines starting with # are
 * comments. 404 for any other path.
 */
class YouTubeHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		// "", feeds, api, users, CHANNEL, uploads
		if (path.length != 6 || !path[5].equals("uploads")) {
			StubServer.reply(exchange, 404, "text/plain", "no feed " + exchange.getRequestURI().getPath());
			return;
		}
		String channel = path[4];
		String feedId = "http://gdata.youtube.com/feeds/api/users/" + channel + "/uploads";
		StringBuilder feed = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><feed xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/'>");
		feed.append("<id>").append(SoapRequest.escape(feedId)).append("</id><title type='text'>Uploads by ").append(SoapRequest.escape(channel)).append("</title>");
		for (String line : Files.readAllLines(new File(StubServer.dataDir(), "services/videos.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() == 0 || line.startsWith("#")) continue;
			String[] f = line.split("\\|", 5);
			if (!f[0].equalsIgnoreCase(channel)) continue;
			feed.append("<entry><id>http://gdata.youtube.com/feeds/api/videos/").append(SoapRequest.escape(f[1]))
					.append("</id><title type='text'>").append(SoapRequest.escape(f[2])).append("</title><content type='text'>")
					.append(SoapRequest.escape(f[3])).append("</content><media:group><media:thumbnail url='")
					.append(SoapRequest.escape(f[4])).append("' height='360' width='480'/></media:group></entry>");
		}
		feed.append("</feed>");
		StubServer.reply(exchange, 200, "application/atom+xml", feed.toString());
	}
}
