package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the public transport timetable (SOAP, POST
 * http://timetables.service.example/TimetableServices.asmx). GetConnections(stationID) answers the
 * departures of that station from stubs/data/services/connections.txt: one departure a line,
 * "stationID|line|destination|time|kind|station=time;station=time;..." (the first stop's time in
 * minutes to go, the others as clock times); lines starting with # are comments.
 */
class TimetableHandler implements HttpHandler {

	static final String NAMESPACE = "http://timetables.service.example";

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		SoapRequest request = new SoapRequest(new String(StubServer.readBody(exchange), StandardCharsets.UTF_8));
		if (!request.method.equals("GetConnections")) {
			StubServer.reply(exchange, 500, "text/xml", SoapRequest.fault("unknown operation " + request.method));
			return;
		}
		String station = request.param("stationID");
		StringBuilder result = new StringBuilder();
		for (String line : Files.readAllLines(new File(StubServer.dataDir(), "services/connections.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() == 0 || line.startsWith("#")) continue;
			String[] f = line.split("\\|", 6);
			if (!f[0].equals(station)) continue;
			result.append("<Connection><Name>").append(SoapRequest.escape(f[1])).append("</Name><Destination>")
					.append(SoapRequest.escape(f[2])).append("</Destination><Time>").append(SoapRequest.escape(f[3]))
					.append("</Time><Kind>").append(SoapRequest.escape(f[4])).append("</Kind>");
			for (String stop : f[5].split(";")) {
				int eq = stop.lastIndexOf('=');
				if (eq < 0) continue;
				result.append("<Stop><Station>").append(SoapRequest.escape(stop.substring(0, eq))).append("</Station><Time>")
						.append(SoapRequest.escape(stop.substring(eq + 1))).append("</Time></Stop>");
			}
			result.append("</Connection>");
		}
		StubServer.reply(exchange, 200, "text/xml", SoapRequest.response(request.method, NAMESPACE, result.toString()));
	}
}
