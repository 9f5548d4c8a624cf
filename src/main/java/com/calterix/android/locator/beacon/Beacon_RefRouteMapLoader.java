package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.FileDirs;
import com.calterix.android.locator.base.RefMapLoader;

import java.io.File;

/**
 * Loads the beacon reference route map of a location on a worker thread and hands it out only once
 * it is ready.
 */
public class Beacon_RefRouteMapLoader extends RefMapLoader{
	
	private final boolean USE_BEACON_POSITION = true;
	
	private int pendingLocation = 0;
	private Beacon_ReferenceRouteMap map = null;
	
	public Beacon_RefRouteMapLoader(String mapDirName) {
		super(mapDirName);
	}
	
	//Ladezustände: 1 = nicht geladen / Fehler, 2 = wird geladen, 3 = bereit
	// The file is read without holding the loader's lock; while the state is 2, getMap does not
	// read the field, so loadMap and getMap do not wait for the load.
	private boolean startLoad(int locationID){
		try{
			FileDirs theFileDirs = FileDirs.getInstance();
			File locationDir = theFileDirs.getLocationDir(locationID);
			File mapDir = new File(locationDir, mapDirName);
			mapDir.exists();
			Deserializer des = new Deserializer(new File(mapDir, "BeaconMap.dat"));
			map = new Beacon_ReferenceRouteMap(mapDirName, locationID);
			// A map that fails to read (wrong header, truncated file) counts as not loaded.
			if(des.isInitOk() && map.deserialize(des)){
				des.close();
				map.createMacAdrRouteHelper();
				synchronized (this){
					loadState = 3;
					// Only location IDs above 0 can be queued.
					if(pendingLocation > 0){
						//Es ist ein Ladeauftrag vorhanden, nun anstoßen
						new LoaderThread(pendingLocation).start();
						pendingLocation = 0;
						loadState = 2;
					}
				}
				return true;
			} else {
				des.close();
				//Lesen hat nicht funktioniert
			}
		} catch (Exception err){
		}
		// A location queued meanwhile is loaded now.
		synchronized (this){
			map = null;
			loadState = 1;
			if(pendingLocation > 0){
				new LoaderThread(pendingLocation).start();
				pendingLocation = 0;
				loadState = 2;
			}
		}
		
		return false;
	}
	
	/**
	 * For the same location it reloads only after a failure. For another location it queues the
	 * request during a load, keeping only the last one, and otherwise starts loading at once.
	 */
	synchronized public void loadMap(int newLocationId){
		if(locationId == newLocationId){
			switch(loadState){
				case 1:
					//Ladeauftrag abschicken
					new LoaderThread(newLocationId).start();
					loadState = 2;
					break;
				default:
					break;
			}
		} else {
			//es muss eine andere Location geladen werden
			switch(loadState){
				case 1:
					//Ladeauftrag abschicken
					new LoaderThread(newLocationId).start();
					loadState = 2;
					//Es wird Arbeit verrichtet
					break;
				case 2:
					//Es ist ein Ladeauftrag vorhanden, aktuellen Ladeauftrag zurückstellen
					pendingLocation = newLocationId;

					//Ladeauftrag wartet, dass der aktuelle beendet ist
					break;
				case 3:
					//Ladeauftrag abschicken
					//Es wird Arbeit verrichtet
					new LoaderThread(newLocationId).start();
					loadState = 2;					
					break;
				default:
					break;
			}
		}
		// The location now loading, loaded or queued, so a repeated call for it is not loaded again.
		locationId = newLocationId;
	}
	
	/**
	 * Returns null unless the state is 3, including while a new location is loading.
	 */
	synchronized public Beacon_ReferenceRouteMap getMap(){
		Beacon_ReferenceRouteMap result = null;
		switch(loadState){
		case 3:
			result = map;
			break;
		default:
			break;
		}
		return result;
	}

	private class LoaderThread extends Thread{
		
		int locationId = -1;
		
		public LoaderThread (int locationId){
			super("RefMapRouteLoaderThread");
			this.locationId = locationId; 
		}
		
		@Override
		public void run(){
			startLoad(locationId);
		}
	}

}
