package com.calterix.android.locator.wifi;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.FileDirs;
import com.calterix.android.locator.base.RefMapLoader;

import java.io.File;

/** load states: 1 = error, 2 = loading, 3 = finished */
public class Wifi_RefRouteMapLoader extends RefMapLoader
{
	public Wifi_RefRouteMapLoader(String mapDirName)
	{
		super(mapDirName);
		
	}
	private final boolean USE_WIFI_POSITION=true;
	
	/**
	 * Runs startLoad, which reads the file without holding the loader's lock, so loadMap and
	 * getMap do not wait for the load.
	 */
	private class LoaderThread extends Thread
	{
		int locationId=-1;
		public LoaderThread(int locationId)
		{
			super("RefMapRouteLoaderThread");
			this.locationId=locationId;
		}
		public void run()
		{
			startLoad(this.locationId);
		}
	}
	
	/**
	 * 0 means nothing is pending. Only positive location IDs are queued.
	 */
	private int pendingLocation=0;
	private Wifi_ReferenceRouteMap map=null;
	

	private boolean startLoad(int locationID)
	{
		if (USE_WIFI_POSITION)
		{
			try 
			{
			
				File locDir = FileDirs.getInstance().getLocationDir(locationID);
				File mapDir = new File(locDir,this.mapDirName);
	
				Deserializer des = new 	Deserializer(new File(mapDir,"WifiMap.dat"));
				if (des.isInitOk())
				{
					// While the state is 2, getMap does not read map, so it is filled outside the lock.
					map = new Wifi_ReferenceRouteMap(this.mapDirName, locationID);
					boolean ok = map.deserialize(des);
					des.close();
	
					map.createMacAdrRouteHelper();
					
					if (ok) synchronized (this)
					{
						//it's all ok
						this.loadState = 3;
						// If another location was requested during this load, its load starts at
						// once and the state returns to 2, so getMap returns null until that load
						// finishes.
						if (this.pendingLocation>0)
						{
							(new LoaderThread(this.pendingLocation)).start();
							this.pendingLocation=0;
							this.loadState=2;
						}
						return true;
					}
				}
				des.close();
			}
			catch (Exception ex)
			{
				
			}
			// Any failure leaves map null and state 1, so the next loadMap call retries; a location
			// requested meanwhile is loaded now.
			synchronized (this)
			{
				this.map=null;
				this.loadState=1;
				if (this.pendingLocation>0)
				{
					(new LoaderThread(this.pendingLocation)).start();
					this.pendingLocation=0;
					this.loadState=2;
				}
			}
			return false;
		}
		else
		{
			// With Wifi positioning off, the state is finished but no map exists.
			this.loadState=3;
			this.map=null;
			return false;
		}
	}
	
	public synchronized void loadMap(int newLocationId)
	{
		// For the same location, only a previous error triggers a new load. Loading or finished
		// states are left alone.
		if (locationId==newLocationId)
		{
			switch (this.loadState)
			{
				case 1:
					(new LoaderThread(newLocationId)).start();
					this.loadState=2;
					break;
			}
		}
		else
		{
			switch (this.loadState)
			{
				case 1:
					(new LoaderThread(newLocationId)).start();
					this.loadState=2;
					break;
				case 3:
					(new LoaderThread(newLocationId)).start();
					this.loadState=2;
					break;
				// Only the last requested location is kept. An earlier pending request is
				// overwritten.
				case 2:
					//the currently loading map is not the to loading map --> set after the currently loading is fisihed this new map to loading
					this.pendingLocation=newLocationId;
					break;
			}
			// the location loading, loaded or pending from now on
			locationId=newLocationId;
		}
	}


	
	public synchronized Wifi_ReferenceRouteMap getMap()
	{
		// The map is exposed only in state 3, never while loading or after an error.
		switch (this.loadState)
		{
			case 3:
				return this.map;
			default:
				return null;
		}
	}
}
