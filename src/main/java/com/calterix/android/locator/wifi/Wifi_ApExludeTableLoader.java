package com.calterix.android.locator.wifi;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.FileDirs;
import com.calterix.android.locator.base.RefMapLoader;

import java.io.File;

public class Wifi_ApExludeTableLoader extends RefMapLoader {
    /**
     * Location to load once the running load finishes. Ids of 0 or below are never started from
     * here.
     */
    private int pendingLocation = 0;

    private ApExcludeTable apExcludeTable = null;

    public Wifi_ApExludeTableLoader(String mapDirName) {
	super(mapDirName);
    }

    /**
     * Runs on a LoaderThread. The file is read without holding the loader's lock, so loadMap and
     * getApExcludeTable do not wait for it.
     */
    private boolean startLoad(final int locationID) {
	boolean loaded = true;
	try {
	    File locDir = FileDirs.getInstance().getLocationDir(locationID);
	    File mapDir = new File(locDir, mapDirName);
	    Deserializer des = new Deserializer(new File(mapDir, "ApExcludeTable.dat"));
	    if (des.isInitOk()) {
		// While the state is 2, getApExcludeTable does not read the table, so it is filled
		// outside the lock.
		this.apExcludeTable = new ApExcludeTable();
		this.apExcludeTable.deserialize(des);

		des.close();
		synchronized (this) {
		    // loadState: 1 = last load failed, 2 = load running, 3 = loaded.
		    this.loadState = 3;
		    // A queued location starts right away, and the state goes back to 2, so the table just
		    // loaded is hidden until the queued load ends.
		    if (this.pendingLocation > 0) {
			// start pending load
			new LoaderThread(this.pendingLocation).start();
			this.pendingLocation = 0;
			this.loadState = 2;
		    }
		}
		return loaded;
	    } else
		des.close();
	} catch (Exception err) {
	    err.getMessage();
	}
	// On an unopenable file or any exception, the table is dropped and the state becomes 1, so a
	// later loadMap for the same location retries; a location queued meanwhile is loaded now.
	synchronized (this) {
	    this.apExcludeTable = null;
	    this.loadState = 1;
	    if (this.pendingLocation > 0) {
		new LoaderThread(this.pendingLocation).start();
		this.pendingLocation = 0;
		this.loadState = 2;
	    }
	}
	return false;
    }

    public synchronized void loadMap(int newLocationId) {
	if (this.locationId == newLocationId) {
	    switch (this.loadState) {
	    case 1:
		// Correct map was already loaded, but failed.
		// Do a load retry.
		new LoaderThread(newLocationId).start();
		this.loadState = 2;
		break;
	    case 2:
	    case 3:
		// Correct map already loaded or load is already running.
		// Nothing to do.
		break;
	    }
	} else {
	    switch (this.loadState) {
	    case 1:
	    case 3:
		// No load is running, start load directly.
		new LoaderThread(newLocationId).start();
		this.loadState = 2;
		break;
	    case 2:
		// We have to start a new load after current load
		// has finished.
		this.pendingLocation = newLocationId;
		break;
	    }
	    // the location loading, loaded or queued from now on
	    this.locationId = newLocationId;
	}
    }

    public synchronized ApExcludeTable getApExcludeTable() {
	ApExcludeTable table = null;
	// Returns null unless the state is 3, so callers never see a table that is still loading.
	switch (this.loadState) {
	case 3:
	    table = this.apExcludeTable;
	    break;
	}
	return table;
    }

    private class LoaderThread extends Thread {
	int locationId = -1;

	public LoaderThread(int locationId) {
	    super("ApExcludeTableLoaderThread");

	    this.locationId = locationId;
	}

	public void run() {
	    startLoad(this.locationId);
	}
    }
}
