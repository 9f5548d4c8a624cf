package com.calterix.android.meplan.map;

import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;

/**
 * Moves the map to a point, its level and a zoom. Before the map has a size, the map keeps the
 * target for its first draw.
 */
public class MapAnimateToCmd {
	private final MapView mapView;
	private final GeoPoint geoPoint;
	private final int zoomLevel;

	public MapAnimateToCmd(MapView mapView, GeoPoint geoPoint, int zoomLevel) {
		this.mapView = mapView;
		this.geoPoint = geoPoint;
		this.zoomLevel = zoomLevel;
	}

	public void execute() {
		mapView.animateTo(geoPoint, zoomLevel);
	}
}
