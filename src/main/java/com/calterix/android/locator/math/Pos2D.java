/*
 * Mutable 2D point with public float coordinates; the copy constructor duplicates values, and
 * distance delegates to GeoMath.distance.
 */
package com.calterix.android.locator.math;

public class Pos2D
{
	public float x;
	public float y;
	
	public float getX()
	{
		return x;
	}

	public void setX( float value)
	{
		x = value;
	}

	public float getY()
	{
		return y;
	}
	
	public Pos2D()
	{
		x = 0;
		y = 0;
	}
	
	public Pos2D( Pos2D old)
	{
		x = old.x;
		y = old.y;
	}
	
	public Pos2D(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
	
	public void setY( float value)
	{
		y = value;
	}
	
	public float distance( Pos2D other)
	{
		return GeoMath.distance(this, other);
	}
	
}
