package com.calterix.android.maps;

import android.content.res.Resources;

class MapResolutionTools {

	/**
	 * Density-independent pixels to pixels at the screen's density.
	 */
	public static float transformDPToPixel(float dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}
}
