package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for every outside host the app and its libraries call: one local HTTP server
 * (JDK com.sun.net.httpserver) on a free port of 127.0.0.1, reached through the JVM proxy settings
 * http.proxyHost / http.proxyPort, so no URL in the code changes. A request arrives with the
 * absolute URL as target; it goes to the handler registered for the longest matching
 * "host/pathprefix" (host from the URL, else from the Host header). Handlers compute their replies
 * from the request and the files in stubs/data.
 */
public final class StubServer {

	private static HttpServer server;
	private static int port;
	private static final TreeMap<String, HttpHandler> handlers = new TreeMap<String, HttpHandler>();

	/**
	 * The one place where each service is registered ("host/pathprefix", handler).
	 */
	private static void registerAll() {
		register("tiles.service.example/", new TilesHandler());
		register("media.service.example/", new ImagesHandler());
		register("routes.service.example/", new RouteHandler());
		register("twitter.webservices.example/TwitterServices.asmx", new TwitterHandler());
		register("timetables.service.example/TimetableServices.asmx", new TimetableHandler());
		register("gdata.youtube.com/feeds/api/users/", new YouTubeHandler());
		register("services.example/LocatorServices/GetLocationID.aspx", new LocatorHandler());
		register("services.example/LocatorServices/GetBundle.aspx", new LocatorHandler());
		register("services.example/RegisterContentProvider.aspx", new RegisterContentProviderHandler());
	}

	private StubServer() {
	}

	/**
	 * Starts the server once (later calls return the same port) and sets the proxy settings.
	 */
	public static synchronized int start() {
		if (server == null) {
			try {
				registerAll();
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "StubServer");
					t.setDaemon(true);
					return t;
				}));
				server.createContext("/", StubServer::dispatch);
				server.start();
				port = server.getAddress().getPort();
			} catch (IOException e) {
				throw new IllegalStateException("stub server does not start", e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
		return port;
	}

	/**
	 * The fair data folder stubs/data (the system property stubs.data overrides it).
	 */
	public static File dataDir() {
		String dir = System.getProperty("stubs.data");
		if (dir != null) return new File(dir);
		return new File("stubs/data").getAbsoluteFile();
	}

	private static void register(String hostAndPathPrefix, HttpHandler handler) {
		handlers.put(hostAndPathPrefix.toLowerCase(), handler);
	}

	/**
	 * "host/path" of a request, host in lower case and without port.
	 */
	public static String target(HttpExchange exchange) {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost();
		if (host == null) {
			host = exchange.getRequestHeaders().getFirst("Host");
			if (host == null) host = "";
			int colon = host.indexOf(':');
			if (colon >= 0) host = host.substring(0, colon);
		}
		String path = uri.getRawPath();
		if (path == null || path.length() == 0) path = "/";
		return host.toLowerCase() + path;
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		try {
			String target = target(exchange);
			HttpHandler handler = null;
			int best = -1;
			for (Map.Entry<String, HttpHandler> entry : handlers.entrySet()) {
				String prefix = entry.getKey();
				if (target.toLowerCase().startsWith(prefix) && prefix.length() > best) {
					best = prefix.length();
					handler = entry.getValue();
				}
			}
			if (handler == null) {
				reply(exchange, 404, "text/plain", "no stub for " + target);
			} else {
				handler.handle(exchange);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	/**
	 * The query parameters of the URL (decoded; the first of repeated names).
	 */
	public static Map<String, String> query(HttpExchange exchange) {
		return parseParameters(exchange.getRequestURI().getRawQuery());
	}

	/**
	 * Parameters in the form name=value&amp;... (decoded).
	 */
	public static Map<String, String> parseParameters(String raw) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		if (raw == null || raw.length() == 0) return result;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				name = URLDecoder.decode(name, "UTF-8");
				value = URLDecoder.decode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			if (!result.containsKey(name)) result.put(name, value);
		}
		return result;
	}

	public static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	public static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		reply(exchange, status, contentType + "; charset=utf-8", body.getBytes("UTF-8"));
	}

	public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
