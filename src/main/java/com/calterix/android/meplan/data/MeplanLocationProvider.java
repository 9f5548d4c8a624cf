/*
 * Holds which source gives the user's position (automatic fix, chosen virtual point, or undefined)
 * and turns it into a NamedGeoPoint. A new automatic fix broadcasts a location-changed intent and
 * stamps a static lastUpdate time shared by all instances. The instance is owned by MainActivity
 * and reached through getInstance.
 */
package com.calterix.android.meplan.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calterix.android.locator.Location;
import com.calterix.android.meplan.MainActivity;

public class MeplanLocationProvider {
	/**
	 * The activity argument is not used.
	 */
	public MeplanLocationProvider(Activity activity)
	{
	}
	
	
	private PosSource kind = PosSource.Auto;
	private NamedGeoPoint virtualPos;
	private Location autoLocation;
	/**
	 * Milliseconds since the epoch of the last location-changed broadcast, shared across
	 * instances.
	 */
	private static long lastUpdate=0;

	
	
	public static long getLastUpdate() {
		return lastUpdate;
	}
	public static void setLastUpdate(long lastUpdate) {
		MeplanLocationProvider.lastUpdate = lastUpdate;
	}
	public Location getAutoLocation() {
		return autoLocation;
	}

	/**
	 * Broadcasts only while the source is Auto; an automatic fix stored in another mode is kept
	 * for when Auto is chosen again.
	 */
	public void setAutoLocation(Context context, Location autoLocation) {
		this.autoLocation = autoLocation;
		if(kind == PosSource.Auto) fireLocationChanged(context);
	}

	/**
	 * Setting a virtual position sends no broadcast.
	 */
	public void setVirtualPos(NamedGeoPoint virtualPos) {
		this.virtualPos = virtualPos;
	}

	public PosSource getKind() {
		return kind;
	}

	/**
	 * Changing the source sends no broadcast; fireKindChanged must be called separately.
	 */
	public void setKind(PosSource kind) {
		this.kind = kind;
	}


	
	/**
	 * Returns null if looking up MainActivity or its provider throws.
	 */
	public static MeplanLocationProvider getInstance()
	{
		try {
			MainActivity act = MainActivity.getInstance();
			return act.getLocationProvider();
		} catch (Exception e) {
			return null;
		}
		
	}
	 
	/**
	 * Undef, and Auto without a fix, both give (0.0, 0.0) on level 0 with a localized caption; any
	 * other source returns virtualPos, which stays null until setVirtualPos is called.
	 */
	public NamedGeoPoint getPosAsNamedGeoPoint() 
	{
		
		if(kind == PosSource.Undef)
		{	//return zero loc. as default if no selection
			String caption = LCIDString.getString("SBBLOCATIONPROVIDER.PLEASESELECT");
			return new NamedGeoPoint(PosSource.Undef, caption, 0.0, 0.0, 0);
		}		
		 
		
		else if(kind == PosSource.Auto)
		{
			String caption = LCIDString.getString("SBBLOCATIONPROVIDER.CURRENTLOCATION");
			if(autoLocation == null)
			{	//return zero loc. if no one has been determined before
				return new NamedGeoPoint(PosSource.Auto, caption, 0.0, 0.0, 0);
				
			} else			//return calculated loc
			{
				return new NamedGeoPoint(PosSource.Auto, caption, autoLocation.getLatitude(), autoLocation.getLongitude(), autoLocation.getLevel());	
			}
			
		} else 
		{
			return virtualPos;
		}
	}
	 
	
	 public static void fireKindChanged(Context context)
	 {
		 Intent intent = new Intent();
		 intent.setAction("com.calterix.android.meplan.data.ACTION_LOCATIONPROVIDER_KIND_CHANGED");
		 context.sendBroadcast(intent);
	 }
	 
	 public static void fireLocationChanged(Context context)
	 {
		 lastUpdate = System.currentTimeMillis();
		 Intent intent = new Intent();
		 intent.setAction("com.calterix.android.meplan.data.ACTION_LOCATIONPROVIDER_LOCATION_CHANGED");
		 context.sendBroadcast(intent);
	 }
	 


	
	
}
