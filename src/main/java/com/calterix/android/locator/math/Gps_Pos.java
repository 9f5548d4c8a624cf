/*
 * Plain latitude and longitude pair in degrees; the no-argument form starts at 0, 0.
 */
package com.calterix.android.locator.math;

/**
 * A position in degrees.
 */
public class Gps_Pos
{
	public double latitude;
	public double longitude;
	
	public Gps_Pos()
	{
		latitude = 0;
		longitude = 0;
	}
	
	public Gps_Pos(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
