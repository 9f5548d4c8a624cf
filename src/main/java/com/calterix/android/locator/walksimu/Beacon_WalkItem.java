/*
 * Holds one Bluetooth beacon scan: a timestamp and an ordered list of readings.
 * parseServerBeaconWalkItem turns tag text into an item. It first decodes escaped angle brackets,
 * then reads attributes through the inherited getParamValue. toXML writes the item back as a
 * bt_scan element that wraps each reading's own XML, and getScanResults hands the readings out as
 * an array.
 */
package com.calterix.android.locator.walksimu;

import com.calterix.android.locator.beacon.Beacon_MyScanResult;
import com.calterix.android.locator.math.MathLocator;

import java.util.ArrayList;

public class Beacon_WalkItem extends SimuWalkItem{
	private ArrayList<Beacon_MyScanResult> scanResults;
	
	/**
	 * Builds an item from scan text. Without a timestamp attribute the timestamp stays 0.
	 */
	public static Beacon_WalkItem parseServerBeaconWalkItem(String s){
		s = s.replace("&gt;", ">").replace("&lt;", "<");
		Beacon_WalkItem result = new Beacon_WalkItem();
		int ind;
		String ts = getParamValue(s, "timestamp=\"");
		if(ts.length() > 0){
			result.timestamp = Long.parseLong(ts);
		}
		
		// Each "<bt " opens one reading, and s is cut past it, so the loop always moves forward.
		while((ind = s.indexOf("<bt ")) >= 0){
			s = s.substring(ind + 4);
			// When no "/>" follows, or it comes straight after "<bt ", the reading below is still
			// added with its fields unset.
			int indScan = s.indexOf("/>");
			Beacon_MyScanResult sr = new Beacon_MyScanResult();
			if(indScan > 0){
				String sScan = s.substring(0, indScan);
				s = s.substring(indScan + 2);
				sr.BSSID = getParamValue(sScan, "mac=\"");
				// rssi is required: without it getParamValue returns an empty string and
				// Integer.parseInt throws NumberFormatException.
				sr.rssi = Integer.parseInt(getParamValue(sScan, "rssi=\""));
				String lp = getParamValue(sScan, "levelPercent=\"");
				if (lp.length() > 0) {
					sr.levelPercent = Integer.parseInt(lp);
				} else {
					// Without a levelPercent attribute, the percentage is derived from rssi by
					// MathLocator.
					sr.levelPercent =
							MathLocator.transformBeaconSignalStrengthToPercentage(sr.rssi);
				}
				sr.NAME = getParamValue(sScan, "name=\"");
			}
			result.addScanResult(sr);
		}
		
		return result;
	}

	public Beacon_WalkItem(){
		super();
		timestamp = 0;
		scanResults = new ArrayList<Beacon_MyScanResult>();
	}
	
	public Beacon_WalkItem(long timestamp, ArrayList<Beacon_MyScanResult> scanResults){
		super(timestamp);
		// The given list is kept by reference, so later changes to it by the caller show in this
		// item.
		this.scanResults = scanResults;
	}
	
	public void addScanResult(Beacon_MyScanResult scanResult){
		scanResults.add(scanResult);
	}
	
	public Beacon_MyScanResult[] getScanResults(){
		// toArray fills a new array, so changing the returned array leaves the item's list as it
		// was.
		Beacon_MyScanResult[]  t = new Beacon_MyScanResult[scanResults.size()];
		return scanResults.toArray(t);
	}
	
	@Override
	public String toXML() {
		StringBuilder strBuilder = new StringBuilder();
	
		strBuilder.append("<bt_scan");
		strBuilder.append(" timestamp=\"");
		strBuilder.append(timestamp);
		strBuilder.append("\"> ");

		for(Beacon_MyScanResult sr : scanResults){
			strBuilder.append(sr.toXML());
		}
		
		strBuilder.append("</bt_scan>");
		
		return strBuilder.toString();
	}
	@Override
	public String toString() {
		return toXML();
	}
		
}
