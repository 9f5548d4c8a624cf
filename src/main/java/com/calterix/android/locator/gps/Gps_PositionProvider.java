package com.calterix.android.locator.gps;

import java.util.Date;

/**
 * Singleton holding the latest GPS position, numbering each accepted position with a tact ID
 * (0 = none yet).
 */
public class Gps_PositionProvider
{
	private static Gps_PositionProvider instance=null;
	
	public static synchronized Gps_PositionProvider getInstance()
	{
		if (instance==null) instance=new Gps_PositionProvider();
		return instance;
	}
	
	private Gps_PositionProvider()
	{
	}
	
	private int tactID=0;
	private Gps_Position actPosition=null;
	
	public synchronized Gps_Position getGpsPosition()
	{
		return actPosition;
	}
	
	public synchronized void setGpsPosition(Gps_Position value)
	{
		this.tactID++;
		value.timeStamp=new Date().getTime();
		this.actPosition=value;
	}
	
	public synchronized int getTactID()
	{
		return tactID;
	}
	
	/** Timestamp of actual position - 0 if no position exist */
	public synchronized long getLastTimeStamp()
	{
		return (actPosition==null)?0:actPosition.timeStamp;
	}
}
