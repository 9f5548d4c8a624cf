/*
 * Accepts insert calls that either switch the Wifi, pressure and beacon scan sources between real
 * and simulated input (CMD) or feed one parsed walk item to the provider matching its type
 * (WALK_ITEM). Query, update, delete and getType store nothing and return null or 0.
 */
package com.calterix.android.locator;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.calterix.android.locator.beacon.Beacon_ActScanResultProvider;
import com.calterix.android.locator.pressure.Pressure_ActScanResultProvider;
import com.calterix.android.locator.walksimu.Beacon_WalkItem;
import com.calterix.android.locator.walksimu.Pressure_WalkItem;
import com.calterix.android.locator.walksimu.SimuWalkItem;
import com.calterix.android.locator.walksimu.Wifi_WalkItem;
import com.calterix.android.locator.wifi.Wifi_ActScanResultProvider;

import java.util.HashMap;

/**
 * Receives simulation commands and simulated walk items and forwards them
 * to the Wifi, beacon and pressure scan result providers.
 */
public class WalkItemsProvider extends ContentProvider {

	/** The authority is the symbolic name of this provider */
	public static final String AUTHORITY = "com.calterix.android.locator.WalkItemsProvider";

	/** Table name * */
	private static final String NOTES_TABLE_NAME = "walkitems";

	private static HashMap<String, String> notesProjectionMap;
	private static final int NOTES = 1;

	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

	    // Read before branching, so this is null when only CMD is supplied.
	    String walkItemAsString = values.getAsString("WALK_ITEM");
	    
		// CMD switches the simulation on or off, WALK_ITEM feeds one simulated scan
		if (values.containsKey("CMD")){
			String cmd = values.getAsString("CMD");

			// Commands match regardless of case; any value other than SIMU_ON or SIMU_OFF does
			// nothing. Each provider is switched only when its active source reports 1, and
			// pressure moves to server scans rather than simulation.
			if (cmd.equalsIgnoreCase("SIMU_ON")){
				if (Wifi_ActScanResultProvider.getInstance().getActiveScanSource() == 1)
					Wifi_ActScanResultProvider.getInstance().switchToSimulation();
				if (Pressure_ActScanResultProvider.getInstance().getActiveScanSource() == 1)
					Pressure_ActScanResultProvider.getInstance().switchToServerScan();
				
				Beacon_ActScanResultProvider.getInstance();
				// The beacon provider singleton can be null, so it is checked before use.
				if (Beacon_ActScanResultProvider.getInstance() != null)
					if (Beacon_ActScanResultProvider.getInstance().getActiveScanSource() == 1)
						Beacon_ActScanResultProvider.getInstance().switchToSimulation();
					
			}
			if (cmd.equalsIgnoreCase("SIMU_OFF")){
				// Each provider is switched back only when its active source reports 2; pressure
				// returns to sensor scans.
				if (Wifi_ActScanResultProvider.getInstance().getActiveScanSource() == 2)
					Wifi_ActScanResultProvider.getInstance().switchToRealScan();
				if (Pressure_ActScanResultProvider.getInstance().getActiveScanSource() == 2)
					Pressure_ActScanResultProvider.getInstance().switchToSensorScan();
				
				if (Beacon_ActScanResultProvider.getInstance() != null)
					if (Beacon_ActScanResultProvider.getInstance().getActiveScanSource() == 2)
						Beacon_ActScanResultProvider.getInstance().switchToRealScan();
			}
		}
		else if (values.containsKey("WALK_ITEM")){
			// When CMD is present, WALK_ITEM is ignored. The parsed item is routed by its runtime
			// type, and an item matching none of the three types is dropped.
			SimuWalkItem simuWalkItem = SimuWalkItem.parseServerWalkItem(walkItemAsString); 
			if (simuWalkItem instanceof Wifi_WalkItem){
				Wifi_ActScanResultProvider.getInstance().putSimulationScan((Wifi_WalkItem) simuWalkItem);
			}
			
			if (simuWalkItem instanceof Beacon_WalkItem){
				
				if (Beacon_ActScanResultProvider.getInstance() != null){
					Beacon_ActScanResultProvider.getInstance().putSimulationScan((Beacon_WalkItem) simuWalkItem);
				}
			}
			
			if (simuWalkItem instanceof Pressure_WalkItem){
				Pressure_ActScanResultProvider.getInstance().putServerScan((Pressure_WalkItem) simuWalkItem);
			}
		}
		 
		// Returns null rather than a row URI in every case.
		return null;
	}

	@Override
	public boolean onCreate() {
		// Needs no setup, because all state lives in the scan provider singletons.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	static {
		// Create and initialize URI matcher.
		sUriMatcher.addURI(AUTHORITY, NOTES_TABLE_NAME, NOTES);
	}
}
