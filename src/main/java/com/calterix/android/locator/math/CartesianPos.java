package com.calterix.android.locator.math;

/**
 * Web-Mercator position in the range [0,1], y growing toward the south.
 */
public class CartesianPos
{
	public double x;
	public double y;
	
	public CartesianPos(double x, double y)
	{
		this.x = x;
		this.y = y;
	}
}
