/*
 * Listens to the platform GPS provider and keeps the newest fix, a fix counter and a time-keyed
 * record of recent fixes. startGpsScan and stopGpsScan register and unregister this listener, and
 * the two switch methods clear the state and choose the source. All state is guarded by the
 * instance's monitor, which Gps_PositionCalcThread also takes to read the counter and the fix as
 * one pair.
 */
package com.calterix.android.locator.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.calterix.android.locator.base.AppContextHolder;
import com.calterix.android.locator.walksimu.Gps_WalkItem;
import com.calterix.android.locator.walksimu.SimuWalk;

import java.util.Date;
import java.util.TreeMap;

/**
 * Singleton holding the latest GPS fix. Fixes come from the GPS provider of
 * android.location.LocationManager while the source is SCAN_SOURCE_GPS; the last 100 are
 * recorded. Once a watchdog trigger has run out, the next fix switches GPS off until the next
 * trigger.
 */
public class Gps_ActScanResultProvider implements LocationListener
{
	public static final int SCAN_SOURCE_GPS = 1;
	public static final int SCAN_SOURCE_SIMULATION = 2;
	
	private static final int MAX_RECORDER_COUNT = 100;
	
	private static Gps_ActScanResultProvider instance;
	
	private int tactID = 0;
	private int activeScanSource = SCAN_SOURCE_GPS;
	private Location actLocation = null;
	/**
	 * True only after requestLocationUpdates succeeded. Because of that, stopGpsScan fetches the
	 * LocationManager only when one was found before.
	 */
	private boolean listening = false;
	/**
	 * Wall-clock ms after which the next fix stops GPS; 0 means no watchdog was ever triggered,
	 * and GPS then stays on.
	 */
	private long watchDogEnd = 0;
	private final TreeMap<Long, Location> recorder = new TreeMap<Long, Location>();
	
	private Gps_ActScanResultProvider()
	{
	}
	
	public static synchronized Gps_ActScanResultProvider getInstance()
	{
		if (instance == null) instance = new Gps_ActScanResultProvider();
		return instance;
	}
	
	private void reset()
	{
		tactID = 0;
		actLocation = null;
	}
	
	public synchronized void startGpsScan()
	{
		if (listening) return;
		Context appContext = AppContextHolder.getInstance().getAppContext();
		LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null && lm.getProvider(LocationManager.GPS_PROVIDER) != null)
		{
			try
			{
				// At most one update per 1000 ms, with no minimum distance, delivered on the main
				// looper. A SecurityException leaves listening false, so a later call tries again.
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
				listening = true;
			}
			catch (SecurityException e)
			{
				// no location permission: no GPS
			}
		}
	}
	
	public synchronized void stopGpsScan()
	{
		if (!listening) return;
		LocationManager lm = (LocationManager) AppContextHolder.getInstance().getAppContext().getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(this);
		listening = false;
	}
	
	public synchronized void switchToGpsSignalScan()
	{
		reset();
		activeScanSource = SCAN_SOURCE_GPS;
		startGpsScan();
	}
	
	public synchronized void switchToServerScan()
	{
		reset();
		activeScanSource = SCAN_SOURCE_SIMULATION;
		stopGpsScan();
	}
	
	/** Keeps GPS on for the given seconds, switching it on again if it went off. */
	public synchronized void triggerScanWatchDog(int seconds)
	{
		// Multiplying by 1000L keeps the product a long; for example, 30 s at 1,000,000 ms gives
		// an end of 1,030,000 ms. With the simulation source only the end time is set.
		watchDogEnd = new Date().getTime() + seconds * 1000L;
		if (activeScanSource == SCAN_SOURCE_GPS) startGpsScan();
	}
	
	@Override
	public synchronized void onLocationChanged(Location location)
	{
		if (activeScanSource != SCAN_SOURCE_GPS) return;
		long now = new Date().getTime();
		tactID++;
		actLocation = location;
		// Keyed by the fix's own time, so of two fixes with equal time only the later is kept;
		// past 100 entries the oldest key is dropped.
		recorder.put(location.getTime(), location);
		if (recorder.size() > MAX_RECORDER_COUNT) recorder.remove(recorder.firstKey());
		if (watchDogEnd != 0 && now > watchDogEnd) stopGpsScan();
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
	
	@Override
	public void onProviderEnabled(String provider)
	{
	}
	
	@Override
	public void onProviderDisabled(String provider)
	{
	}
	
	public synchronized int getActTactID()
	{
		return tactID;
	}
	
	public synchronized Location getActLocation()
	{
		return actLocation;
	}
	
	/** The recorded fixes as walk items in ascending time. */
	public synchronized SimuWalk createVirtualGpsWalkFromRecorder()
	{
		SimuWalk result = new SimuWalk();
		for (Location location : recorder.values())
		{
			result.add(new Gps_WalkItem(location));
		}
		return result;
	}
}
