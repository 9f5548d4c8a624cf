/*
 * Keeps the latest orientation reading in a singleton created on first use. Readings come either
 * from live sensor data, which Orientation_Scanner pushes through setRealScan, or from simulated
 * walk items passed to putServerScan. Only the input of the active source is stored, and calls
 * from the other source are ignored. Switching source clears the counter and the last result, then
 * starts or stops the sensor scanner. Readers get the last heading, 0 when nothing is stored, or
 * its XML, empty when nothing is stored.
 */
package com.calterix.android.locator.orientation;

import com.calterix.android.locator.walksimu.Orientation_WalkItem;

import java.util.Date;

public class Orientation_ActScanResultProvider {

	public static final int SCAN_SOURCE_SENSOR = 1;
	public static final int SCAN_SOURCE_SIMULATION = 2;

	private static Orientation_ActScanResultProvider instance;

	private int tactID = 0;

	private int activeScanSource = SCAN_SOURCE_SENSOR;

	private final Orientation_Scanner theOrientationScanner = new Orientation_Scanner(this);

	private Orientation_ScanResult actScan;

	private Orientation_ActScanResultProvider() {
		super();
		reset();
		activeScanSource = SCAN_SOURCE_SENSOR;
	}

	private void reset() {
		tactID = 0;
		actScan = null;
	}

	/**
	 * The instance is built on the first call and shared afterwards.
	 */
	public static Orientation_ActScanResultProvider getInstance() {
		if (instance == null) {
			instance = new Orientation_ActScanResultProvider();
		}
		return instance;
	}

	public void startOrientationScan() {
		theOrientationScanner.startOrientationScan();
	}

	public void stopOrientationScan() {
		theOrientationScanner.stopOrientationScan();
	}

	public synchronized int getActiveScanSource() {
		return activeScanSource;
	}

	/**
	 * The scanner calls this on every sensor event, and the call is dropped while simulation is
	 * active. Each stored result gets a millisecond timestamp, the next tactID and source code 1,
	 * while simulated results use 3.
	 */
	public synchronized void setRealScan(float orientation) {
		if (activeScanSource == SCAN_SOURCE_SENSOR) {
			Date d = new Date();
			long timeStamp = d.getTime();
			tactID++;
			actScan = new Orientation_ScanResult(
					orientation,
					timeStamp, tactID,
					1);
		}
	}

	public synchronized void putServerScan(Orientation_WalkItem walkItem) {
		if (activeScanSource == SCAN_SOURCE_SIMULATION) {
			Date d = new Date();
			long timeStamp = d.getTime();
			tactID++;
			actScan = new Orientation_ScanResult(
					walkItem.getOrientationValue(),
					timeStamp, tactID, 3);
		}
	}

	/**
	 * Resetting first means no result from the previous source is reported under the new one.
	 */
	public synchronized void switchToSensorScan() {
		reset();
		activeScanSource = SCAN_SOURCE_SENSOR;
		theOrientationScanner.startOrientationScan();
	}

	public synchronized void switchToServerScan() {
		reset();
		activeScanSource = SCAN_SOURCE_SIMULATION;
		theOrientationScanner.stopOrientationScan();
	}
	
	public synchronized float getOrientation() {
		return actScan != null ? actScan.orientationInDegree : 0.0f;
	}

	/**
	 * In simulation mode this is true without any check, because values come from walk items and
	 * not from hardware.
	 */
	public synchronized boolean isOrientationAvailable() {
		if (activeScanSource == SCAN_SOURCE_SENSOR)
			return theOrientationScanner.isOrientationAvailable();
		else
			return true;
	}

	public synchronized String creatXml() {
		return actScan != null ? actScan.createXML() : "";
	}

}
