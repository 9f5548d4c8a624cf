package com.calterix.android.routes;

/**
 * A stop of a route: latitude, longitude and level.
 */
public class GpsPos {
	private final double latitude;
	private final double longitude;
	private final int level;

	public GpsPos(double latitude, double longitude, int level) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.level = level;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLevel() {
		return level;
	}
}
