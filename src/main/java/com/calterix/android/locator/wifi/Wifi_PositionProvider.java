/*
 * Holds the latest Wi-Fi position and the one before it, numbering each stored position with a
 * running tact ID and stamping it with the current time. The calculation thread writes through
 * setWifiPosition, and getWorldPos turns the current position into a World_Position using the
 * bundle's Wi-Fi GPS reference. All access is synchronized on the singleton, and restart clears
 * both positions and the counter.
 */
package com.calterix.android.locator.wifi;

import com.calterix.android.locator.base.LocationServiceManager;
import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;
import com.calterix.android.locator.math.CartesianPos;
import com.calterix.android.locator.math.GpsRef;
import com.calterix.android.locator.math.Gps_Pos;
import com.calterix.android.locator.math.MapTileSystem;
import com.calterix.android.locator.orientation.Orientation_ActScanResultProvider;
import com.calterix.android.locator.world.World_Position;

import java.util.Date;

public class Wifi_PositionProvider
{
	private static Wifi_PositionProvider instance=null;
	
	public static synchronized Wifi_PositionProvider getInstance()
	{
		if (instance==null) instance=new Wifi_PositionProvider();
		return instance;
	}
	
	private Wifi_PositionProvider()
	{
		this.reset();
		
	}
	
	/**
	 * Count of positions stored since the last reset; each stored position carries the value the
	 * counter had when it was set, starting at 1.
	 */
	private int tactID=0;
	private Wifi_Position oldPosition=null;
	private Wifi_Position actPosition=null;
	
	
	private synchronized void reset()
	{
		this.tactID=0;
		this.actPosition=null;
		this.oldPosition=null;
	}
	
	public synchronized Wifi_Position getWifiPosition()
	{
		return this.actPosition;
	}
		
	/** Wifi position as world position */
	public synchronized World_Position getWorldPos()
	{
		if (this.actPosition==null) return null;
		GpsRef gpsRef=LocationServiceBundleDataProvider.getInstance().getWifiGpsRef();
		if (gpsRef==null) return null;
		
		Gps_Pos wifiGpsRef=new Gps_Pos(gpsRef.getLatitude(),gpsRef.getLongitude());
		// Local x and y are converted to latitude and longitude relative to the Wi-Fi GPS
		// reference, and then to cartesian world coordinates.
		Gps_Pos gpsPos=MapTileSystem.locationPosToLatLong(actPosition.getX(), actPosition.getY(), wifiGpsRef);
		
		CartesianPos posXy=MapTileSystem.latLongToCartesianPos(gpsPos.latitude, gpsPos.longitude);
		

		//position provider world pos
		double zPos=actPosition.getZ();
		int level=actPosition.getDisplayLevel();
		double orientation=Orientation_ActScanResultProvider.getInstance().getOrientation();
		int locationID=LocationServiceManager.getInstance().getActiveLocationID();
		Date timeStamp=new Date();
		World_Position result=new World_Position(
				2, 
				locationID, 
				posXy.x, 
				posXy.y, 
				zPos, 
				level, 
				actPosition.getBuildingID(), 
				orientation, 
				timeStamp, actPosition.getWifiQuality(),
				actPosition.getLevelQuality()
				);
		return result;
	}
	
	public synchronized Wifi_Position getWifiOldPosition()
	{
		return this.oldPosition;
	}
	
	/**
	 * value must not be null because it is dereferenced; storing A and then B leaves A as the old
	 * position, B as the current one and a tact ID of 2.
	 */
	public synchronized void setWifiPosition(Wifi_Position value)
	{
		this.tactID++;
		this.oldPosition=this.actPosition;
		this.actPosition=value;
		this.actPosition.setTactID(tactID);
		Date timeStamp=new Date();
		this.actPosition.setTimeStamp(timeStamp.getTime());
	}

	public synchronized int getTactID()
	{
		return this.tactID;
	}
	
	/** Timestamp of actual position - 0 if no position exist */
	public synchronized long getLastTimeStamp()
	{
		return (actPosition==null)?0:actPosition.getTimeStamp();
	}	

	public synchronized void restart()
	{
		this.reset();
	}	
}
