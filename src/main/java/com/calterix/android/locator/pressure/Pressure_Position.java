/*
 * Holds a position derived from pressure. x and y are fixed at 0, and z is the height MathLocator
 * computes from the scan result's absolute pressure when the object is built. Timestamp, tactID,
 * location ID, accuracy and result are set afterwards by callers through the setters.
 */
package com.calterix.android.locator.pressure;

import com.calterix.android.locator.math.MathLocator;
import com.calterix.android.locator.math.Pos2D;
import com.calterix.android.locator.math.Pos3D;

class Pressure_Position {

	private final float x;
	private final float y;
	private float z;

	private double absolutPressureInHPascal;

	private long timeStamp;
	private long tactID;

	private double result = 0;

	private int locationID = 0;
	/**
	 * Stays -1 until setCurrentAccuracy is called.
	 */
	private double currentAccuracy = -1;

	public Pressure_Position(Pressure_ScanResult scanResult) {
		this.x = 0;
		this.y = 0;
		this.absolutPressureInHPascal = scanResult.getAbsolutPressureInHPascal();
		// z is computed only here, so a later setAbsolutePressureiHPascal does not change it.
		this.z = MathLocator.absPressureToHeight(this.absolutPressureInHPascal);
	}

	public double getCurrentAccuracy() {
		return currentAccuracy;
	}

	public int getLocationID() {
		return locationID;
	}

	public void setLocationID(int value) {
		locationID = value;
	}

	public void setCurrentAccuracy(double currentAccuracy) {
		this.currentAccuracy = currentAccuracy;
	}

	public double getAbsolutePressureiHPascal() {
		return absolutPressureInHPascal;
	}

	public void setAbsolutePressureiHPascal(double value) {
		absolutPressureInHPascal = value;
	}

	public double getResult() {
		return result;
	}

	/**
	 * Returns the constant 0, not the field.
	 */
	public float getX() {
		return 0;
	}

	public float getY() {
		return 0;
	}

	public float getZ() {
		return z;
	}

	public void setTactID(long value) {
		tactID = value;
	}

	public long getTactID() {
		return tactID;
	}

	public void setTimeStamp(long value) {
		timeStamp = value;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setResult(double result) {
		this.result = result;
	}

	public Pos2D getPos2D() {
		return new Pos2D(this.x, this.y);
	}

	/**
	 * Builds a new object with x and y at 0 and the computed height as z.
	 */
	public Pos3D getPos3D() {
		Pos3D pos3D = new Pos3D();
		pos3D.x = x;
		pos3D.y = y;
		pos3D.z = z;
		return pos3D;
	}

}
