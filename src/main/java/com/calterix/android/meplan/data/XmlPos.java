package com.calterix.android.meplan.data;

/**
 * One position of a LANDMARKPOINTS list.
 */
public class XmlPos
{
	public double Latitude;
	public double Longitude;
	public int Level;
}
