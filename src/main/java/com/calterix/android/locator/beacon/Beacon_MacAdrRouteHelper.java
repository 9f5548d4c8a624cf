package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.DatabaseHelper;
import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.base.MacAddress;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Indexes reference routes by each beacon MAC their measure contains, and caches the ref points
 * created per route uid.
 */
public class Beacon_MacAdrRouteHelper 
{
	private TreeMap<MacAddress, ArrayList<Beacon_ReferenceRoute>> calibRoutesByMacAdr = null;
	private TreeMap<UUID, Beacon_ReferenceRoute> usedRoutesInRefPoints = new TreeMap<UUID, Beacon_ReferenceRoute>();
	private TreeMap<UUID, ArrayList<Beacon_RefPoint>> refPointsByRoute;
	
	/**
	 * Drops only the MAC index. The scan methods read calibRoutesByMacAdr without a null check, so
	 * create must run again before they are used.
	 */
	public void invalidate()
	{
		this.calibRoutesByMacAdr = null;
	}
	
	private void reset() 
	{
		if(calibRoutesByMacAdr == null)
		{
			calibRoutesByMacAdr = new TreeMap<MacAddress, ArrayList<Beacon_ReferenceRoute>>();
		}
		else
		{
			calibRoutesByMacAdr.clear();
		}
		
		if(usedRoutesInRefPoints == null)
		{
			usedRoutesInRefPoints = new TreeMap<UUID, Beacon_ReferenceRoute>();
		}
		else
		{
			usedRoutesInRefPoints.clear();
		}
		
		if(refPointsByRoute == null)
		{
			refPointsByRoute = new TreeMap<UUID, ArrayList<Beacon_RefPoint>>();
		}
		else
		{
			refPointsByRoute.clear();
		}
	}
	
	/**
	 * Rebuilds all maps, so every route's ref points must be loaded again afterwards. Routes with
	 * a null measure are skipped. A null array leaves the maps empty and does not touch the
	 * database.
	 */
	public void create(Beacon_ReferenceRoute[] routes)
	{
		this.reset();
		
		int measCountNull = 0;
		
		if(routes != null)
		{
			for(Beacon_ReferenceRoute route : routes)
			{
				Beacon_MeasureRef measure = route.getMeasure();
				if(measure != null)
				{
					MacAddress[] macAdrList = measure.getContainingBeacons();
					
					// Route mit jeder Machadress verknüpfen.
					for(MacAddress macAdr : macAdrList)
					{
						ArrayList<Beacon_ReferenceRoute> list = calibRoutesByMacAdr.get(macAdr);
						if(list == null)
						{
							list = new ArrayList<Beacon_ReferenceRoute>();
							calibRoutesByMacAdr.put(macAdr, list); 
						}
						
						// Route zur Liste hinzufügen.
						list.add(route);
					}					
				}
				else
				{
					measCountNull++;
				}
			}
			
			// Errors from the database update are ignored so the index built above still stands;
			// the update runs only for a location ID above 0.
			try
			{
				DatabaseHelper db = GlobalDataLocator.getInstance().getDB();
				int locationID = GlobalDataLocator.getInstance().getActiveLocationID();
				if(locationID > 0)
				{
					db.fillLocation(locationID, this.getAllMacAdresses());
				}
			}
			catch(Exception ex)
			{
				
			}
		}
	}
	
	/**
	 * Loads the routes with needed calibrations of the strongest known beacon into the cache.
	 * @param scan
	 * @return
	 */
	public boolean loadNeededRoutesForScan(Beacon_Scan scan)
	{
		int alreadyLoaded = 0;
		int needLoad = 0;
		int maxRouteLoad = 100;
		
		
		ArrayList<BeaconInfo> beaconInfosSortedByRSSI = scan.getSortedBeaconInfosByRSSIMaxFirst();
		if(beaconInfosSortedByRSSI != null)
		{
			for(BeaconInfo bi : beaconInfosSortedByRSSI)
			{
				MacAddress macAdr = bi.getMacAddress();
				
				if(calibRoutesByMacAdr.containsKey(macAdr))
				{
					ArrayList<Beacon_ReferenceRoute> calibList = calibRoutesByMacAdr.get(macAdr);
					// Kalibrierungen der Routen in den Cache laden.
					// Prüfe ob die beiden Routen Kalibrierungen schon im Cache sind.
					for(Beacon_ReferenceRoute route : calibList)
					{
						if (usedRoutesInRefPoints.containsKey(route.uid)) { // Route bereits im Cache
							alreadyLoaded++;
						}
						else { // Andernfalls Route dem Cache hinzufügen
							needLoad++;
							this.addRefPointsOfRoute(route);
							this.usedRoutesInRefPoints.put(route.uid, route);
							if(maxRouteLoad < 1)
							{
								// only so much routes to load at once
								return true;
							}
						}						
					}
					return true;
				}
			}
			return false;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Recreates the RefPoints of all routes already in use.
	 * @return
	 */
	public boolean loadAllRoutes()
	{		
		for(Beacon_ReferenceRoute route : this.usedRoutesInRefPoints.values())
		{
			addRefPointsOfRoute(route);
		}		
		return true;
	}
	
	/**
	 * Create the RefPoints of the route and saves them in RAM
	 * @param route
	 */
	public void addRefPointsOfRoute(Beacon_ReferenceRoute route)
	{
		// Ref points are created fresh on each call; any cached list for the same uid is replaced.
		ArrayList<Beacon_RefPoint> refPointsOfRoute = route.createRefPoints();
		this.refPointsByRoute.put(route.uid, refPointsOfRoute);
	}
	
	/**
	 * Returns a filled list of Beacon_RefPoints
	 * @param scan
	 * @return
	 */
	public ArrayList<Beacon_RefPoint> getRefPointsOfNeededRoutesForScan(Beacon_Scan scan)
	{
		ArrayList<Beacon_RefPoint> result = new ArrayList<Beacon_RefPoint>(); 
		ArrayList<BeaconInfo> beaconInfosSortedByRSSI = scan.getSortedBeaconInfosByRSSIMaxFirst();
		if(beaconInfosSortedByRSSI != null)
		{
			Set<UUID> usedRoutes = new TreeSet<UUID>();
			
			// Röhren sammeln, in diesen sind die relevanten Punkte
			for(BeaconInfo bi : beaconInfosSortedByRSSI)
			{
				MacAddress macAdr = bi.getMacAddress();
				if(calibRoutesByMacAdr.containsKey(macAdr))
				{
					ArrayList<Beacon_ReferenceRoute> calibList = calibRoutesByMacAdr.get(macAdr);
					// Prüfe ob die beiden Routen Kalibrierungen schon gesehen wurden
					for(Beacon_ReferenceRoute route : calibList)
					{
						UUID routeUid = route.uid;
						if(!usedRoutes.contains(routeUid))
						{
							usedRoutes.add(routeUid);
						}
					}
				}
			}
			
			// Relevante Punkte in Ergebnis Array einfügen.
			for(UUID route : usedRoutes)
			{
				ArrayList<Beacon_RefPoint> list = refPointsByRoute.get(route);
				if(list != null)
				{
					result.addAll(list);
				}
			}
			
			return result;
		}
		else
		{
			return result;
		}
	}
	
	/**
	 * Returns a list of known MAC-Addresses
	 * @return
	 */
	public Set<MacAddress> getAllMacAdresses()
	{
		// The key set is a live view of the map, so the next create changes what holders of this
		// set see.
		if(this.calibRoutesByMacAdr == null) calibRoutesByMacAdr = new TreeMap<MacAddress, ArrayList<Beacon_ReferenceRoute>>();
		return calibRoutesByMacAdr.keySet();
	}
}
