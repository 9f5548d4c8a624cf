/*
 * Keeps the single latest beacon scan for the process. It is fed either by the real scanner
 * through setRealScan or by simulated walk items through putSimulationScan, depending on which
 * source is active. Each accepted scan is stamped with the current wall-clock time and the next
 * tact ID. Switching source clears the current result and the counter, so readers never get a scan
 * from the previously active source. Accessors for the scan and counter are synchronized on the
 * instance.
 */
package com.calterix.android.locator.beacon;

import android.os.Build;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.math.MathLocator;
import com.calterix.android.locator.walksimu.Beacon_WalkItem;

import java.util.Date;

/**
 * Provides the current active Beacon measurement
 *
 */
public class Beacon_ActScanResultProvider 
{
	public static final int SCAN_SOURCE_REAL = 1;
	public static final int SCAN_SOURCE_SIMULATION = 2;
	
	private static Beacon_ActScanResultProvider instance = null;
	
	private Beacon_Scanner beaconScanner;
	
	private Beacon_ScanResult actScan;
	private int tactID;
	
	private int activeScanSource = SCAN_SOURCE_REAL;
	
	private Beacon_ActScanResultProvider()
	{
		tactID = 0;
		
		// The scanner is only created on API level 18 and up.
		if(Build.VERSION.SDK_INT >= 18)
		{
			beaconScanner = new Beacon_Scanner();
		}
	}
	
	public int getActiveScanSource()
	{
		return activeScanSource;
	}
	
	public static Beacon_ActScanResultProvider getInstance()
	{
		if(instance == null)
		{
			// Below API level 18 no instance is created and null is returned, so callers must
			// check before use.
			if(Build.VERSION.SDK_INT >= 18)
			{
				instance = new Beacon_ActScanResultProvider();
			}
		}
		return instance;
	}
	
	public void startBeaconScan()
	{
		beaconScanner.startScan();
	}
	
	public void stopBeaconScan()
	{
		beaconScanner.stopScan();
	}
	
	/**
	 * Returns the current beacon scan result (if available)
	 * @return
	 */
	public synchronized Beacon_ScanResult getActScanResult()
	{
		return actScan;
	}
	
	/**
	 * Get the absolute active TactID
	 * @return
	 */
	public synchronized int getActTactID()
	{
		return tactID;
	}
	
	/**
	 * Reset the scan buffer
	 */
	private synchronized void reset()
	{
		tactID = 0;
		actScan = null;
	}
	public synchronized void switchToRealScan() {
		this.reset();
		activeScanSource = SCAN_SOURCE_REAL;
	}
	
	public synchronized void switchToSimulation() {
		this.reset();
		activeScanSource = SCAN_SOURCE_SIMULATION;
	}
	
	public synchronized void putSimulationScan(Beacon_WalkItem beaconWalkItem) {
		// Scans arriving while real scanning is active are dropped without notice.
		if(activeScanSource != SCAN_SOURCE_SIMULATION) {
			return;
		}
		Beacon_MyScanResult[] scanResults = beaconWalkItem.getScanResults();
		int size = scanResults.length;
		Beacon_Scan beaconScan = new Beacon_Scan();
		
		for(int i = 0; i < size; i++) {
			Beacon_MyScanResult sr = scanResults[i];
			BeaconInfo bi = new BeaconInfo();
			bi.setSignalStrength(MathLocator.transformBeaconSignalStrengthToPercentage(sr.rssi));
			bi.setName(sr.NAME);
			int rssi = sr.rssi;
			bi.setRssi(rssi);
			bi.setSignalStrength(MathLocator.transformBeaconSignalStrengthToPercentage(rssi));
			// Each BSSID string is turned into a MacAddress, so it must be in a form MacAddress
			// accepts.
			MacAddress ma = new MacAddress(sr.BSSID);
			bi.setMacAddress(ma);
			try {
				beaconScan.addBeaconInfo(bi);
			} catch (Exception e) {
				e.getMessage();
			}
		}
		
		// erzeuge ein neues Beacon_ScanResult Objekt
		Date d = new Date();
		long timeStamp = d.getTime();
		// The counter restarts at 0 on every source switch, so after switchToSimulation the third
		// simulated scan carries tact ID 3.
		tactID++;
		actScan = new Beacon_ScanResult(beaconScan, timeStamp, tactID, 3);
	}
	
	/**
	 * Sets the real scan as the 'current' scan.
	 * The time stamp will be assigned by the Now JAVA time
	 * @param scan
	 */
	public synchronized void setRealScan(Beacon_Scan scan)
	{
		// Real scans are ignored while simulation is active, which keeps them from overwriting
		// simulated results.
		if(activeScanSource != SCAN_SOURCE_REAL) return;
		// Die Zeit-Stempel werden nur mit Java-Daten gebildet
		Date d = new Date();
		long timeStamp = d.getTime();
		tactID++;
		
		actScan = new Beacon_ScanResult(scan, timeStamp, tactID, 1);
	}
}
