package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the fair's image host: GET http://media.service.example/images/NAME answers the file
 * stubs/data/images/NAME (placeholder PNGs, one solid colour each); 404 for any other name.
 */
class ImagesHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		File file = new File(new File(StubServer.dataDir(), "images"), name);
		if (name.length() == 0 || !path.startsWith("/images/") || !file.isFile()) {
			StubServer.reply(exchange, 404, "text/plain", "no image " + path);
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
		StubServer.reply(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}
}
