/*
 * Sets the map's user-position marker in one step and asks for a redraw; postInvalidate lets
 * execute run from a thread other than the UI thread.
 */
package com.calterix.android.meplan.map;

import com.calterix.android.maps.MapView;
import com.calterix.android.maps.MyLocation;

/**
 * Places the user's position marker directly, without animation.
 */
public class MapMyLocationCmd {
	private final MapView mapView;
	private final MyLocation myLocation;

	public MapMyLocationCmd(MapView mapView, MyLocation myLocation) {
		this.mapView = mapView;
		this.myLocation = myLocation;
	}

	public void execute() {
		mapView.setMyLocation(myLocation);
		mapView.postInvalidate();
	}
}
