/*
 * Bundles a scan with its timestamp, tact id and a source type from the SRC_ constants. createXml
 * wraps the XML of each non-null access point in a scan element that carries the timestamp, and
 * returns an empty string when there is no scan.
 */
package com.calterix.android.locator.wifi;

public class Wifi_ScanResult {
	public static final int SRC_UNDEF_SCAN = 0;
	public static final int SRC_REAL_SCAN = 1;
	public static final int SRC_VIRTUAL_SCAN = 2;
	public static final int SRC_SERVER_SCAN = 3;

	public final Wifi_Scan scan;
	public final long timeStamp;
	public final long tactId;
	public final int srcType;
		
	public Wifi_ScanResult(Wifi_Scan scan, long timeStamp, long tactId, int srcType) {
		super();
		this.scan = scan;
		this.timeStamp = timeStamp;
		this.tactId = tactId;
		this.srcType = srcType;
	}

	public Wifi_Scan getScan() {
		return scan;
	}
	
	public String createXml() {
		StringBuilder builder = new StringBuilder();
		if (scan != null) {
			AccessPointInfo[] apInfos = scan.getAccessPointInfos();
			if (apInfos != null) {
				// Uses this result's timestamp, not the scan's own creation time.
				builder.append("<scan timestamp=\"" + timeStamp + "\">");
				for (AccessPointInfo apInfo : apInfos) {
					if (apInfo != null)
						builder.append(apInfo.createXML());
				}
				builder.append("</scan>");
			}
			return builder.toString();
		} else
			return "";
	}
}
