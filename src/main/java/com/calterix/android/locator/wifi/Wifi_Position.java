/*
 * Holds one Wifi position fix: its coordinates, display level, building, match result, quality
 * values, accuracy, timestamp and the reference point it came from. setRefPoint copies position
 * fields from a reference point. The setters for individual coordinates can move the position
 * later without changing the stored reference point.
 */
package com.calterix.android.locator.wifi;

import com.calterix.android.locator.math.Pos2D;
import com.calterix.android.locator.math.Pos3D;

import java.util.UUID;

public class Wifi_Position {
	private float x, y, z;
	private int displayLevel = 0;

	public float getWifiQuality() {
		return wifiQuality;
	}

	public void setWifiQuality(float wifiQuality) {
		this.wifiQuality = wifiQuality;
	}

	public float getLevelQuality() {
		return levelQuality;
	}

	public void setLevelQuality(float levelQuality) {
		this.levelQuality = levelQuality;
	}

	private double result = 0;
	private long tactID;
	private long timeStamp;
	private Wifi_RefPoint refPoint;
	private int locationID=0;

	/**
	 * When no building is set, this returns a UUID built from zeros and stores it, so later calls
	 * return that same object.
	 */
	public UUID getBuildingID() {
		if (this.buildingID == null)
			this.buildingID = new UUID(0, 0);
		return buildingID;
	}

	private UUID buildingID = null;
	private double gpsAffinity=0.0;
	/**
	 * Stays at -1 until setCurrentAccuracy is called.
	 */
	private double currentAccuracy=-1;
	private float wifiQuality=0.5f;
	private float levelQuality=0.0f;
	public double getCurrentAccuracy() {
		return currentAccuracy;
	}

	public int getLocationID() {
		return locationID;
	}

	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}
	

	public void setCurrentAccuracy(double currentAccuracy) {
		this.currentAccuracy = currentAccuracy;
	}

	public Wifi_RefPoint getRefPoint() {
		return refPoint;
	}

	/**
	 * Reads fields of refPoint directly, so a null refPoint throws before anything is assigned. A
	 * null building ID from the point is later replaced in getBuildingID.
	 */
	public void setRefPoint(Wifi_RefPoint refPoint) {
		this.refPoint = refPoint;
		this.x = refPoint.x;
		this.y = refPoint.y;
		this.z = refPoint.z;
		this.displayLevel = refPoint.displayLevel;
		this.buildingID = refPoint.getBuildingID();
	}

	public double getResult() {
		return result;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setZ(float z) {
		this.z = z;
	}

	public void setTactID(long tactID) {
		this.tactID = tactID;
	}

	public long getTactID() {
		return tactID;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setResult(double result) {
		this.result = result;
	}

	/**
	 * Each call builds a new object from the current coordinates, so changing the result does not
	 * move this position.
	 */
	public Pos2D getPos2D() {
		return new Pos2D(x, y);
	}

	public Pos3D getPos3D() {
		Pos3D pos = new Pos3D();
		pos.x = x;
		pos.y = y;
		pos.z = z;
		return pos;
	}

	public int getDisplayLevel() {
		return displayLevel;
	}
}
