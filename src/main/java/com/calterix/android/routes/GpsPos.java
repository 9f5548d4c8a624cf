package com.calterix.android.routes;

import com.calterix.android.geoitems.GeoPoint;

/**
 * A stop of a route: latitude, longitude and level.
 */
public class GpsPos extends GeoPoint {

	public GpsPos(double latitude, double longitude, int level) {
		super(latitude, longitude, level);
	}
}
