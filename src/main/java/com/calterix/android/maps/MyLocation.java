package com.calterix.android.maps;

/**
 * The user's position: a point on a level, its accuracy radius in metres and, when
 * hasOrientation is set, the heading in degrees clockwise from north.
 */
public class MyLocation extends GeoPoint {
	private final double accuracyInMeters;
	private final boolean hasOrientation;
	private final double orientationInDegrees;

	public MyLocation(double latitude, double longitude, int level, double accuracyInMeters, boolean hasOrientation,
			double orientationInDegrees) {
		super(latitude, longitude, level);
		this.accuracyInMeters = accuracyInMeters;
		this.hasOrientation = hasOrientation;
		this.orientationInDegrees = orientationInDegrees;
	}

	public double getAccuracyInMeters() {
		return accuracyInMeters;
	}

	public boolean hasOrientation() {
		return hasOrientation;
	}

	public double getOrientationInDegrees() {
		return orientationInDegrees;
	}
}
