package stubserver;

import com.calterix.android.geoitems.GeoAreaItem;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItems;
import com.calterix.android.geoitems.GeoPoint;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.maps.RelPoint;
import com.calterix.android.geoitems.MapTileSystem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the geo tiles service that geoitems.TilesWebService calls (host tiles.service.example):
 * <ul>
 * <li>GET /TilesServices.asmx/GetRevision?apiKey=K answers {@code <Revision>n</Revision>}; n is
 * computed from the contents of stubs/data/geo, so it changes whenever the data changes.</li>
 * <li>GET /TilesServices.asmx/GetTilesByBoundingBox?apiKey=&kind=&levelOfDetails=&startTileX=&startTileY=
 * &endTileX=&endTileY=&revision= answers {@code <Tiles><Tile url="..." locationID="n"/>...</Tiles>}: one
 * tile for each slippy tile (x, y growing south, at that level of detail) inside the range, ends
 * included, that holds items of the layer.</li>
 * <li>GET /Tiles/REVISION/LAYER/LOD/X/Y answers the tile file: the items of that tile in the binary
 * GeoItems form, written with the project's own GeoItems and Serializer (404 for an old revision).</li>
 * </ul>
 * THE DATA FORM. A layer (the kind the app asks for: LOCATION, POIS, CATEGORIES, MEPLAN_STANDAREA,
 * BUILDINGS, ...) is the folder stubs/data/geo/LAYER; every *.xml file in it adds items to the layer
 * (one file per KIND keeps it easy to add to). A language layer LAYER-LLL (e.g. POIS-ENG) holds the
 * files of LAYER, each replaced by the file of the same name in stubs/data/geo/LAYER-LLL if there is
 * one; it is served when LLL is listed in the LCIDS of the LOCATION item or its folder exists.
 * A file:
 * <pre>
 * &lt;geoitems kind="MEPLAN_POI" lod="15"&gt;       kind: KIND of items that name none (optional);
 *                                               lod: level of detail whose tiles hold the items
 *   &lt;item uid="UUID" lat="48.1" lon="11.6" level="0"&gt;   a GeoPosItem; uid optional (then derived
 *                                               from layer, file and index); lat/lon optional (then
 *                                               the position of the first LOCATION item); level 0
 *     &lt;property name="NAME" value="Info desk"/&gt;  a property ...
 *     &lt;property name="CONTENT"&gt;longer text&lt;/property&gt;  ... or with the value as text
 *   &lt;/item&gt;
 *   &lt;area uid="UUID" level="0" points="lat,lon lat,lon lat,lon"&gt;  a GeoAreaItem (a polygon)
 *     &lt;property name="ID" value="A1.101"/&gt;
 *   &lt;/area&gt;
 * &lt;/geoitems&gt;
 * </pre>
 * An item of the LOCATION layer may carry locationID="n": each tile gets the locationID of the
 * LOCATION item nearest to it (0 if none). An item lies in the tile of its position (an area: of the
 * mean of its points). Images named in the data are served by ImagesHandler from stubs/data/images.
 */
class TilesHandler implements HttpHandler {

	static final String HOST = "http://tiles.service.example";

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			answer(exchange);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private void answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = StubServer.query(exchange);
		if (path.equalsIgnoreCase("/TilesServices.asmx/GetRevision")) {
			StubServer.reply(exchange, 200, "text/xml", "<Revision>" + revision() + "</Revision>");
		} else if (path.equalsIgnoreCase("/TilesServices.asmx/GetTilesByBoundingBox")) {
			String kind = query.get("kind");
			String lod = query.get("levelOfDetails");
			if (kind == null || lod == null || !query.containsKey("startTileX") || !query.containsKey("startTileY")
					|| !query.containsKey("endTileX") || !query.containsKey("endTileY")) {
				StubServer.reply(exchange, 400, "text/plain", "kind, levelOfDetails and the tile range are required");
				return;
			}
			StubServer.reply(exchange, 200, "text/xml", tiles(kind, Integer.parseInt(lod),
					Integer.parseInt(query.get("startTileX")), Integer.parseInt(query.get("startTileY")),
					Integer.parseInt(query.get("endTileX")), Integer.parseInt(query.get("endTileY"))));
		} else if (path.startsWith("/Tiles/")) {
			String[] parts = path.substring("/Tiles/".length()).split("/");
			byte[] file = parts.length == 5 ? tileFile(parts) : null;
			if (file == null)
				StubServer.reply(exchange, 404, "text/plain", "no tile " + path);
			else
				StubServer.reply(exchange, 200, "application/octet-stream", file);
		} else {
			StubServer.reply(exchange, 404, "text/plain", "no service " + path);
		}
	}

	static File geoDir() {
		return new File(StubServer.dataDir(), "geo");
	}

	/**
	 * A positive number computed from the names and contents of the geo data files.
	 */
	static int revision() throws IOException {
		CRC32 crc = new CRC32();
		List<File> files = new ArrayList<File>();
		File[] layers = geoDir().listFiles();
		if (layers != null) {
			for (File layer : layers) {
				File[] layerFiles = layer.listFiles();
				if (layerFiles != null) files.addAll(Arrays.asList(layerFiles));
			}
		}
		files.sort(null);
		for (File file : files) {
			crc.update((file.getParentFile().getName() + "/" + file.getName()).getBytes(StandardCharsets.UTF_8));
			crc.update(Files.readAllBytes(file.toPath()));
		}
		int revision = (int) (crc.getValue() % 1000000000L);
		return revision == 0 ? 1 : revision;
	}

	/** An item of the readable data with the tile it lies in. */
	static class Entry {
		final GeoItem item;
		final int lod;
		final double latitude;
		final double longitude;
		final Integer locationID;

		Entry(GeoItem item, int lod, double latitude, double longitude, Integer locationID) {
			this.item = item;
			this.lod = lod;
			this.latitude = latitude;
			this.longitude = longitude;
			this.locationID = locationID;
		}

		int tileX() {
			return tileIndex(MapTileSystem.latLongToRelPoint(latitude, longitude).x, lod);
		}

		int tileY() {
			return tileIndex(MapTileSystem.latLongToRelPoint(latitude, longitude).y, lod);
		}
	}

	static int tileIndex(double rel, int lod) {
		int tiles = 1 << lod;
		return Math.min((int) (rel * tiles), tiles - 1);
	}

	private String tiles(String kind, int lod, int startX, int startY, int endX, int endY) throws Exception {
		int revision = revision();
		TreeMap<String, String> tiles = new TreeMap<String, String>();
		List<Entry> locations = readLayer("LOCATION", null);
		for (Entry entry : readLayer(kind, locations)) {
			int x = entry.tileX();
			int y = entry.tileY();
			if (entry.lod == lod && x >= startX && x <= endX && y >= startY && y <= endY) {
				String url = HOST + "/Tiles/" + revision + "/" + kind + "/" + lod + "/" + x + "/" + y;
				tiles.put(url, "<Tile url=\"" + url + "\" locationID=\"" + locationID(locations, x, y, lod) + "\"/>");
			}
		}
		StringBuilder sb = new StringBuilder("<Tiles>");
		for (String tile : tiles.values()) sb.append(tile);
		return sb.append("</Tiles>").toString();
	}

	/**
	 * The locationID of the LOCATION item nearest to the tile's centre.
	 */
	private static int locationID(List<Entry> locations, int x, int y, int lod) {
		double tiles = 1 << lod;
		RelPoint centre = new RelPoint((x + 0.5) / tiles, (y + 0.5) / tiles);
		int result = 0;
		double best = Double.MAX_VALUE;
		for (Entry location : locations) {
			RelPoint pos = MapTileSystem.latLongToRelPoint(location.latitude, location.longitude);
			double distance = Math.hypot(pos.x - centre.x, pos.y - centre.y);
			if (location.locationID != null && distance < best) {
				best = distance;
				result = location.locationID;
			}
		}
		return result;
	}

	private byte[] tileFile(String[] parts) throws Exception {
		if (Integer.parseInt(parts[0]) != revision()) return null;
		String kind = parts[1];
		int lod = Integer.parseInt(parts[2]);
		int x = Integer.parseInt(parts[3]);
		int y = Integer.parseInt(parts[4]);
		ArrayList<GeoItem> items = new ArrayList<GeoItem>();
		for (Entry entry : readLayer(kind, readLayer("LOCATION", null))) {
			if (entry.lod == lod && entry.tileX() == x && entry.tileY() == y) {
				items.add(entry.item);
			}
		}
		if (items.isEmpty()) return null;
		GeoItems geoItems = new GeoItems();
		geoItems.setItems(items);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Serializer ser = new Serializer(out);
		boolean ok = geoItems.serialize(ser);
		if (!(ser.close() && ok)) throw new IOException("tile not written");
		return out.toByteArray();
	}

	/**
	 * The files of a layer by name: those of its folder, or for LAYER-LLL those of LAYER replaced by
	 * the ones of LAYER-LLL.
	 */
	private static Map<String, File> layerFiles(String kind, List<Entry> locations) {
		Map<String, File> files = new TreeMap<String, File>();
		File dir = new File(geoDir(), kind);
		int dash = kind.lastIndexOf('-');
		if (dash > 0 && kind.length() - dash == 4 && (dir.isDirectory() || listsLanguage(locations, kind.substring(dash + 1)))) {
			addXmlFiles(files, new File(geoDir(), kind.substring(0, dash)));
		}
		addXmlFiles(files, dir);
		return files;
	}

	private static boolean listsLanguage(List<Entry> locations, String lcid) {
		if (locations == null) return false;
		for (Entry location : locations) {
			String lcids = location.item.getProperty("LCIDS");
			if (lcids != null) {
				for (String listed : lcids.split(";")) {
					if (listed.trim().equalsIgnoreCase(lcid)) return true;
				}
			}
		}
		return false;
	}

	private static void addXmlFiles(Map<String, File> files, File dir) {
		File[] list = dir.listFiles();
		if (list == null) return;
		for (File file : list) {
			if (file.getName().endsWith(".xml")) files.put(file.getName(), file);
		}
	}

	/**
	 * The items of a layer; locations gives the default position (null while reading LOCATION).
	 */
	static List<Entry> readLayer(String kind, List<Entry> locations) throws Exception {
		List<Entry> result = new ArrayList<Entry>();
		for (File file : layerFiles(kind, locations).values()) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			String lod = root.getAttribute("lod");
			if (lod.length() == 0) throw new IOException(file + ": the geoitems element needs a lod");
			NodeList children = root.getChildNodes();
			int index = 0;
			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if (!(node instanceof Element)) continue;
				Element element = (Element) node;
				UUID uid = element.hasAttribute("uid") ? UUID.fromString(element.getAttribute("uid"))
						: UUID.nameUUIDFromBytes((kind + "/" + file.getName() + "#" + index).getBytes(StandardCharsets.UTF_8));
				index++;
				int level = element.hasAttribute("level") ? Integer.parseInt(element.getAttribute("level")) : 0;
				GeoItem item;
				double latitude;
				double longitude;
				if (element.getTagName().equals("area")) {
					String[] corners = element.getAttribute("points").trim().split("\\s+");
					GeoPoint[] points = new GeoPoint[corners.length];
					latitude = 0;
					longitude = 0;
					for (int c = 0; c < corners.length; c++) {
						String[] latLon = corners[c].split(",");
						points[c] = new GeoPoint(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]), level);
						latitude += points[c].getLatitude() / corners.length;
						longitude += points[c].getLongitude() / corners.length;
					}
					item = new GeoAreaItem(uid, level, points);
				} else if (element.getTagName().equals("item")) {
					if (element.hasAttribute("lat")) {
						latitude = Double.parseDouble(element.getAttribute("lat"));
						longitude = Double.parseDouble(element.getAttribute("lon"));
					} else {
						if (locations == null || locations.isEmpty())
							throw new IOException(file + ": an item without lat/lon needs a LOCATION item");
						GeoPoint centre = ((GeoPosItem) locations.get(0).item).getPos();
						latitude = centre.getLatitude();
						longitude = centre.getLongitude();
					}
					item = new GeoPosItem(uid, new GeoPoint(latitude, longitude, level));
				} else {
					throw new IOException(file + ": unknown element " + element.getTagName());
				}
				Map<String, String> properties = new LinkedHashMap<String, String>();
				NodeList propertyNodes = element.getElementsByTagName("property");
				for (int p = 0; p < propertyNodes.getLength(); p++) {
					Element property = (Element) propertyNodes.item(p);
					properties.put(property.getAttribute("name"),
							property.hasAttribute("value") ? property.getAttribute("value") : property.getTextContent());
				}
				if (root.hasAttribute("kind") && !properties.containsKey("KIND"))
					item.addProperty("KIND", root.getAttribute("kind"));
				for (Map.Entry<String, String> property : properties.entrySet())
					item.addProperty(property.getKey(), property.getValue());
				Integer locationID = element.hasAttribute("locationID") ? Integer.valueOf(element.getAttribute("locationID")) : null;
				result.add(new Entry(item, Integer.parseInt(lod), latitude, longitude, locationID));
			}
		}
		return result;
	}
}
