package com.calterix.android.locator.beacon;

/**
 * Immutable holder for one beacon scan. srcType is 1 for a real scan, 3 for a simulated one.
 */
public class Beacon_ScanResult {
	public final Beacon_Scan scan;
	public final long timeStamp;
	public final long tactId;
	public final int srcType;
		
	public Beacon_ScanResult(Beacon_Scan scan, long timeStamp, long tactId, int srcType) {
		super();
		this.scan = scan;
		this.timeStamp = timeStamp;
		this.tactId = tactId;
		this.srcType = srcType;
	}

	public Beacon_Scan getScan() {
		return scan;
	}
}
