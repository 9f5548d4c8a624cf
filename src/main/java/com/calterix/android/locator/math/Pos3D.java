/*
 * Mutable float point with public x, y and z, also reachable through getters and setters; a new
 * instance starts at the origin.
 */
package com.calterix.android.locator.math;

public class Pos3D
{
	public float x;
	public float y;
	public float z;
	
	public Pos3D()
	{
		x = 0;
		y = 0;
		z = 0;
	}
	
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

	public void setY( float value)
	{
		y = value;
	}

	public float getZ()
	{
		return z;
	}

	public void setZ( float value)
	{
		z = value;
	}
}
