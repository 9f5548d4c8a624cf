/*
 * Keeps the latest pressure reading in a singleton. Readings come from the sensor, already
 * filtered by Pressure_Scanner, or from simulated walk items. Each accepted value is fed into a
 * Pressure_LevelWatcher, and sensor readings also push the watcher's current relative height into
 * the LevelQualityWatcher singleton. Switching source clears the last result and the counter, then
 * starts or stops the scanner. The level watcher is not reset, so its calibration and history
 * carry over from one source to the other.
 */
package com.calterix.android.locator.pressure;

import com.calterix.android.locator.level.LevelQualityWatcher;
import com.calterix.android.locator.walksimu.Pressure_WalkItem;
import com.calterix.android.locator.walksimu.SimuWalk;

import java.util.Date;

public class Pressure_ActScanResultProvider {

	public static final int SCAN_SOURCE_SENSOR = 1;
	public static final int SCAN_SOURCE_SIMULATION = 2;

	private static Pressure_ActScanResultProvider instance;

	private int tactID = 0;

	private int activeScanSource = SCAN_SOURCE_SENSOR;

	private final Pressure_Scanner thePressureScanner = new Pressure_Scanner(this);

	/**
	 * reset() leaves this watcher untouched, so its pressure offset and height history survive a
	 * change of source.
	 */
	private Pressure_LevelWatcher thePressureLevelWatcher = new Pressure_LevelWatcher();

	private Pressure_ScanResult actScan;

	private LevelQualityWatcher theLevelQualityWatcher;

	private Pressure_ActScanResultProvider() {
		super();
		theLevelQualityWatcher = LevelQualityWatcher.getInstance();
		reset();
		activeScanSource = SCAN_SOURCE_SENSOR;
	}

	private void reset() {
		tactID = 0;
		actScan = null;
	}

	public static Pressure_ActScanResultProvider getInstance() {
		if (instance == null) {
			instance = new Pressure_ActScanResultProvider();
		}

		return instance;
	}

	public void startPressureScan() {
		thePressureScanner.startPressureScan();
	}

	public Pressure_LevelWatcher getPressureLevelWatcher() {
		return thePressureLevelWatcher;
	}

	public void stopPressureScan() {
		thePressureScanner.stopPressureScan();
	}

	public synchronized int getActiveScanSource() {
		return activeScanSource;
	}

	/**
	 * The scanner calls this for every filtered sensor value, and the value is ignored while
	 * simulation is active. Stored results carry source code 1.
	 */
	public synchronized void setRealScan(float pressure) {
		if (activeScanSource == SCAN_SOURCE_SENSOR) {
			Date d = new Date();
			long timeStamp = d.getTime();
			tactID++;
			actScan = new Pressure_ScanResult(pressure, timeStamp, tactID, 1);
			thePressureLevelWatcher.setPressureValue(pressure);

			// This runs after the watcher has taken the value. While the watcher history is empty
			// the height passed on is -Float.MAX_VALUE.
			theLevelQualityWatcher.SetActHeight(thePressureLevelWatcher.getActMeasuredRelHeightInMeter());
		}
	}

	/**
	 * Turns the scanner's recorded filtered values into a walk that can later be replayed through
	 * putServerScan.
	 */
	public SimuWalk createVirtualPressureWalkFromRecorder() {
		return thePressureScanner.createVirtualWalkFromRecorder();
	}

	/**
	 * Simulated values reach the level watcher but not LevelQualityWatcher. They are stored with
	 * source code 3.
	 */
	public synchronized void putServerScan(Pressure_WalkItem walkItem) {
		if (activeScanSource == SCAN_SOURCE_SIMULATION) {
			Date d = new Date();
			long timeStamp = d.getTime();
			tactID++;
			actScan = new Pressure_ScanResult(
					walkItem.getPressureValue(),
					timeStamp,
					tactID,
					3);

			thePressureLevelWatcher.setPressureValue(walkItem.getPressureValue());
		}
	}

	public synchronized void switchToSensorScan() {
		reset();
		activeScanSource = SCAN_SOURCE_SENSOR;
		thePressureScanner.startPressureScan();
	}

	public synchronized void switchToServerScan() {
		reset();
		activeScanSource = SCAN_SOURCE_SIMULATION;
		thePressureScanner.stopPressureScan();
	}

	/**
	 * Returns 0 when no reading has been stored since the last reset.
	 */
	public synchronized float getPressure() {
		return actScan != null ? actScan.pressureInHPascal : 0.0f;
	}

	public synchronized boolean isPressureAvailable() {
		if (activeScanSource == SCAN_SOURCE_SENSOR)
			return thePressureScanner.isPressureAvailable();
		else
			return true;
	}

	public synchronized String creatXml() {
		return actScan != null ? actScan.createXML() : "";
	}

}
