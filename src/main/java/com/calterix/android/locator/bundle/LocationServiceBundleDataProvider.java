/*
 * Keeps one loader for each venue data set, plus the venue's Wi-Fi and beacon GPS references.
 * switchToLocation hands the venue id to all five loaders, then reads both GpsRef.dat files on the
 * calling thread and swaps them in together. The getters forward to the loaders or return the
 * stored references.
 */
package com.calterix.android.locator.bundle;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.FileDirs;
import com.calterix.android.locator.beacon.Beacon_Quality1Table;
import com.calterix.android.locator.beacon.Beacon_Quality1TableLoader;
import com.calterix.android.locator.beacon.Beacon_RefRouteMapLoader;
import com.calterix.android.locator.beacon.Beacon_ReferenceRouteMap;
import com.calterix.android.locator.math.GpsRef;
import com.calterix.android.locator.wifi.ApExcludeTable;
import com.calterix.android.locator.wifi.ApQuality1Table;
import com.calterix.android.locator.wifi.Wifi_ApExludeTableLoader;
import com.calterix.android.locator.wifi.Wifi_ApQuality1TableLoader;
import com.calterix.android.locator.wifi.Wifi_RefRouteMapLoader;
import com.calterix.android.locator.wifi.Wifi_ReferenceRouteMap;

import java.io.File;

/**
 * Singleton owning the loaders of the active venue's maps and tables and its two GPS references.
 * The Wi-Fi data lies in Location_<id>/WifiRefMap, the beacon data in Location_<id>/BeaconRefMap,
 * each with its GPS reference in GpsRef.dat. Every getter returns null while its data is missing
 * or loading.
 */
public class LocationServiceBundleDataProvider
{
	public static final String WIFI_MAP_DIR = "WifiRefMap";
	public static final String BEACON_MAP_DIR = "BeaconRefMap";
	public static final String GPS_REF_FILE = "GpsRef.dat";
	
	/**
	 * Created lazily by getInstance; the class-level lock makes two first callers share one
	 * instance.
	 */
	private static LocationServiceBundleDataProvider instance = null;
	
	private final Wifi_RefRouteMapLoader wifiMapLoader = new Wifi_RefRouteMapLoader(WIFI_MAP_DIR);
	private final Wifi_ApQuality1TableLoader apQuality1TableLoader = new Wifi_ApQuality1TableLoader(WIFI_MAP_DIR);
	private final Wifi_ApExludeTableLoader apExcludeTableLoader = new Wifi_ApExludeTableLoader(WIFI_MAP_DIR);
	private final Beacon_RefRouteMapLoader beaconMapLoader = new Beacon_RefRouteMapLoader(BEACON_MAP_DIR);
	private final Beacon_Quality1TableLoader beaconQuality1TableLoader = new Beacon_Quality1TableLoader(BEACON_MAP_DIR);
	
	private GpsRef wifiGpsRef = null;
	private GpsRef beaconGpsRef = null;
	
	public static synchronized LocationServiceBundleDataProvider getInstance()
	{
		if (instance == null) instance = new LocationServiceBundleDataProvider();
		return instance;
	}
	
	private LocationServiceBundleDataProvider()
	{
	}
	
	/** (Re)loads all data of the venue; the maps and tables load on their loaders' threads. */
	public void switchToLocation(int locationID)
	{
		// The loaders are started first; the GPS files are then read here, so this call returns
		// only after both reads are done.
		wifiMapLoader.loadMap(locationID);
		apQuality1TableLoader.loadMap(locationID);
		apExcludeTableLoader.loadMap(locationID);
		beaconMapLoader.loadMap(locationID);
		beaconQuality1TableLoader.loadMap(locationID);
		
		GpsRef newWifiGpsRef = readGpsRef(locationID, WIFI_MAP_DIR);
		GpsRef newBeaconGpsRef = readGpsRef(locationID, BEACON_MAP_DIR);
		// Both references are replaced in one locked step, so a synchronized getter never pairs
		// the new Wi-Fi reference with the old beacon one. Either may be null if its file was
		// missing or unreadable.
		synchronized (this)
		{
			wifiGpsRef = newWifiGpsRef;
			beaconGpsRef = newBeaconGpsRef;
		}
	}
	
	/**
	 * Reads the location dir/mapDirName/GpsRef.dat. Returns null when the file cannot be opened or
	 * deserialize reports false, so a half-read GpsRef is never handed out.
	 */
	private static GpsRef readGpsRef(int locationID, String mapDirName)
	{
		File mapDir = new File(FileDirs.getInstance().getLocationDir(locationID), mapDirName);
		Deserializer des = new Deserializer(new File(mapDir, GPS_REF_FILE));
		GpsRef result = null;
		if (des.isInitOk())
		{
			GpsRef gpsRef = new GpsRef();
			if (gpsRef.deserialize(des)) result = gpsRef;
		}
		// Called on every path, including when the file could not be opened.
		des.close();
		return result;
	}
	
	/**
	 * The map and table getters take no lock here; they return whatever the loader currently
	 * holds.
	 */
	public Wifi_ReferenceRouteMap getWifiRefRouteMap()
	{
		return wifiMapLoader.getMap();
	}
	
	public ApQuality1Table getApQuality1Table()
	{
		return apQuality1TableLoader.getApQuality1Table();
	}
	
	public ApExcludeTable getApExcludeTable()
	{
		return apExcludeTableLoader.getApExcludeTable();
	}
	
	public Beacon_ReferenceRouteMap getBeaconRefRouteMap()
	{
		return beaconMapLoader.getMap();
	}
	
	public Beacon_Quality1Table getBeaconQuality1Table()
	{
		return beaconQuality1TableLoader.getBeaconQuality1Table();
	}
	
	public synchronized GpsRef getWifiGpsRef()
	{
		return wifiGpsRef;
	}
	
	public synchronized GpsRef getBeaconGpsRef()
	{
		return beaconGpsRef;
	}
}
