package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Stand-in for the route service (routes.service.example, used by routes.RouteProvider).
 *
 * GET .../CalcRoute?apikey=KEY&stops=lat,lon,level;lat,lon,level;... answers the shortest path
 * through the stops in order over the walkway network in stubs/data/walkways.txt, as
 * {@code <route><pos lat=".." lon=".." level=".." level-change-kind="UP|DOWN"/>...</route>}
 * (the form maps.Route_Point.parseRoutePoints reads): the stop itself, the walkway nodes nearest to
 * it and to the next stop (on the stop's level where it has nodes) and the path between them,
 * then the next stop; a point that repeats the one before is left out. A point on another level than the one before carries the change. Stops
 * that the network does not connect give an empty {@code <route/>}.
 *
 * walkways.txt, one entry a line ('#' starts a comment):
 *   node ID LATITUDE LONGITUDE LEVEL
 *   way ID ID       a walkway on one level, both directions, as long as the distance
 *   stairs ID ID    stairs between levels: the distance plus 15 m per level
 *   lift ID ID      a lift between levels: the distance plus 30 m
 */
public class RouteHandler implements HttpHandler {

	private static class Node {
		final double latitude, longitude;
		final int level;
		final List<Object[]> edges = new ArrayList<Object[]>(); // { Node, Double cost }

		Node(double latitude, double longitude, int level) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.level = level;
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = StubServer.query(exchange);
		String stopsParam = query.get("stops");
		if (stopsParam == null || stopsParam.isEmpty()) {
			StubServer.reply(exchange, 400, "text/plain", "stops missing");
			return;
		}
		List<double[]> stops = new ArrayList<double[]>();
		for (String stop : stopsParam.split(";")) {
			String[] v = stop.split(",");
			stops.add(new double[] { Double.parseDouble(v[0]), Double.parseDouble(v[1]), Integer.parseInt(v[2].trim()) });
		}
		Map<String, Node> nodes = readNetwork(new File(StubServer.dataDir(), "walkways.txt"));

		List<double[]> points = new ArrayList<double[]>();
		points.add(stops.get(0));
		for (int ind = 0; ind + 1 < stops.size(); ind++) {
			List<Node> path = shortestPath(nodes, nearest(nodes, stops.get(ind)), nearest(nodes, stops.get(ind + 1)));
			if (path == null) {
				StubServer.reply(exchange, 200, "text/xml", "<route/>");
				return;
			}
			for (Node node : path) {
				add(points, new double[] { node.latitude, node.longitude, node.level });
			}
			add(points, stops.get(ind + 1));
		}

		StringBuilder xml = new StringBuilder("<route>");
		for (int ind = 0; ind < points.size(); ind++) {
			double[] p = points.get(ind);
			xml.append(String.format(Locale.ROOT, "<pos lat=\"%.7f\" lon=\"%.7f\" level=\"%d\"", p[0], p[1], (int)p[2]));
			if (ind > 0 && p[2] != points.get(ind - 1)[2]) {
				xml.append(" level-change-kind=\"").append(p[2] > points.get(ind - 1)[2] ? "UP" : "DOWN").append('"');
			}
			xml.append("/>");
		}
		xml.append("</route>");
		StubServer.reply(exchange, 200, "text/xml", xml.toString());
	}

	/**
	 * Adds the point unless it repeats the last one (a stop at a node).
	 */
	private static void add(List<double[]> points, double[] p) {
		if (!Arrays.equals(points.get(points.size() - 1), p)) {
			points.add(p);
		}
	}

	private static Map<String, Node> readNetwork(File file) throws IOException {
		Map<String, Node> nodes = new LinkedHashMap<String, Node>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			int comment = line.indexOf('#');
			String[] v = (comment >= 0 ? line.substring(0, comment) : line).trim().split("\\s+");
			if (v[0].equals("node")) {
				nodes.put(v[1], new Node(Double.parseDouble(v[2]), Double.parseDouble(v[3]), Integer.parseInt(v[4])));
			} else if (v[0].equals("way") || v[0].equals("stairs") || v[0].equals("lift")) {
				Node a = nodes.get(v[1]), b = nodes.get(v[2]);
				double cost = meters(a.latitude, a.longitude, b.latitude, b.longitude);
				if (v[0].equals("stairs")) cost += 15 * Math.abs(a.level - b.level);
				if (v[0].equals("lift")) cost += 30;
				a.edges.add(new Object[] { b, cost });
				b.edges.add(new Object[] { a, cost });
			}
		}
		return nodes;
	}

	/**
	 * Metres between two points on a local plane (equirectangular).
	 */
	private static double meters(double lat1, double lon1, double lat2, double lon2) {
		double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		double y = Math.toRadians(lat2 - lat1);
		return Math.sqrt(x * x + y * y) * 6371000;
	}

	/**
	 * The node nearest to the stop on its level; on any level when its level has none.
	 */
	private static Node nearest(Map<String, Node> nodes, double[] stop) {
		Node best = null;
		double bestDist = Double.MAX_VALUE;
		for (int pass = 0; pass < 2 && best == null; pass++) {
			for (Node node : nodes.values()) {
				if (pass == 0 && node.level != (int)stop[2]) continue;
				double dist = meters(stop[0], stop[1], node.latitude, node.longitude);
				if (dist < bestDist) {
					bestDist = dist;
					best = node;
				}
			}
		}
		return best;
	}

	/**
	 * Dijkstra from start to end; null when end cannot be reached.
	 */
	private static List<Node> shortestPath(Map<String, Node> nodes, Node start, Node end) {
		if (start == null || end == null) return null;
		Map<Node, Double> dist = new HashMap<Node, Double>();
		Map<Node, Node> previous = new HashMap<Node, Node>();
		PriorityQueue<Object[]> queue = new PriorityQueue<Object[]>((a, b) -> Double.compare((Double)a[1], (Double)b[1]));
		dist.put(start, 0.0);
		queue.add(new Object[] { start, 0.0 });
		while (!queue.isEmpty()) {
			Object[] entry = queue.poll();
			Node node = (Node)entry[0];
			double d = (Double)entry[1];
			if (d > dist.get(node)) continue;
			if (node == end) break;
			for (Object[] edge : node.edges) {
				Node next = (Node)edge[0];
				double nd = d + (Double)edge[1];
				if (!dist.containsKey(next) || nd < dist.get(next)) {
					dist.put(next, nd);
					previous.put(next, node);
					queue.add(new Object[] { next, nd });
				}
			}
		}
		if (!dist.containsKey(end)) return null;
		List<Node> path = new ArrayList<Node>();
		for (Node node = end; node != null; node = previous.get(node)) {
			path.add(0, node);
		}
		return path;
	}
}
