package com.calterix.android.maps;

/**
 * A latitude and longitude on a level of a building, as the map hands it on.
 */
public class GeoPoint extends com.calterix.android.geoitems.GeoPoint {

	public GeoPoint(double latitude, double longitude, int level) {
		super(latitude, longitude, level);
	}
}
