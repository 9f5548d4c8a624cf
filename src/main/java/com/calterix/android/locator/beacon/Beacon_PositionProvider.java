/*
 * Holds the latest beacon-derived position and the one before it, numbering each stored position
 * with an increasing tact ID and stamping it with the current time. getWorldPos converts the
 * latest local x/y into world Cartesian coordinates using the bundle's beacon GPS reference. All
 * access is synchronized on the single instance.
 */
package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.LocationServiceManager;
import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;
import com.calterix.android.locator.math.CartesianPos;
import com.calterix.android.locator.math.GpsRef;
import com.calterix.android.locator.math.Gps_Pos;
import com.calterix.android.locator.math.MapTileSystem;
import com.calterix.android.locator.world.World_Position;

import java.util.Date;

public class Beacon_PositionProvider{
	
	private int tactID;
	
	//Aktuelle Position
	private Beacon_Position actPosition;

	//Vorherige Position
	private Beacon_Position oldPosition; 
	
	private static Beacon_PositionProvider instance = null;
	
	synchronized public static Beacon_PositionProvider getInstance(){
		if(instance == null)
			instance = new Beacon_PositionProvider();
		return instance;
	}
	
	private Beacon_PositionProvider(){
		reset();
	}
	
	/**
	 * Also run by restart, so the tact numbering begins again at 1 with the next stored position.
	 */
	synchronized private void reset(){
		tactID = 0;
		actPosition = null;
		oldPosition = null;
	}
	
	synchronized public Beacon_Position getBeaconPosition(){
		return actPosition;
	}
	
	synchronized public World_Position getWorldPos(){
		World_Position curWorldPos = null;
		// Returns null when no position is stored or no beacon GPS reference is loaded.
		if(actPosition != null){
			LocationServiceBundleDataProvider theBD = LocationServiceBundleDataProvider.getInstance();
			
			GpsRef beaconGpsRef = theBD.getBeaconGpsRef();
			if(beaconGpsRef == null){
				return curWorldPos;
			}
			
			Gps_Pos gpsPosDummy = new Gps_Pos(beaconGpsRef.getLatitude(), beaconGpsRef.getLongitude());
			// Local x/y are taken relative to the reference latitude/longitude and then projected
			// to Cartesian x/y; z and the display level are copied unchanged and the heading is
			// fixed at 0.
			Gps_Pos gpsPos = MapTileSystem.locationPosToLatLong(actPosition.getX(), actPosition.getY(), gpsPosDummy);
			CartesianPos cP = MapTileSystem.latLongToCartesianPos(gpsPos.latitude, gpsPos.longitude);
			float curValZ = actPosition.getZ();
			int curDisplayLevel = actPosition.getDisplayLevel();
			int myLocationId = LocationServiceManager.getInstance().getActiveLocationID();
			double curValPhi = 0;
			//Quelle 3: Beacon
			curWorldPos = new World_Position(3, myLocationId, cP.x, cP.y, curValZ, curDisplayLevel, actPosition.getBuildingID(), curValPhi, new Date(), actPosition.getBeaconQuality(), actPosition.getLevelQuality());
		}
		return curWorldPos;
	}
	
	synchronized public Beacon_Position getBeaconOldPosition(){
		return oldPosition;
	}
	
	synchronized public void setBeaconPosition(Beacon_Position value){
		// The value must be non-null, since its tact ID and timestamp are set in place; after a
		// reset, for example, the first stored position gets tact ID 1.
		tactID++;
		oldPosition = actPosition;
		actPosition = value;
		actPosition.setTactID(tactID);
		Date curDate = new Date();
		actPosition.setTimeStamp(curDate.getTime());
	}
	
	synchronized public int getTactID(){
		return tactID;
	}
	
	synchronized public long getLastTimeStamp() {
		return actPosition == null ? 0 : actPosition.getTimeStamp();
	}

	synchronized public void restart(){
		reset();
	}
}
