package com.calterix.android.geoitems;

/**
 * One tile file of a layer: its URL and the id of the location (venue) it belongs to.
 */
public class TileInfo {
	private final String url;
	private final int locationID;

	public TileInfo(String url, int locationID) {
		this.url = url;
		this.locationID = locationID;
	}

	public String getUrl() {
		return url;
	}

	public int getLocationID() {
		return locationID;
	}
}
