/*
 * Lazily created singleton whose two holders are final, so callers may keep them; each holder
 * synchronizes on itself, letting calc threads set scans while the service reads the latest one.
 */
package com.calterix.android.locator.base;

import com.calterix.android.locator.beacon.Beacon_Scan;
import com.calterix.android.locator.wifi.Wifi_Scan;

/**
 * Singleton keeping the last scans of the calc threads for the debug replies of the service.
 */
public class DebugHolder
{
	private static DebugHolder instance=null;
	
	private final WifiScanHolder wifiScan=new WifiScanHolder();
	private final BeaconScanHolder beaconScan=new BeaconScanHolder();
	
	/**
	 * Synchronized, so two threads cannot create two instances.
	 */
	public static synchronized DebugHolder getInstance()
	{
		if (instance==null) instance=new DebugHolder();
		return instance;
	}
	
	private DebugHolder()
	{
	}
	
	public WifiScanHolder getWifiScan()
	{
		return wifiScan;
	}
	
	public BeaconScanHolder getBeaconScan()
	{
		return beaconScan;
	}
	
	public static class WifiScanHolder
	{
		private Wifi_Scan afterAP=null;
		
		public synchronized void setScans(Wifi_Scan original, Wifi_Scan afterApProcessing)
		{
			this.afterAP=afterApProcessing;
		}
		
		public synchronized Wifi_Scan getScanAfterAP()
		{
			return afterAP;
		}
	}
	
	public static class BeaconScanHolder
	{
		private Beacon_Scan scan=null;
		
		/**
		 * Each call replaces the previous scan; getScan returns null until the first call.
		 */
		public synchronized void setScan(Beacon_Scan scan)
		{
			this.scan=scan;
		}
		
		public synchronized Beacon_Scan getScan()
		{
			return scan;
		}
	}
}
