package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.FileDirs;
import com.calterix.android.locator.base.RefMapLoader;

import java.io.File;

/**
 * Loads the quality table of a location on a worker thread and hands it out only once it is ready.
 */
public class Beacon_Quality1TableLoader extends RefMapLoader{

	
	private int pendingLocation = 0;
	private Beacon_Quality1Table beaconQuality1Table = null;
	
	public Beacon_Quality1TableLoader(String mapDirName) {
		super(mapDirName);
	}
	
	//Ladezustände: 1 = nicht geladen / Fehler, 2 = wird geladen, 3 = bereit
	// The file is read without holding the loader's lock; while the state is 2,
	// getBeaconQuality1Table does not read the field, so loadMap and getBeaconQuality1Table do not wait.
	private boolean startLoad(int locationID){
		try{
			FileDirs theFileDirs = FileDirs.getInstance();
			File locationDir = theFileDirs.getLocationDir(locationID);
			File mapDir = new File(locationDir, mapDirName);
			Deserializer des = new Deserializer(new File(mapDir, "BeaconQuality1Table.dat"));
			beaconQuality1Table = new Beacon_Quality1Table();
			// A table that fails to read (wrong header, truncated file) counts as not loaded.
			if(des.isInitOk() && beaconQuality1Table.deserialize(des)){
				des.close();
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
			err.getMessage();
		}
		// A location queued meanwhile is loaded now.
		synchronized (this){
			beaconQuality1Table = null;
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
	 * For the same location it reloads only after a failure, and leaves a load in progress or a
	 * ready table alone. For another location it queues the request during a load, keeping only
	 * the last one, and otherwise starts loading at once.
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
	synchronized public Beacon_Quality1Table getBeaconQuality1Table(){
		Beacon_Quality1Table result = null;
		switch(loadState){
		case 3:
			result = beaconQuality1Table;
			break;
		default:
			break;
		}
		return result;
	}

	private class LoaderThread extends Thread{
		
		int locationId = -1;
		
		public LoaderThread (int locationId){
			super("BeaconQuality1TableLoaderThread");
			this.locationId = locationId; 
		}
		
		@Override
		public void run(){
			startLoad(locationId);
		}
	}

}
