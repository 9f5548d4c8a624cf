package com.calterix.android.geoitems;

import com.calterix.android.locator.math.CartesianPos;
import com.calterix.android.locator.math.Gps_Pos;
import com.calterix.android.locator.math.MathLocator;
import com.calterix.android.locator.math.Pos2D;
import com.calterix.android.maps.RelPoint;

/**
 * Web-Mercator helpers on the locator's formulas: relative points in [0,1] (y growing south;
 * the tile index at level n is (int)(x * 2^n)) and metres on a local plane.
 */
public class MapTileSystem {

	public static RelPoint latLongToRelPoint(double latitude, double longitude) {
		CartesianPos pos = com.calterix.android.locator.math.MapTileSystem.latLongToCartesianPos(latitude, longitude);
		return new RelPoint(pos.x, pos.y);
	}

	/**
	 * Inverse of latLongToRelPoint; the level of the result is 0.
	 */
	public static GeoPoint relPointToLatLong(RelPoint relPoint) {
		Gps_Pos pos = com.calterix.android.locator.math.MapTileSystem.cartesianPosToLatLong(relPoint.x, relPoint.y);
		return new GeoPoint(pos.latitude, pos.longitude);
	}

	/**
	 * Metres on a local plane with reference at 5000/5000, x east, y south.
	 */
	public static Pos2D latLongToLocationPos(GeoPoint pos, GeoPoint reference) {
		return MathLocator.TransformToLocationPos(new Gps_Pos(reference.getLatitude(), reference.getLongitude()),
				new Gps_Pos(pos.getLatitude(), pos.getLongitude()));
	}
}
