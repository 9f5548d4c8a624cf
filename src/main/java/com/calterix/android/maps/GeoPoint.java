package com.calterix.android.maps;

/**
 * A latitude and longitude on a level of a building.
 */
public class GeoPoint {
	private final double latitude;
	private final double longitude;
	private final int level;

	public GeoPoint(double latitude, double longitude, int level) {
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
