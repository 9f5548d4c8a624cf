/*
 * Answers the locator's venue lookups and bundle downloads from the venue XML files, re-reading
 * every venue-*.xml on each request, so edited data takes effect without a restart. handle sends a
 * location lookup to findVenue, which counts the Wi-Fi MACs each venue shares with the query and
 * keeps the first venue with the highest count, or 0 when none share any. Any other target must
 * name a known venue and a WifiRefMap or BeaconRefMap bundle, or it gets a 404. bundleZip writes
 * each zip entry through put, which serializes into memory first and raises an error before adding
 * the entry if the serializer fails. The map file's MeasureRef and each measure file's name both
 * come from measureUid, a name-based UUID of the route uid, which keeps the two linked.
 */
package stubserver;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.beacon.BeaconInfo;
import com.calterix.android.locator.beacon.Beacon_Scan;
import com.calterix.android.locator.math.MathLocator;
import com.calterix.android.locator.math.Pos2D;
import com.calterix.android.locator.wifi.AccessPointInfo;
import com.calterix.android.locator.wifi.Wifi_Scan;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the indoor locator's venue services on services.example/LocatorServices/ (written for
 * the project from the calls of Bundle_WifiServices and Bundle_Updater):
 * <ul>
 * <li>GetLocationID.aspx?macs=xx:xx:xx:xx:xx:xx,...: &lt;location id="N" /&gt; for the venue whose
 * Wi-Fi access points match most of the MAC addresses (id 0 when none matches).</li>
 * <li>GetBundle.aspx?location=N&amp;bundle=WifiRefMap|BeaconRefMap: a zip of the bundle's binary
 * files in the layout the locator's readers expect (WifiMap.dat, Measure_&lt;uuid&gt;.dat,
 * ApQuality1Table.dat, ApExcludeTable.dat, GpsRef.dat; BeaconMap.dat, Measure_bt_&lt;uuid&gt;.dat,
 * BeaconQuality1Table.dat, GpsRef.dat), written from the readable venue.</li>
 * </ul>
 * Venues are the files stubs/data/locator/venue-*.xml:
 * <pre>
 * &lt;venue id="7" name="..." latitude="48.1" longitude="11.6"&gt;     GPS reference = local point (5000, 5000) m
 *   &lt;wifi&gt;
 *     &lt;exclude ssid="..."/&gt;                                  SSIDs the client drops from its scans
 *     &lt;quality mac="..." levels="20:2,40:5,50:8"/&gt;           quality up to each signal level (percent)
 *     &lt;route uid="..." name="..." level="0" kind="0" height="0" zquality="0.8" building="uuid" floor="uuid"&gt;
 *       &lt;point x="4980" y="5000"/&gt;...                         path in metres, x east, y south
 *       &lt;scan&gt;&lt;ap mac="..." ssid="..." rssi="-60" channel="6"/&gt;...&lt;/scan&gt;...   scans measured along the path (dBm)
 *     &lt;/route&gt;
 *   &lt;/wifi&gt;
 *   &lt;beacons&gt; the same with &lt;bt mac="..." name="..." rssi="-70" txPower="-59"/&gt; in the scans &lt;/beacons&gt;
 * &lt;/venue&gt;
 * </pre>
 */
public class LocatorHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String target = StubServer.target(exchange).toLowerCase();
		Map<String, String> query = StubServer.query(exchange);
		try {
			if (target.endsWith("/getlocationid.aspx")) {
				StubServer.reply(exchange, 200, "text/xml", "<location id=\"" + findVenue(query.get("macs")) + "\" />");
				return;
			}
			Element venue = venue(query.get("location"));
			String bundle = query.get("bundle");
			if (venue == null || !("WifiRefMap".equals(bundle) || "BeaconRefMap".equals(bundle))) {
				StubServer.reply(exchange, 404, "text/plain", "no bundle " + bundle + " for venue " + query.get("location"));
				return;
			}
			StubServer.reply(exchange, 200, "application/zip", bundleZip(venue, bundle.equals("WifiRefMap")));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static ArrayList<Element> venues() throws Exception {
		ArrayList<Element> result = new ArrayList<Element>();
		File[] files = new File(StubServer.dataDir(), "locator").listFiles();
		if (files == null) return result;
		for (File file : files) {
			if (file.getName().startsWith("venue-") && file.getName().endsWith(".xml")) {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
				result.add(doc.getDocumentElement());
			}
		}
		return result;
	}

	private static Element venue(String id) throws Exception {
		for (Element venue : venues()) {
			if (venue.getAttribute("id").equals(id)) return venue;
		}
		return null;
	}

	/** The venue with most of the given MACs among its Wi-Fi access points, else 0. */
	private static int findVenue(String macs) throws Exception {
		TreeSet<MacAddress> asked = new TreeSet<MacAddress>();
		if (macs != null) {
			for (String mac : macs.split(",")) asked.add(new MacAddress(mac.trim()));
		}
		int bestId = 0;
		int bestHits = 0;
		for (Element venue : venues()) {
			TreeSet<MacAddress> known = new TreeSet<MacAddress>();
			NodeList aps = child(venue, "wifi").getElementsByTagName("ap");
			for (int i = 0; i < aps.getLength(); i++) known.add(new MacAddress(((Element) aps.item(i)).getAttribute("mac")));
			known.retainAll(asked);
			if (known.size() > bestHits) {
				bestHits = known.size();
				bestId = Integer.parseInt(venue.getAttribute("id"));
			}
		}
		return bestId;
	}

	private static Element child(Element parent, String name) {
		NodeList list = parent.getElementsByTagName(name);
		return list.getLength() > 0 ? (Element) list.item(0) : parent.getOwnerDocument().createElement(name);
	}

	private static ArrayList<Element> children(Element parent, String name) {
		ArrayList<Element> result = new ArrayList<Element>();
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(name)) result.add((Element) n);
		}
		return result;
	}

	private interface Writer {
		void write(Serializer ser);
	}

	private static void put(ZipOutputStream zip, String name, Writer writer) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Serializer ser = new Serializer(bytes);
		writer.write(ser);
		if (!ser.close()) throw new IOException("writing " + name + " failed");
		zip.putNextEntry(new ZipEntry(name));
		zip.write(bytes.toByteArray());
		zip.closeEntry();
	}

	private static int hash(String name) {
		return MathLocator.GetHash(name);
	}

	private static UUID measureUid(Element route) {
		return UUID.nameUUIDFromBytes(("measure " + route.getAttribute("uid")).getBytes());
	}

	private static byte[] bundleZip(final Element venue, final boolean wifi) throws IOException {
		final Element part = child(venue, wifi ? "wifi" : "beacons");
		final ArrayList<Element> routes = children(part, "route");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		put(zip, "GpsRef.dat", ser -> {
			ser.writeObjectHashID(hash("WifiGpsRef"));
			ser.writeVersion((short) 1);
			ser.writeDouble(Double.parseDouble(venue.getAttribute("latitude")));
			ser.writeDouble(Double.parseDouble(venue.getAttribute("longitude")));
		});
		final String prefix = wifi ? "Wifi" : "Beacon";
		put(zip, wifi ? "WifiMap.dat" : "BeaconMap.dat", ser -> {
			ser.writeObjectHashID(hash(prefix + "ReferenceRouteMap"));
			ser.writeVersion((short) 2);
			ser.writeUUID(UUID.nameUUIDFromBytes(("map " + venue.getAttribute("id") + prefix).getBytes()));
			ser.writeCount(routes.size());
			for (Element route : routes) writeRoute(ser, route, prefix, wifi);
		});
		for (final Element route : routes) {
			String name = (wifi ? "Measure_" : "Measure_bt_") + measureUid(route) + ".dat";
			put(zip, name, ser -> writeMeasureFile(ser, route, wifi));
		}
		put(zip, wifi ? "ApQuality1Table.dat" : "BeaconQuality1Table.dat", ser -> {
			ArrayList<Element> qualities = children(part, "quality");
			ser.writeObjectHashID(hash(wifi ? "ApQuality1Table" : "BeaconQuality1Table"));
			ser.writeVersion((short) 1);
			ser.writeCount(qualities.size());
			for (Element quality : qualities) {
				ser.writeObjectHashID(hash(wifi ? "ApQuality1TableEntry" : "BeaconQuality1TableEntry"));
				new MacAddress(quality.getAttribute("mac")).serialize(ser);
				String[] levels = quality.getAttribute("levels").split(",");
				ser.writeCount(levels.length);
				for (String level : levels) {
					String[] pair = level.split(":");
					ser.writeShort(Short.parseShort(pair[0].trim()));
					ser.writeShort(Short.parseShort(pair[1].trim()));
				}
			}
		});
		if (wifi) {
			put(zip, "ApExcludeTable.dat", ser -> {
				ArrayList<Element> excludes = children(part, "exclude");
				ser.writeObjectHashID(hash("ApExcludeListForClient"));
				ser.writeVersion((short) 1);
				ser.writeObjectHashID(hash("ApExcludeMacAdrTable"));
				ser.writeCount(0);
				ser.writeObjectHashID(hash("ApExcludeSsidTable"));
				ser.writeCount(excludes.size());
				for (Element exclude : excludes) ser.writeUnicodeString(exclude.getAttribute("ssid"));
				ser.writeObjectHashID(hash("ApExcludeVendorTable"));
				ser.writeCount(0);
			});
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static void writeRoute(Serializer ser, Element route, String prefix, boolean wifi) {
		ser.writeObjectHashID(hash(prefix + "ReferenceRoute"));
		ser.writeVersion((short) 1);
		ser.writeUUID(UUID.fromString(route.getAttribute("uid")));
		String[][] props = { { "NAME", "name" }, { "LEVEL", "level" }, { "KIND", "kind" }, { "HEIGHT", "height" },
				{ "ZQUALITY", "zquality" }, { "BUILDINGUID", "building" }, { "FLOORUID", "floor" } };
		ser.writeCount(props.length);
		for (String[] prop : props) {
			ser.writeInt(hash(prop[0]));
			ser.writeUnicodeString(route.getAttribute(prop[1]));
		}
		ArrayList<Element> points = children(route, "point");
		ser.writeCount(points.size());
		for (Element point : points) {
			ser.writePoint(new Pos2D(Float.parseFloat(point.getAttribute("x")), Float.parseFloat(point.getAttribute("y"))));
		}
		TreeSet<MacAddress> macs = new TreeSet<MacAddress>();
		NodeList readings = route.getElementsByTagName(wifi ? "ap" : "bt");
		for (int i = 0; i < readings.getLength(); i++) macs.add(new MacAddress(((Element) readings.item(i)).getAttribute("mac")));
		ser.writeObjectHashID(hash(prefix + "MeasureRef"));
		ser.writeVersion((short) 1);
		ser.writeUUID(measureUid(route));
		ser.writeCount(macs.size());
		for (MacAddress mac : macs) mac.serialize(ser);
	}

	/** The scans of a route through the project's own scan writers. */
	private static void writeMeasureFile(Serializer ser, Element route, boolean wifi) {
		ArrayList<Element> scans = children(route, "scan");
		ser.writeObjectHashID(hash(wifi ? "WifiMeasureFile" : "BeaconMeasureFile"));
		ser.writeVersion((short) 1);
		if (wifi) {
			TreeMap<Integer, String> ssids = new TreeMap<Integer, String>();
			for (Element ap : children2(scans, "ap")) ssids.put(hash(ap.getAttribute("ssid")), ap.getAttribute("ssid"));
			ser.writeCount(ssids.size());
			for (Map.Entry<Integer, String> ssid : ssids.entrySet()) {
				ser.writeInt(ssid.getKey());
				ser.writeUnicodeString(ssid.getValue());
			}
		}
		ser.writeCount(scans.size());
		for (Element scan : scans) {
			if (wifi) {
				Wifi_Scan wifiScan = new Wifi_Scan();
				for (Element ap : children(scan, "ap")) {
					AccessPointInfo info = new AccessPointInfo();
					info.setMacAddress(new MacAddress(ap.getAttribute("mac")));
					info.setSignalStrength(MathLocator.transformWifiSignalStrengthToPercentage(Integer.parseInt(ap.getAttribute("rssi"))));
					info.setChannel(Integer.parseInt(ap.getAttribute("channel")));
					info.setWeb(true);
					info.setApMode(AccessPointInfo.ApMode.INFRASTRUCTURE.getCode());
					info.setSsidHash(hash(ap.getAttribute("ssid")));
					wifiScan.addAP(info);
				}
				wifiScan.serialize(ser);
			} else {
				Beacon_Scan beaconScan = new Beacon_Scan();
				for (Element bt : children(scan, "bt")) {
					beaconScan.addBeaconInfo(new BeaconInfo(bt.getAttribute("mac"), Integer.parseInt(bt.getAttribute("rssi")),
							bt.getAttribute("name"), Short.parseShort(bt.getAttribute("txPower"))));
				}
				beaconScan.serialize(ser);
			}
		}
	}

	private static ArrayList<Element> children2(ArrayList<Element> parents, String name) {
		ArrayList<Element> result = new ArrayList<Element>();
		for (Element parent : parents) result.addAll(children(parent, name));
		return result;
	}
}
