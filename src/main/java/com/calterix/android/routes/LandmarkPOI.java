package com.calterix.android.routes;

import java.util.UUID;

/**
 * A place a route can be described by, such as a stand or an entrance: one of the positions of
 * a geo item, with the item's name. The item's id and the property the name came from are not
 * kept: nothing reads them.
 */
public class LandmarkPOI extends GpsPos {
	private final String name;

	public LandmarkPOI(double latitude, double longitude, int level, UUID uid, String name, String nameProperty) {
		super(latitude, longitude, level);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
