package com.calterix.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A layer of the map. MapView draws its overlays in list order and hands touches and single taps
 * to them in the same order, stopping at the first that returns true.
 */
public abstract class Overlay {

	public String getLayerName() {
		return getClass().getSimpleName();
	}

	public void onDraw(Canvas c, MapView mapView, boolean useCache) {
	}

	/**
	 * Called after every overlay has drawn.
	 */
	public void onDrawFinished(Canvas c, MapView mapView, boolean useCache) {
	}

	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		return false;
	}
}
