/*
 * Reads the barometer and smooths each reading with an outlier-rejecting five-sample average. It
 * records the smoothed values and pushes every one to the provider. startPressureScan registers
 * the device's default pressure sensor, and stopPressureScan unregisters it and clears the field
 * that isPressureAvailable checks. The recorder keeps up to 200 of the newest smoothed values
 * keyed by milliseconds, and createVirtualWalkFromRecorder turns them into a SimuWalk in time
 * order.
 */
package com.calterix.android.locator.pressure;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.calterix.android.locator.base.AppContextHolder;
import com.calterix.android.locator.walksimu.Pressure_WalkItem;
import com.calterix.android.locator.walksimu.SimuWalk;

import java.util.Date;
import java.util.Set;
import java.util.TreeMap;

@SuppressLint("NewApi")
class Pressure_Scanner implements SensorEventListener {

	private final int MAX_RECORDER_COUNT = 200;

	private Context appContext = null;

	private SensorManager mSensorManager;
	private Sensor mSensorPressure;

	private float pressureInHPascal = 0;

	private int tactID = 0;

	private TreeMap<Long, Float> recorder;

	private OutlierFilterPressure filter;

	private Pressure_ActScanResultProvider thePressureActScanResultProvider;

	public Pressure_Scanner(Pressure_ActScanResultProvider thePressureActScanResultProvider) {
		recorder = new TreeMap<Long, Float>();
		filter = new OutlierFilterPressure();
		this.thePressureActScanResultProvider = thePressureActScanResultProvider;
		
	}

	public synchronized void startPressureScan() {
		if (appContext == null) {
			appContext = AppContextHolder.getInstance().getAppContext();
		}
		// The context is cached after the first start, but the sensor manager is looked up again
		// on every start.
		mSensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);

		if ((mSensorManager != null) && mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null) {
			mSensorPressure = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
			if (mSensorPressure != null) {
				mSensorManager.registerListener(this, mSensorPressure, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	public synchronized void stopPressureScan() {
		// Setting the sensor to null makes isPressureAvailable return false after a stop.
		if ((mSensorManager != null) && mSensorPressure != null) {
			mSensorManager.unregisterListener(this, mSensorPressure);
			mSensorPressure = null;
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		pressureInHPascal = event.values[0];

		filter.pushValue(pressureInHPascal);
		// The result is in hPa, and it is 0 until the filter holds at least one value.
		double pressureFiltered = filter.getAverage();
		tactID++;

		// Two events in the same millisecond share one key, so the later one overwrites the
		// earlier.
		Long timestamp = new Date().getTime();

		recorder.put(timestamp, (float) pressureFiltered);
		// The TreeMap is sorted by time, so removing the first key drops the oldest value.
		if (recorder.size() > MAX_RECORDER_COUNT) {
			recorder.remove(recorder.firstKey());
		}
		
		// This is sent regardless of mode, and the provider discards it during simulation.
		thePressureActScanResultProvider.setRealScan((float)pressureFiltered);
	}

	/**
	 * Values are scaled by 100 and truncated, giving 0.01 hPa steps. The first 5 values are always
	 * accepted. After that, a value more than 1 hPa from the mean is rejected. Rejections raise
	 * removeCount and accepted values lower it toward 0. A fourth net rejection resets the filter,
	 * so it refills from the next values and a real pressure jump is adopted. For example, a mean
	 * of 1000.00 and a value of 1001.50 differ by 150 scaled units and are rejected.
	 */
	private class OutlierFilterPressure {
		static final double LEVEL_IN_H_PASCAL = 1.0;
		static final double SCALE_FACTOR = 100.0;
		static final double SCALED_LEVEL = SCALE_FACTOR * LEVEL_IN_H_PASCAL;
		static final int FULL_COUNT = 5;
		private int removeCount = 0;
		private long sum;
		private int actPos;
		private int actCount;
		private long[] ringBuffer;

		public OutlierFilterPressure() {
			ringBuffer = new long[FULL_COUNT];
			reset();
		}

		private void reset() {
			actPos = 0;
			actCount = 0;
			sum = 0;
			removeCount = 0;
		}

		public double getAverage() {
			// For example, a scaled sum of 500000 over 5 samples gives 100000, which is 1000.0
			// hPa.
			return actCount < 1 ? 0 : (double) sum / actCount / SCALE_FACTOR;
		}

		private void pushValue(double val) {
			long lVal = (long) (val * SCALE_FACTOR);

			if (actCount < FULL_COUNT) {
				sum += lVal;
				ringBuffer[actPos] = lVal;
				actPos++;
				actCount++;
				actPos %= FULL_COUNT;
			} else {
				double scaledAverage = (double) sum / FULL_COUNT;

				if (Math.abs(scaledAverage - lVal) > SCALED_LEVEL) {
					removeCount++;
					if (removeCount > 3) {
						reset();
					}
				} else {
					removeCount--;
					if (removeCount < 0) {
						removeCount = 0;
					}
					// actPos points at the oldest entry, which the new value replaces.
					sum -= ringBuffer[actPos];
					sum += lVal;
					ringBuffer[actPos] = lVal;
					actPos++;
					actPos %= FULL_COUNT;
				}
			}

		}
	}

	public synchronized int getTactID() {
		return tactID;
	}

	synchronized boolean isPressureAvailable() {
		return (mSensorPressure != null);
	}

	@SuppressLint("DefaultLocale")
	synchronized double getPressureInHPascal() {
		return pressureInHPascal;
	}

	/**
	 * The keys are iterated in ascending time, so the walk replays values in recorded order.
	 */
	public synchronized SimuWalk createVirtualWalkFromRecorder() {
		SimuWalk result = new SimuWalk();

		if (recorder != null) {
			Set<Long> keys = recorder.keySet();
			for (Long key : keys) {
				Pressure_WalkItem item = new Pressure_WalkItem(key, recorder.get(key));
				result.add(item);
			}
		}
		return result;
	}
}
