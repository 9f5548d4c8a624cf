package com.calterix.android.locator.beacon.ref_point_pool_processor;

import com.calterix.android.locator.beacon.Beacon_RefPoint;
import com.calterix.android.locator.beacon.Beacon_ReferenceRouteMap;
import com.calterix.android.locator.beacon.Beacon_Scan;

import java.util.ArrayList;

/**
 * Gathers the ref points the position finder compares a scan with: those of the routes that the
 * scan's beacons are measured on. No map gives no ref points.
 */
public class Beacon_RefPointPoolProcessor
{
	public Beacon_RefPointPoolProcessor()
	{
	}
	
	public ArrayList<Beacon_RefPoint> createRefPoints(Beacon_ReferenceRouteMap map, Beacon_Scan scan)
	{
		if (map==null || map.getMacAdrRouteHelper()==null) return new ArrayList<Beacon_RefPoint>();
		return map.getMacAdrRouteHelper().getRefPointsOfNeededRoutesForScan(scan);
	}
}
