package com.calterix.android.maps;

/**
 * The one pin the map shows, drawn only on its own level.
 */
public class MapPin extends GeoPoint {

	public MapPin(double latitude, double longitude, int level) {
		super(latitude, longitude, level);
	}
}
