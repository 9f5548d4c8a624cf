/*
 * Holds one WiFi scan: a timestamp and its access point readings. An item comes from a list of
 * Android ScanResult objects, each wrapped in Wifi_MyScanResult, or from parseServerWifiWalkItem.
 * That parser decodes escaped brackets and reads each "<ap " element's attributes through
 * getParamValue. toXML writes a scan element wrapping each reading's own XML.
 */
package com.calterix.android.locator.walksimu;

import android.net.wifi.ScanResult;

import com.calterix.android.locator.math.MathLocator;
import com.calterix.android.locator.wifi.Wifi_MyScanResult;

import java.util.ArrayList;
import java.util.List;

public class Wifi_WalkItem extends SimuWalkItem {

	private ArrayList<Wifi_MyScanResult> scanResults;

	/**
	 * Builds an item from scan text. Without a timestamp attribute the timestamp stays 0.
	 */
	public static Wifi_WalkItem parseServerWifiWalkItem(String s) {
		s = s.replace("&gt;", ">").replace("&lt;", "<");
		Wifi_WalkItem result = new Wifi_WalkItem();
		int ind;
		String ts = getParamValue(s, "timestamp=\"");
		if (ts.length() > 0) {
			result.timestamp = Long.parseLong(ts);
		}

		while ((ind = s.indexOf("<ap ")) >= 0) {
			// Cutting past "<ap " moves the search forward on each pass. A reading with no later
			// "/>" is still added, with its fields unset.
			s = s.substring(ind + 4);
			int indScan = s.indexOf("/>");
			Wifi_MyScanResult sr = new Wifi_MyScanResult();
			if (indScan > 0) {
				String sScan = s.substring(0, indScan);
				s = s.substring(indScan + 2);
				sr.BSSID = getParamValue(sScan, "mac=\"");
				// rssi is required and throws NumberFormatException when absent.
				sr.rssi = Integer.parseInt(getParamValue(sScan, "rssi=\""));
				String lp = getParamValue(sScan, "levelPercent=\"");
				if (lp.length() > 0) {
					sr.levelPercent = Integer.parseInt(lp);
				} else {
					// With no levelPercent attribute, the percentage comes from MathLocator's
					// conversion of rssi.
					sr.levelPercent =
							MathLocator.transformWifiSignalStrengthToPercentage(sr.rssi);
				}
				String freq = getParamValue(sScan, "frequency=\"");
				if (freq.length() > 0) {
					// When absent, frequency keeps its constructed value, while ssid below becomes
					// an empty string.
					sr.frequency = Integer.parseInt(freq);
				}
				sr.SSID = getParamValue(sScan, "ssid=\"");
			}
			result.addScanResult(sr);
		}

		return result;
	}

	public Wifi_WalkItem() {
		timestamp = 0;
		scanResults = new ArrayList<Wifi_MyScanResult>();
	}

	public Wifi_WalkItem(long timestamp, ArrayList<Wifi_MyScanResult> scanResults) {
		super(timestamp);
		// The given list is stored, not copied, so caller and item share it.
		this.scanResults = scanResults;
	}

	public Wifi_WalkItem(long timestamp, List<ScanResult> scanResults) {
		super(timestamp);
		this.scanResults = new ArrayList<Wifi_MyScanResult>();
		for (ScanResult sr : scanResults) {
			// Each Android result is converted into its own Wifi_MyScanResult in the order given.
			this.scanResults.add(new Wifi_MyScanResult(sr));
		}
	}

	public void addScanResult(Wifi_MyScanResult scanResult) {
		scanResults.add(scanResult);
	}

	public Wifi_MyScanResult[] getScanResults() {
		Wifi_MyScanResult[] t = new Wifi_MyScanResult[scanResults.size()];
		// The returned array is new, so writing into it does not alter the item's list.
		return scanResults.toArray(t);
	}

	@Override
	public String toXML() {
		StringBuilder strBuilder = new StringBuilder();

		strBuilder.append("<scan");
		strBuilder.append(" timestamp=\"");
		strBuilder.append(timestamp);
		strBuilder.append("\"> ");

		for (Wifi_MyScanResult sr : scanResults) {
			strBuilder.append(sr.toXML());
		}

		strBuilder.append("</scan>");

		return strBuilder.toString();
	}

	@Override
	public String toString() {
		return toXML();
	}

}
