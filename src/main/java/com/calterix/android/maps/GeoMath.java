package com.calterix.android.maps;

class GeoMath {

	/**
	 * Euclidean distance in relative map units.
	 */
	public static double distance(RelPoint p1, RelPoint p2) {
		double dx = p1.x - p2.x;
		double dy = p1.y - p2.y;
		return Math.sqrt(dx * dx + dy * dy);
	}
}
