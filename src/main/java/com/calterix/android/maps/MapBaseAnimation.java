package com.calterix.android.maps;

import android.view.View;

/**
 * Base of the map's animations: the wall-clock progress of Animation_Timer.
 */
abstract class MapBaseAnimation extends Animation_Timer {

	public MapBaseAnimation(View view) {
		super(view);
	}
}
