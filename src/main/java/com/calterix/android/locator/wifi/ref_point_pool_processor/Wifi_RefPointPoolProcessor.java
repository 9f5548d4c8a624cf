package com.calterix.android.locator.wifi.ref_point_pool_processor;

import com.calterix.android.locator.wifi.Wifi_RefPoint;
import com.calterix.android.locator.wifi.Wifi_ReferenceRouteMap;
import com.calterix.android.locator.wifi.Wifi_Scan;

import java.util.ArrayList;

/**
 * Gathers the ref points the position finder compares a scan with: those of the routes that the
 * scan's access points are measured on. No map gives no ref points.
 */
public class Wifi_RefPointPoolProcessor
{
	public Wifi_RefPointPoolProcessor()
	{
	}
	
	public ArrayList<Wifi_RefPoint> createRefPoints(Wifi_ReferenceRouteMap map, Wifi_Scan scan)
	{
		if (map==null || map.getMacAdrRouteHelper()==null) return new ArrayList<Wifi_RefPoint>();
		return map.getMacAdrRouteHelper().getRefPointsOfNeededRoutesForScan(scan);
	}
	
	public String[] dumpSettings()
	{
		return new String[0];
	}
}
