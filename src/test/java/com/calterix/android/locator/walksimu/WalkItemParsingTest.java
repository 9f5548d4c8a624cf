/*
 * Writes Wi-Fi, beacon and orientation walk items and single readings with toXML, reads them back
 * through SimuWalkItem.parseServerWalkItem or the reading's own parse, and checks that timestamps,
 * counts, order and fields survive. The first character of each item's XML is cut off before
 * parsing.
 */
package com.calterix.android.locator.walksimu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calterix.android.locator.beacon.Beacon_MyScanResult;
import com.calterix.android.locator.wifi.Wifi_MyScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Walk items written by the library (as the recorder export writes them) read back whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WalkItemParsingTest {

	@Test
	public void everyReadingOfAWrittenScanIsReadBack() {
		ArrayList<Wifi_MyScanResult> aps = new ArrayList<Wifi_MyScanResult>();
		// Readings are numbered from 1, so index 1 holds …:02 and index 3 has rssi -50 - 4 = -54.
		for (int i = 1; i <= 4; i++) aps.add(new Wifi_MyScanResult("Hall-A", "02:00:00:00:00:0" + i, "", -50 - i, 2437));
		String wifiXml = new Wifi_WalkItem(1000, aps).toXML();
		// The downcast throws ClassCastException if the parser builds the wrong item type from the
		// text.
		Wifi_WalkItem wifi = (Wifi_WalkItem) SimuWalkItem.parseServerWalkItem(wifiXml.substring(1));
		assertEquals(1000, wifi.getTimestamp());
		assertEquals(4, wifi.getScanResults().length);
		assertEquals("02:00:00:00:00:02", wifi.getScanResults()[1].BSSID);
		assertEquals(-54, wifi.getScanResults()[3].rssi);

		ArrayList<Beacon_MyScanResult> beacons = new ArrayList<Beacon_MyScanResult>();
		for (int i = 1; i <= 3; i++) beacons.add(new Beacon_MyScanResult("Stand " + i, "0c:f3:ee:00:00:0" + i, -60 - i));
		String beaconXml = new Beacon_WalkItem(2000, beacons).toXML();
		Beacon_WalkItem beacon = (Beacon_WalkItem) SimuWalkItem.parseServerWalkItem(beaconXml.substring(1));
		assertEquals(2000, beacon.getTimestamp());
		assertEquals(3, beacon.getScanResults().length);
		// The third beacon, i = 3, has rssi -63; its BSSID is compared in lower case so the
		// parser's letter case does not matter.
		assertEquals("0c:f3:ee:00:00:03", beacon.getScanResults()[2].BSSID.toLowerCase());
		assertEquals(-63, beacon.getScanResults()[2].rssi);
	}

	@Test
	public void aWrittenReadingIsReadBackAsItself() {
		Beacon_MyScanResult reading = Beacon_MyScanResult.parse(new Beacon_MyScanResult("Stand 12", "0c:f3:ee:00:00:01", -65).toXML());
		assertEquals("Stand 12", reading.NAME);
		assertEquals(-65, reading.rssi);
		assertEquals(62, reading.levelPercent);
		Wifi_MyScanResult ap = new Wifi_MyScanResult("Hall A", "02:00:00:00:00:01", "", -60, 2437);
		Wifi_MyScanResult apRead = Wifi_MyScanResult.parse(ap.toXML());
		assertEquals("Hall A", apRead.SSID);
		assertEquals(-60, apRead.rssi);
		// The Wi-Fi percentage is compared with the value computed when the reading was made, not
		// with a fixed number.
		assertEquals(ap.levelPercent, apRead.levelPercent);

		String orientationXml = new Orientation_WalkItem(3000, 90f).toXML();
		// An orientation item must not be read back as a pressure item.
		assertFalse(SimuWalkItem.parseServerWalkItem(orientationXml.substring(1)) instanceof Pressure_WalkItem);
	}
}
