/*
 * Draws an orange pin at each point of the list given to setItems whose level matches the map's
 * current level. The list is read again on every draw.
 */
package com.calterix.android.meplan.map;

import android.graphics.Canvas;
import android.graphics.Color;

import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.meplan.data.NamedGeoPoint;

import java.util.ArrayList;

/**
 * Pins for a list of points, such as search results, on the map's current level.
 */
public class MapSearchOverlay extends Overlay {
	private static final int COLOR_PIN = Color.rgb(230, 120, 0);

	private final MapView mapView;
	private ArrayList<NamedGeoPoint> items;

	public MapSearchOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * null shows no pins.
	 */
	public void setItems(ArrayList<NamedGeoPoint> items) {
		// The given list itself is kept, not a copy, so later changes to it show on the next draw;
		// postInvalidate redraws the map with the new pins.
		this.items = items;
		mapView.postInvalidate();
	}

	@Override
	public void onDraw(Canvas c, MapView mapView, boolean useCache) {
		if (items == null) {
			return;
		}
		float density = mapView.getResources().getDisplayMetrics().density;
		for (NamedGeoPoint item : items) {
			if (item.getLevel() == mapView.getLevel()) {
				MapTools.drawPin(c, mapView.toScreenPoint(item.getLatitude(), item.getLongitude()), density, COLOR_PIN);
			}
		}
	}
}
