/*
 * Draws a blue pin at one fixed position, but only while the map shows that position's level, so
 * on other levels the overlay draws nothing. The pin's size follows the screen density through
 * MapTools.drawPin.
 */
package com.calterix.android.meplan.locationassistent;

import android.graphics.Canvas;
import android.graphics.Color;

import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.meplan.map.MapTools;

/**
 * A pin at the chosen position, shown while the map is on its level.
 */
public class LocationResultPosOverlay extends Overlay {
	private final GeoPoint pos;

	public LocationResultPosOverlay(GeoPoint pos) {
		this.pos = pos;
	}

	@Override
	public void onDraw(Canvas c, MapView mapView, boolean useCache) {
		if (pos.getLevel() == mapView.getLevel()) {
			MapTools.drawPin(c, mapView.toScreenPoint(pos.getLatitude(), pos.getLongitude()),
					mapView.getResources().getDisplayMetrics().density, Color.rgb(33, 120, 220));
		}
	}
}
