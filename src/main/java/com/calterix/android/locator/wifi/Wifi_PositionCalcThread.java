/*
 * Runs the Wi-Fi position calculation on a background thread that checks the current scan provider
 * every 200 ms. When the provider's tact ID changes, the new scan goes through AP processing,
 * reference point creation, position finding and post-processing. A found position is stamped with
 * the map's location ID and stored in Wifi_PositionProvider. The same processor objects are reused
 * for every scan. applyScanResult and dumpSettings are synchronized on the singleton, so a
 * settings dump never runs during a calculation.
 */
package com.calterix.android.locator.wifi;

import android.util.Log;

import com.calterix.android.locator.base.DebugHolder;
import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;
import com.calterix.android.locator.level.LevelQualityWatcher;
import com.calterix.android.locator.wifi.ap_processor.Wifi_ApProcessor;
import com.calterix.android.locator.wifi.position_finder.Wifi_PositionFinder;
import com.calterix.android.locator.wifi.position_post_processor.Wifi_PositionPostProcessor;
import com.calterix.android.locator.wifi.ref_point_pool_processor.Wifi_RefPointPoolProcessor;

import java.util.ArrayList;

public class Wifi_PositionCalcThread implements Runnable
{
	private static Wifi_PositionCalcThread instance=null;
	
	/**
	 * Creates the single instance on the first call.
	 */
	public static Wifi_PositionCalcThread getInstance()
	{
		if (instance==null) instance=new Wifi_PositionCalcThread();
		return instance;
	}
	
	protected Wifi_PositionCalcThread()
	{
		
	}
	
	private volatile Thread threadWifiPos;
	/**
	 * Counts every applyScanResult call, including calls with a null scan, because it is
	 * incremented before the null check.
	 */
	private int applyScanResultCount=0;
	private volatile boolean doRun=false;
	
	private final Wifi_ApProcessor apProcessor=new Wifi_ApProcessor();
	private final Wifi_RefPointPoolProcessor refPointPoolProcessor=new Wifi_RefPointPoolProcessor(); 
	private final Wifi_PositionFinder positionFinder=new Wifi_PositionFinder();
	private final Wifi_PositionPostProcessor wifiPositionPostProcessor=new Wifi_PositionPostProcessor();
	private final Wifi_PositionProvider theWifiPositionProvider=Wifi_PositionProvider.getInstance();

	

	/**
	 * Joins the three processors' settings in a fixed order with one running index; for example,
	 * 3, 2 and 4 entries fill indices 0-2, 3-4 and 5-8.
	 */
	public synchronized String[] dumpSettings()
	{
		String[] posFindSettings=this.positionFinder.dumpSettings();
		String[] refPointPoolSettings=this.refPointPoolProcessor.dumpSettings();
		String[] postProcSettings=this.wifiPositionPostProcessor.dumpSettings();
		
		String[] result=new String[posFindSettings.length+refPointPoolSettings.length+postProcSettings.length];
		int ind=0;

		for (int i=0;i<posFindSettings.length ; i++)
		{
			result[ind]=posFindSettings[i];
			ind++;
		}
		
		for (int i=0;i<refPointPoolSettings.length ; i++)
		{
			result[ind]=refPointPoolSettings[i];
			ind++;
		}

		for (int i=0;i<postProcSettings.length ; i++)
		{
			result[ind]=postProcSettings[i];
			ind++;
		}		
		return result;
	}
	
	/**
	 * Returns false only for a null scan; otherwise it returns true whether or not a position was
	 * found.
	 */
	protected synchronized boolean applyScanResult(Wifi_ScanResult scan)
	{
		applyScanResultCount++;
		if (scan==null) return false;
		
		
		//calc position
		{
			Wifi_Scan scannerScanOrg=scan.getScan();
			
			Wifi_Scan scannerScan=apProcessor.doApProcessing(scannerScanOrg);
			
			Wifi_ReferenceRouteMap wifiRefRouteMap=LocationServiceBundleDataProvider.getInstance().getWifiRefRouteMap();
			// Stays 0 when no reference route map is loaded; the null map is then passed to
			// createRefPoints.
			int locationID=0;
			if (wifiRefRouteMap!=null)
			{
				
				  Wifi_MacAdrRouteHelper macHelper =
				  wifiRefRouteMap.getMacAdrRouteHelper();
				  macHelper.loadNeededRoutesForScan(scannerScan);
				 
				locationID=wifiRefRouteMap.getLocationID();
			}
			
			
			Wifi_Scan workingMeasure=scannerScan;



			
			
			DebugHolder.getInstance().getWifiScan().setScans(scannerScanOrg, workingMeasure);
			
			
			
			ArrayList<Wifi_RefPoint> refPoints=refPointPoolProcessor.createRefPoints(wifiRefRouteMap,workingMeasure);

			
			ArrayList<Wifi_Position> possiblePositions=positionFinder.getPossiblePositions(refPoints,workingMeasure);

			
			Wifi_Position foundPosition=wifiPositionPostProcessor.doPostProcessing(possiblePositions);
			
			
			
			// The provider keeps this same object, so the level quality set after it is published
			// is visible through the provider as well.
			if (foundPosition!=null)
			{
				foundPosition.setLocationID(locationID);
				theWifiPositionProvider.setWifiPosition(foundPosition);
				double levelQuality=LevelQualityWatcher.getInstance().setActLevel(foundPosition.getDisplayLevel(), 0);
				foundPosition.setLevelQuality((float)levelQuality);
			}
		}
		
		
		
		return true;
	}
	
	
	public synchronized void start()
	{
		// Each call replaces threadWifiPos; doRun is set before start so the new thread's first
		// loop check sees true.
		threadWifiPos=new Thread(this);
		if (GlobalDataLocator.getInstance().isDebug()) 
		{
			threadWifiPos.setName("WifiCalcPosition");
		}
		doRun=true;
		threadWifiPos.start();
	}
	
	public synchronized void stop()
	{
		// Only clears the flag; the loop ends after its current iteration, which includes a sleep
		// of up to 200 ms.
		doRun=false;
	}
	
	public void run()
	{
		// Starts at 0, so a provider tact ID of 0 counts as already seen and triggers no
		// calculation.
		long lastScannerTactID=0;
		Wifi_ActScanResultProvider theWifiActScanResultProvider=Wifi_ActScanResultProvider.getInstance();
		try
		{
			// A thread replaced by a later start ends, even though that start set the flag again.
			while (doRun && threadWifiPos==Thread.currentThread()) 
			{
				try
				{
					int scannerTactID=theWifiActScanResultProvider.getActTactID();
					if (scannerTactID!=lastScannerTactID)
					{
						
						// The scan is fetched after its ID was read, so the scan's own tactId is
						// stored when a scan is present, in case a newer one arrived in between.
						Wifi_ScanResult scan = theWifiActScanResultProvider.getActScanResult();
						this.applyScanResult(scan);
						// A null scan (after a source switch) is taken as seen.
						lastScannerTactID=(scan!=null)?scan.tactId:scannerTactID;
						Thread.sleep(200);
					}
					else
					{
						Thread.sleep(200);
					}
				}
				catch (Exception err)
				{
					err.getMessage();
					try
					{
						Log.d("FEHLER", err.getMessage());
					}
					catch (Exception err_1) 
					{
						
					}
				}

			}
		}
		catch (Exception err)
		{
			Log.d("FEHLER", err.getMessage());
		}
	} 

}
