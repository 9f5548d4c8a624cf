/*
 * Keeps the most recent Wi-Fi scan result, taken from either the real scanner or a simulated walk,
 * behind a single shared instance. activeScanSource decides which input is accepted: setRealScan
 * acts only in real mode and putSimulationScan only in simulation mode. Each accepted scan gets a
 * new tact ID, and switching source resets the ID and drops the stored result. In simulation,
 * liveness and Wi-Fi checks return fixed positive answers.
 */
package com.calterix.android.locator.wifi;

import android.content.Context;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.math.MathLocator;
import com.calterix.android.locator.walksimu.SimuWalk;
import com.calterix.android.locator.walksimu.Wifi_WalkItem;

import java.util.Date;

public class Wifi_ActScanResultProvider {
    public final static int SCAN_SOURCE_REAL = 1;
    public final static int SCAN_SOURCE_SIMULATION = 2;

    /**
     * Created on the first getInstance call without any locking.
     */
    private static Wifi_ActScanResultProvider instance = null;

    /**
     * Counts the scans accepted since the last reset; 0 means none yet.
     */
    private int tactID = 0;
    private Wifi_ScanResult actScan;

    private int activeScanSource = SCAN_SOURCE_REAL;

    private final Wifi_Scanner theWifiScanner;

    private Wifi_ActScanResultProvider() {
	this.theWifiScanner = new Wifi_Scanner(this);
	this.reset();
	this.activeScanSource = SCAN_SOURCE_REAL;
    }

    public int getActiveScanSource() {
	return this.activeScanSource;
    }

    public boolean isAlive() {
	// A simulated source always counts as alive.
	if (this.activeScanSource != SCAN_SOURCE_REAL)
	    return true;
	else
	    return (this.theWifiScanner.getAliveCount() > 0);
    }

    public boolean isWifiEnabled() {
	if (this.activeScanSource == SCAN_SOURCE_REAL)
	    return this.theWifiScanner.isWifiEnabled();
	else
	    return true;
    }

    public SimuWalk createVirtualWifiWalkFromRecorder() {
	return this.theWifiScanner.createVirtualWalkFromRecorder();
    }

    public long getAliveCount() {
	// In simulation a fixed count of 100 is reported.
	if (this.activeScanSource == SCAN_SOURCE_REAL)
	    return this.theWifiScanner.getAliveCount();
	else
	    return 100;
    }

    public synchronized long getTimeStampLastScan() {
	// Returns 0 while no scan has been accepted.
	if (this.actScan != null)
	    return actScan.timeStamp;
	else
	    return 0;
    }

    public static Wifi_ActScanResultProvider getInstance() {
	if (instance == null)
	    instance = new Wifi_ActScanResultProvider();

	return instance;
    }

    public void startWifiScan(Context context) {
	this.theWifiScanner.startWifiScan(context);
    }

    public void stopWifiScan(Context context) {
	this.theWifiScanner.stopWifiScan(context);
    }

    public synchronized void switchToRealScan() {
	// Resetting first means no result or ID from the previous source can be read after the switch.
	this.reset();
	this.activeScanSource = SCAN_SOURCE_REAL;
    }

    public synchronized void switchToSimulation() {
	this.reset();
	this.activeScanSource = SCAN_SOURCE_SIMULATION;
    }

    private synchronized void reset() {
	this.tactID = 0;
	this.actScan = null;
    }

    public synchronized void setRealScan(Wifi_Scan scan) {
	// Scans delivered while simulation is active are ignored.
	if (this.activeScanSource == SCAN_SOURCE_REAL) {
	    Date d = new Date();
	    long timeStamp = d.getTime();
	    // Incremented before the result is built, so the first scan after a reset gets ID 1.
	    this.tactID++;

	    this.actScan = new Wifi_ScanResult(scan, timeStamp, this.tactID, SCAN_SOURCE_REAL);
	}
    }

    public synchronized void putSimulationScan(Wifi_WalkItem wifiWalkItem) {
	// Turns each simulated entry into an AccessPointInfo; the call has no effect unless simulation
	// is active.
	if (this.activeScanSource == SCAN_SOURCE_SIMULATION) {
	    Wifi_MyScanResult[] scanResults = wifiWalkItem.getScanResults();
	    int size = scanResults.length;

	    Wifi_Scan wifiScan = new Wifi_Scan();

	    for (int i = 0; i < size; i++) {
		Wifi_MyScanResult sr = scanResults[i];

		AccessPointInfo wsr = new AccessPointInfo();

		wsr.setChannel(MathLocator.frequToChannel(sr.frequency));
		// Every simulated access point is marked infrastructure mode, not hidden and web-enabled.
		wsr.setApMode(AccessPointInfo.ApMode.INFRASTRUCTURE.getCode());
		wsr.setHidden(false);
		wsr.setSignalStrength(MathLocator.transformWifiSignalStrengthToPercentage(sr.rssi));
		wsr.setSsid(sr.SSID);
		wsr.setWeb(true);

		int rssi = sr.rssi;
		wsr.setRssi(rssi);
		wsr.setSignalStrength(MathLocator.transformWifiSignalStrengthToPercentage(rssi));

		MacAddress ma = new MacAddress(sr.BSSID);
		wsr.setMacAddress(ma);

		// An access point whose addAP call throws is left out, and the loop goes on with the next
		// one.
		try {
		    wifiScan.addAP(wsr);
		} catch (Exception e1) {
		    e1.getMessage();
		}

	    }

	    Date d = new Date();
	    long timeStamp = d.getTime();
	    this.tactID++;

	    // The simulated result is tagged with Wifi_ScanResult.SRC_SERVER_SCAN, not with
	    // SCAN_SOURCE_SIMULATION.
	    this.actScan = new Wifi_ScanResult(wifiScan, timeStamp, this.tactID, Wifi_ScanResult.SRC_SERVER_SCAN);
	}
    }

    public synchronized Wifi_ScanResult getActScanResult() {
	return this.actScan;
    }

    public synchronized int getActTactID() {
	return this.tactID;
    }

    public void triggerScanWatchdog(int durationInSeconds) {
	// In simulation no watchdog is started.
	if (this.activeScanSource == SCAN_SOURCE_REAL)
	    this.theWifiScanner.triggerScanWatchdog(durationInSeconds);
    }

}
