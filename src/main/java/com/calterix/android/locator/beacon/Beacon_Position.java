/*
 * Mutable result of a beacon position estimate. It holds coordinates, display level and building
 * copied from the matched reference point, plus a score, an accuracy, two quality values, and the
 * tact ID and timestamp of the scan it came from. setRefPoint fills the position fields together,
 * and setX/setY/setZ can override them afterwards. getPos2D and getPos3D build a new object on
 * every call from the current coordinates.
 */
package com.calterix.android.locator.beacon;

import com.calterix.android.locator.math.Pos2D;
import com.calterix.android.locator.math.Pos3D;

import java.util.UUID;

public class Beacon_Position 
{
	private Beacon_RefPoint refPoint;
	private float x;
	private float y;
	private float z;
	private int displayLevel = 0;
	private double result = 0.0f;
	private int locationID = 0;
	private UUID buildingID = null;
	private long tactID;
	private long timeStamp;
	private double gpsAffinity = 0.0;
	/**
	 * -1.0 means no accuracy estimate has been set yet.
	 */
	private double currentAccuracy = -1.0;
	/**
	 * A quality of 0.5 is used until a caller sets another value.
	 */
	private float beaconQuality = 0.5f;
	
	private float levelQuality = 0.0f;
	
	public float getBeaconQuality()
	{
		return beaconQuality;
	}
	
	public void setBeaconQuality(float value)
	{
		this.beaconQuality = value;
	}
	
	public float getLevelQuality()
	{
		return levelQuality;
	}
	
	public void setLevelQuality(float value)
	{
		this.levelQuality = value;
	}
	
	public UUID getBuildingID()
	{
		// Without a building, an all-zero UUID is created and stored, so later calls return that
		// same object.
		if(this.buildingID == null)
		{
			buildingID = new UUID(0L, 0L);
		}
		return this.buildingID;
	}
	
	
	/**
	 * Returns the estimated accuracy when using g this Position  
	 * @return
	 */
	public double getCurrentAccuracy()
	{
		return this.currentAccuracy;		
	}
	
	public int getLocationID()
	{
		return locationID;
	}
	
	public void setLocationID(int value)
	{
		locationID = value;
	}
	
	public void setCurrentAccuracy(double currentAccuracy)
	{
		this.currentAccuracy = currentAccuracy;
	}
	
	public Beacon_RefPoint getRefPoint()
	{
		return this.refPoint;
	}
	
	public void setRefPoint(Beacon_RefPoint refPoint)
	{
		this.refPoint = refPoint;
		// refPoint must not be null; the field copies throw NullPointerException otherwise, after
		// refPoint itself has been assigned.
		this.x = refPoint.x;
		this.y = refPoint.y;
		this.z = refPoint.z;
		this.displayLevel = refPoint.displayLevel;
		this.buildingID = refPoint.getBuildingID();
	}
	
	public double getResult()
	{
		return this.result;
	}
	
	public float getX()
	{
		return this.x;
	}
	
	public float getY()
	{
		return this.y;
	}
	
	public float getZ()
	{
		return this.z;
	}
	
	public void setX(float value)
	{
		this.x = value;
	}
	
	public void setY(float value)
	{
		this.y = value;
	}
	
	public void setZ(float value)
	{
		this.z = value;
	}
	
	/**
	 * Update the current usage scan tactID.
	 * @param value
	 */
	public void setTactID(long value)
	{
		this.tactID = value;
	}
	
	public long getTactID()
	{
		return this.tactID;
	}

	/**
	 * The current timestamp of the used beacon scan result
	 * @param value
	 */
	public void setTimeStamp(long value)
	{
		this.timeStamp = value;
	}
	
	public long getTimeStamp()
	{
		return this.timeStamp;
	}
	
	public void setResult(double result)
	{
		this.result = result;
	}
	
	public Pos2D getPos2D()
	{
		return new Pos2D(this.x, this.y);
	}
	
	public Pos3D getPos3D()
	{
		Pos3D pos3D = new Pos3D();
		pos3D.x = this.x;
		pos3D.y = this.y;
		pos3D.z = this.z;
		return pos3D;
	}

	public int getDisplayLevel()
	{
		return this.displayLevel;
	}
}
