package com.calterix.android.meplan.map;

import android.graphics.Canvas;

import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;

/**
 * Keeps the level buttons in step with the map on each draw; the buttons change only when the
 * zoom, the building or the level changes.
 */
public class MapLevelsOverlay extends Overlay {
	private final MapLevelsCtrl levelsCtrl;

	public MapLevelsOverlay(MapLevelsCtrl levelsCtrl) {
		this.levelsCtrl = levelsCtrl;
	}

	@Override
	public void onDraw(Canvas c, MapView mapView, boolean useCache) {
		levelsCtrl.syncWithMap(mapView);
	}
}
