/*
 * Carries one position fix as a mutable value: every field is public, so callers read and change
 * it directly, and the constructors only preset fields.
 */
package com.calterix.android.locator.world;

import java.util.Date;
import java.util.UUID;

/**
 * Position in world coordinates: x/y are Web-Mercator cartesian values 0..1. posSource is 1 GPS,
 * 2 Wi-Fi, 3 beacon.
 */
public class World_Position
{
	public int posSource=0;
	public int locationID=0;
	public double x=0;
	public double y=0;
	public double z=0;
	public int level=0;
	public UUID buildingID=new UUID(0, 0);
	public double orientationInDegree=0;
	/**
	 * Defaults to the moment the object is created, not to the time of the fix.
	 */
	public Date timestamp=new Date();
	public float quality=0;
	public float levelQuality=0;
	public float accuracyInMeters=0;
	
	public World_Position()
	{
	}
	
	public World_Position(double x, double y)
	{
		this.x=x;
		this.y=y;
	}
	
	/**
	 * Sets every field but accuracyInMeters, which stays 0 until assigned; buildingID and
	 * timestamp are kept as passed, even null.
	 */
	public World_Position(int posSource, int locationID, double x, double y, double z, int level, UUID buildingID,
			double orientationInDegree, Date timestamp, float quality, float levelQuality)
	{
		this.posSource=posSource;
		this.locationID=locationID;
		this.x=x;
		this.y=y;
		this.z=z;
		this.level=level;
		this.buildingID=buildingID;
		this.orientationInDegree=orientationInDegree;
		this.timestamp=timestamp;
		this.quality=quality;
		this.levelQuality=levelQuality;
	}
}
