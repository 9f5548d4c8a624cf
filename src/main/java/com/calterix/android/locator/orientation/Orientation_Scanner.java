/*
 * Listens to the accelerometer and magnetometer and turns their latest samples into a heading in
 * degrees, which it forwards to the owning provider. startOrientationScan registers for whichever
 * of the two sensors the device offers, using the application context from AppContextHolder.
 * stopOrientationScan unregisters them and clears their fields, and isOrientationAvailable checks
 * exactly those fields. onSensorChanged keeps the last value array from each sensor and computes
 * the azimuth once both have arrived.
 */
package com.calterix.android.locator.orientation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.calterix.android.locator.base.AppContextHolder;

import java.util.TreeMap;

@SuppressLint("NewApi")
class Orientation_Scanner implements SensorEventListener {

	private Context appContext = null;
	private SensorManager mSensorManager;
	private Sensor mSensorAccelerometer;
	private Sensor mSensorMagnetometer;

	float[] mGravity;
	float[] mGeomagnetic;

	private double orientationInDegree = 0;

	private int tactID = 0;

	private TreeMap<Long, Float> recorder;

	private Orientation_ActScanResultProvider theOrientationActScanResultProvider;

	/**
	 * The provider is kept so that each sensor event can be pushed back into it.
	 */
	public Orientation_Scanner(Orientation_ActScanResultProvider theOrientationActScanResultProvider) {
		recorder = new TreeMap<Long, Float>();
		this.theOrientationActScanResultProvider = theOrientationActScanResultProvider;
	}

	public synchronized void startOrientationScan() {
		if (appContext == null) {
			appContext = AppContextHolder.getInstance().getAppContext();
		}
		// The context is cached after the first start, but the sensor manager is looked up again
		// on every start.
		mSensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);

		if ((mSensorManager != null) && mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
			mSensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (mSensorAccelerometer != null) {
				mSensorManager.registerListener(this, mSensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
		if ((mSensorManager != null) && mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
			mSensorMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if (mSensorMagnetometer != null) {
				mSensorManager.registerListener(this, mSensorMagnetometer, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	public synchronized void stopOrientationScan() {
		// Setting the sensors to null makes isOrientationAvailable return false after a stop.
		if ((mSensorManager != null) && mSensorMagnetometer != null) {
			mSensorManager.unregisterListener(this, mSensorMagnetometer);
			mSensorMagnetometer = null;
		}

		if ((mSensorManager != null) && mSensorAccelerometer != null) {
			mSensorManager.unregisterListener(this, mSensorAccelerometer);
			mSensorAccelerometer = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			mGravity = event.values;
		}
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			mGeomagnetic = event.values;
		}

		// Until both sensors have delivered at least once, no heading is computed and the previous
		// value is forwarded; the starting value is 0.
		if ((mGravity != null) && (mGeomagnetic != null)) {
			float R[] = new float[9];
			float I[] = new float[9];
			// When getRotationMatrix fails, the previous heading is kept and sent again.
			boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
			if (success) {
				float orientation[] = new float[3];
				SensorManager.getOrientation(R, orientation);
				// orientation[0] is the azimuth in radians, from -π to π, so after the +90 shift
				// the heading lies from -90 to 270. For example, an azimuth of 0 gives 90, and
				// -π/2 gives 0.
				orientationInDegree = orientation[0] * 180 / Math.PI; // orientation
				// contains:
				// azimut,
				// pitch
				// and
				// roll
				orientationInDegree += 90;
			}
		}
		
		// This runs on every event from either sensor, even when no new heading was computed.
		theOrientationActScanResultProvider.setRealScan( (float)orientationInDegree);
	}


	public synchronized int getTactID() {
		return tactID;
	}

	/**
	 * Both sensors must be registered.
	 */
	synchronized boolean isOrientationAvailable() {
		return ((mSensorAccelerometer != null) && (mSensorMagnetometer != null));
	}

	@SuppressLint("DefaultLocale")
	synchronized double getOrientationInDegree() {
		return orientationInDegree;
	}
}
