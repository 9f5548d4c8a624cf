/*
 * Tracks the compass heading from the rotation-vector sensor. enable registers this listener, each
 * sensor event turns the rotation vector into a heading stored in the public orientationInDegrees
 * field, and disable stops the updates. The field keeps its last value, which is 0 before any
 * event.
 */
package com.calterix.android.meplan.map;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Keeps the device's heading, in degrees clockwise from north, while enabled.
 */
public class MapCompassListener implements SensorEventListener {
	public float orientationInDegrees = 0;

	private final SensorManager sensorManager;
	private final float[] rotationMatrix = new float[9];
	private final float[] orientation = new float[3];
	private boolean enabled = false;

	public MapCompassListener(Activity activity) {
		sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
	}

	public void enable() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		// Without a rotation-vector sensor, or if registration fails, enabled stays false and no
		// updates arrive; a second call while already enabled does nothing.
		if (!enabled && sensor != null) {
			enabled = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void disable() {
		if (enabled) {
			sensorManager.unregisterListener(this);
			enabled = false;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
		SensorManager.getOrientation(rotationMatrix, orientation);
		// The azimuth comes in radians from -π to π; adding 360 and taking the remainder maps it
		// to 0..360, so -90° becomes 270°.
		orientationInDegrees = ((float)Math.toDegrees(orientation[0]) + 360) % 360;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
