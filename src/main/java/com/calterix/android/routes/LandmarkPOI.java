package com.calterix.android.routes;

import java.util.UUID;

/**
 * A place a route can be described by, such as a stand or an entrance: one of the positions of
 * a geo item, with the item's id and name and the property the name came from.
 */
public class LandmarkPOI extends GpsPos {
	private final UUID uid;
	private final String name;
	private final String nameProperty;

	public LandmarkPOI(double latitude, double longitude, int level, UUID uid, String name, String nameProperty) {
		super(latitude, longitude, level);
		this.uid = uid;
		this.name = name;
		this.nameProperty = nameProperty;
	}

	public UUID getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}
}
