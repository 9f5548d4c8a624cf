/*
 * Holds an immutable latitude, longitude and level, with parsing from a tagged string and a
 * distance between two points.
 */
package com.calterix.android.geoitems;

import com.calterix.android.locator.math.Pos2D;

public class GeoPoint {
	private final double latitude;
	private final double longitude;
	private final int level;
	
	public GeoPoint(double latitude, double longitude){
		this.latitude = latitude;
		this.longitude = longitude;
		this.level = 0;
	}
	
	public GeoPoint(double latitude, double longitude, int level){
		this.latitude = latitude;
		this.longitude = longitude;
		this.level = level;
	}
	
	/**
	 * Accepts '#' or '|' as separators inside GeoPoint{[ ]}, so GeoPoint{[1.5|2.5|3]} gives 1.5,
	 * 2.5 and level 3.
	 */
	public GeoPoint(String val) {
		String[] items = val.replace("GeoPoint{[","").replace("]}","").replace("|", "#").split("#");
		latitude = Double.parseDouble(items[0]);;
		longitude = Double.parseDouble(items[1]);
		level = Integer.parseInt(items[2]);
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
	
	public double getDistanceInMeters(GeoPoint other){
		// Both points are projected with this point as the reference, and the result is the
		// distance between the two projected positions.
		Pos2D pos1 = MapTileSystem.latLongToLocationPos(other, this);
	    Pos2D pos2 = MapTileSystem.latLongToLocationPos(this, this);
        return pos1.distance(pos2);		
	}
	
	@Override
	public String toString() {		
		return "(" + latitude + "|" + longitude + "|" + level + ")";
	}	
}
