package com.calterix.android.locator.gps;

/**
 * One GPS fix in world coordinates: x/y are Web-Mercator cartesian values 0..1.
 */
public class Gps_Position
{
	public double x;
	public double y;
	public double orientationInDegree;
	public float accuracyInMeters;
	long timeStamp;
	
	public Gps_Position(double x, double y, double orientationInDegree, float accuracyInMeters)
	{
		this.x=x;
		this.y=y;
		this.orientationInDegree=orientationInDegree;
		this.accuracyInMeters=accuracyInMeters;
	}
}
