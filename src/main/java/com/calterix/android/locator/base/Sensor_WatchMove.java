package com.calterix.android.locator.base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Date;

/**
 * Tracks how long the device has been still, based on accelerometer magnitude.
 */
class Sensor_WatchMove implements SensorEventListener
{
	static final double ACCEL_THRESHOLD = 1.0; // m/s^2
	static final int START_ACTIVE_SCAN_TIME = 30; // in seconds

	private SensorManager mSensorManager = null;
	private Sensor mSensorAccel = null;
	private long lastPassiveTimeInMilliSec;
	private Context appContext = null;

	// Gets the number of seconds since we last had motion
	public long passiveTimeInSeconds()
	{
		long nRetVal;

		// Also -1 before start() and after stop(), since stop() clears mSensorAccel.
		if (mSensorAccel == null)
		{
			nRetVal = -1; // no acceleration sensor availble!
		}
		else
		{
			// Try to get the time
			Date actDate;
			long nActMilliSeconds;

			// Get the actual time
			actDate = new Date();
			nActMilliSeconds = actDate.getTime();

			// See how far we are from our last motion
			nActMilliSeconds -= lastPassiveTimeInMilliSec;

			// Convert this into seconds; anything below one second counts as "0"
			nActMilliSeconds = nActMilliSeconds / 1000;
			// Right after start() the last-motion time lies 30 s ahead, so the difference is
			// negative. For example, 10 s after start gives -20000 ms, then -20 s, which is
			// clamped to 0.
			if (nActMilliSeconds < 1)
				nActMilliSeconds = 0;

			nRetVal = nActMilliSeconds;
		}

		return nRetVal;
	}

	/*
	 * Changed accuracy for sensors.
	 * 
	 * @see
	 * android.hardware.SensorEventListener#onAccuracyChanged(android.hardware
	 * .Sensor, int)
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	/***************************
	 * Handle sensor events
	 ***************************/
	private void onSensorAccel(SensorEvent event)
	{
		float[] valueArray = event.values;
		
		float x = valueArray[0];
		float y = valueArray[1];
		float z = valueArray[2];

		// Calculate vector length of acceleration vector
		double dLen = Math.sqrt(x * x + y * y + z * z);

		// Remove local gravity (one g on earth)
		dLen = Math.abs(dLen - 9.81);

		// If the acceleration differs from gravity by more than the threshold
		if (dLen > ACCEL_THRESHOLD)
		{
			lastPassiveTimeInMilliSec = new Date().getTime();
		}

		return;
	}

	/*
	 * Changed a sensor
	 * 
	 * @see
	 * android.hardware.SensorEventListener#onSensorChanged(android.hardware
	 * .SensorEvent)
	 */
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		switch (event.sensor.getType())
		{
			case Sensor.TYPE_ACCELEROMETER:
				onSensorAccel(event);
				break;
		}
	}


	// Start Watching passive sensors
	public synchronized void start()
	{
		// The context is fetched only once and reused on later calls to start().
		if (appContext == null)
		{
			// get my singelton object
			AppContextHolder instance = AppContextHolder.getInstance();

			// get the context to a member var
			appContext = instance.getAppContext();

		}

		// Now start handling the sensors
		mSensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);

		if (mSensorManager != null)
		{
			// See if we are having an accelerometer
			if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null)
			{
				mSensorAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

				if (mSensorAccel != null)
				{
					mSensorManager.registerListener(this, mSensorAccel, SensorManager.SENSOR_DELAY_NORMAL);
				}
			}
		}

		// At first launch we pretend to "have" had movement X seconds ago
		// so there is an active scan at startup.
		// our "since we moved time" is now in the future, so we need to
		// be X second later to start the passive scanning.
		lastPassiveTimeInMilliSec = new Date().getTime()+(START_ACTIVE_SCAN_TIME*1000);
	}

	// Stop watching passive sensors
	public void stop()
	{
		if (mSensorAccel != null)
		{
			// mSensorManager is always set whenever mSensorAccel is non-null, so no null check is
			// needed.
			mSensorManager.unregisterListener(this, mSensorAccel);
			mSensorAccel = null;
		}
	}
}
