/*
 * Every 200 ms, checks the fix counter of Gps_ActScanResultProvider. When it has changed, converts
 * the fix to a Mercator position carrying its bearing and accuracy, and hands that to
 * Gps_PositionProvider. start creates a new thread; stop only clears the flag, so the loop ends
 * after its current pass.
 */
package com.calterix.android.locator.gps;

import android.location.Location;
import android.util.Log;

import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.math.CartesianPos;
import com.calterix.android.locator.math.MapTileSystem;

/**
 * Polls Gps_ActScanResultProvider on its own thread and turns each new fix into a position
 * published to Gps_PositionProvider.
 */
public class Gps_PositionCalcThread implements Runnable
{
	private static Gps_PositionCalcThread instance=null;
	
	public static synchronized Gps_PositionCalcThread getInstance()
	{
		if (instance==null) instance=new Gps_PositionCalcThread();
		return instance;
	}
	
	protected Gps_PositionCalcThread()
	{
	}
	
	private volatile Thread threadGpsPos;
	private volatile boolean doRun=false;
	
	public synchronized void start()
	{
		threadGpsPos=new Thread(this);
		if (GlobalDataLocator.getInstance().isDebug()) 
		{
			threadGpsPos.setName("GpsCalcPosition");
		}
		doRun=true;
		threadGpsPos.start();
	}
	
	public synchronized void stop()
	{
		doRun=false;
	}
	
	public void run()
	{
		int lastScannerTactID=0;
		Gps_ActScanResultProvider theGpsActScanResultProvider=Gps_ActScanResultProvider.getInstance();
		// A thread replaced by a later start ends, even though that start set the flag again.
		while (doRun && threadGpsPos==Thread.currentThread()) 
		{
			try
			{
				Location fix=null;
				int scannerTactID;
				// Counter and fix are read under the provider's own lock so both come from the
				// same update. After a reset the fix is null, and nothing is published.
				synchronized (theGpsActScanResultProvider)
				{
					scannerTactID=theGpsActScanResultProvider.getActTactID();
					if (scannerTactID!=lastScannerTactID) fix=theGpsActScanResultProvider.getActLocation();
				}
				lastScannerTactID=scannerTactID;
				if (fix!=null)
				{
					CartesianPos posXy=MapTileSystem.latLongToCartesianPos(fix.getLatitude(), fix.getLongitude());
					Gps_PositionProvider.getInstance().setGpsPosition(
							new Gps_Position(posXy.x, posXy.y, fix.getBearing(), fix.getAccuracy()));
				}
				Thread.sleep(200);
			}
			catch (Exception err)
			{
				// Any error, including an interrupted sleep, is logged and the loop continues.
				Log.d("FEHLER", String.valueOf(err.getMessage()));
			}
		}
	}
}
