package com.calterix.android.routes;

import com.calterix.android.geoitems.MapTileSystem;
import com.calterix.android.maps.Route_Point;
import com.calterix.android.maps.Route_PointLevelChangeKind;

import java.util.ArrayList;

/**
 * One stretch of a route on one level: its points, the level, the level change at its end (None
 * for the last stretch) and the landmark nearest to that end, if any.
 */
public class RoutePart {
	private static final double EARTH_CIRCUMFERENCE_IN_METERS = 40075016.686;

	private final ArrayList<Route_Point> points;
	private final int level;
	private final Route_PointLevelChangeKind levelChangeKind;
	private LandmarkPOI landmark;

	public RoutePart(ArrayList<Route_Point> points, int level, Route_PointLevelChangeKind levelChangeKind) {
		this.points = points;
		this.level = level;
		this.levelChangeKind = levelChangeKind;
	}

	public ArrayList<Route_Point> getPoints() {
		return points;
	}

	public int getLevel() {
		return level;
	}

	public Route_PointLevelChangeKind getLevelChangeKind() {
		return levelChangeKind;
	}

	public LandmarkPOI getLandmark() {
		return landmark;
	}

	void setLandmark(LandmarkPOI landmark) {
		this.landmark = landmark;
	}

	/**
	 * The length along the points; the relative Mercator units are scaled at the first point's
	 * latitude.
	 */
	public double getLengthInMeters() {
		double result = 0;
		for (int ind = 1; ind < points.size(); ind++) {
			double dx = points.get(ind).x - points.get(ind - 1).x;
			double dy = points.get(ind).y - points.get(ind - 1).y;
			result += Math.sqrt(dx * dx + dy * dy);
		}
		double latitude = MapTileSystem.relPointToLatLong(points.get(0)).getLatitude();
		return result * EARTH_CIRCUMFERENCE_IN_METERS * Math.cos(Math.toRadians(latitude));
	}
}
