/*
 * Indexes Wifi reference routes by the access point MAC addresses their measurements contain, then
 * turns the routes that match a live scan into reference points. create must run first: it clears
 * all state, builds the MAC-to-routes index and reports the MAC set to the database for the active
 * location. loadNeededRoutesForScan and loadAllRoutes fill refPointsByRoute and record loaded
 * routes in usedRoutesInRefPoints. getRefPointsOfNeededRoutesForScan then reads those points back.
 * Points come back only for routes that have already been loaded.
 */
package com.calterix.android.locator.wifi;

import com.calterix.android.locator.base.DatabaseHelper;
import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.base.MacAddress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

/**
 * 
 * database for Wifi_ReferenceRoutes
 *
 */
public class Wifi_MacAdrRouteHelper {
	/**
	 * MAC address to every route whose measurement lists that MAC; null until create or
	 * getAllMacAdresses runs, and set back to null by invalidate.
	 */
	private TreeMap<MacAddress, ArrayList<Wifi_ReferenceRoute>> calibRoutesByMacAdr = null;
	/**
	 * Routes whose reference points are held in refPointsByRoute, keyed by route uid; this is how
	 * a route is known to be loaded.
	 */
	private TreeMap<UUID, Wifi_ReferenceRoute> usedRoutesInRefPoints = new TreeMap<UUID, Wifi_ReferenceRoute>();
	private TreeMap<UUID, ArrayList<Wifi_RefPoint>> refPointsByRoute;

	public void invalidate() {
		calibRoutesByMacAdr = null;
	}

	/**
	 * Reuses existing maps where present, so callers holding the key set from getAllMacAdresses
	 * see it emptied rather than replaced.
	 */
	private void reset() {
		if (calibRoutesByMacAdr == null)
			calibRoutesByMacAdr = new TreeMap<MacAddress, ArrayList<Wifi_ReferenceRoute>>();
		else
			calibRoutesByMacAdr.clear();
		if (usedRoutesInRefPoints == null)
			usedRoutesInRefPoints = new TreeMap<UUID, Wifi_ReferenceRoute>();
		else
			usedRoutesInRefPoints.clear();
		if (refPointsByRoute == null)
			refPointsByRoute = new TreeMap<UUID, ArrayList<Wifi_RefPoint>>();
		else
			refPointsByRoute.clear();
	}

	/**
	 * Example: route A with APs m1,m2 and route B with m2 give {m1:[A], m2:[A,B]}. Routes with no
	 * measurement are left out of the index; a null array leaves all maps empty and skips the
	 * database step.
	 */
	public void create(Wifi_ReferenceRoute[] routes) {
		reset();
		int measCountNull = 0;
		if (routes != null) {
			for (Wifi_ReferenceRoute route : routes) {
				Wifi_MeasureRef measure = route.getMeasure();
				if (measure != null) {
					MacAddress[] macAdrList = measure.getContainingAPs();
					for (MacAddress macAdr : macAdrList) {
						ArrayList<Wifi_ReferenceRoute> list = calibRoutesByMacAdr
								.get(macAdr);
						if (list == null) {
							list = new ArrayList<Wifi_ReferenceRoute>();
							calibRoutesByMacAdr.put(macAdr, list);
						}
						list.add(route);
					}
				} else {
					measCountNull++;
				}
			}
			// Any exception from the database step is swallowed, so the index stays usable even if
			// the location fill fails.
			try {
				DatabaseHelper db = GlobalDataLocator.getInstance().getDB();
				int locationID = GlobalDataLocator.getInstance()
						.getActiveLocationID();
				// Only a positive active location ID is sent to the database.
				if (locationID > 0)
					db.fillLocation(locationID, getAllMacAdresses());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * load all reference routes that are related to the given scan
	 * 
	 * @param scan
	 *            scanned mac addresses
	 * @return true if at least one reference route was found that shares at
	 *         least one mac address with the scan
	 */
	public boolean loadNeededRoutesForScan(Wifi_Scan scan) {
		// Precondition: calibRoutesByMacAdr must be non-null, as left by create or
		// getAllMacAdresses. Access points are tried strongest first, and the method returns at
		// the first one with any indexed route.
		int alreadyLoaded = 0;
		int needLoad = 0;
		int maxRouteLoad = 100;

		ArrayList<AccessPointInfo> accessPointInfosByQuality = scan
				.getSortedAccessPointInfosByQuality1MaxFirst();
		if (accessPointInfosByQuality != null) {
			AccessPointInfo api;
			MacAddress macAdr;
			Iterator<AccessPointInfo> iterator = accessPointInfosByQuality
					.iterator();
			while (iterator.hasNext()) {
				api = iterator.next();
				macAdr = api.getMacAddress();
				// only the routes of the strongest known access point are loaded
				if (calibRoutesByMacAdr.containsKey(macAdr)) {
					ArrayList<Wifi_ReferenceRoute> calibList = calibRoutesByMacAdr
							.get(macAdr);
					for (Wifi_ReferenceRoute route : calibList) {
						// Routes already loaded are skipped, so their point lists are not rebuilt.
						if (usedRoutesInRefPoints.containsKey(route.uid)) {
							// route already loaded
							alreadyLoaded++;
						} else {
							// need load
							needLoad++;
							addRefPointsOfRoute(route);

							usedRoutesInRefPoints.put(route.uid, route);

							if (maxRouteLoad < 1)
								return true;
						}
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Rebuilds points only for routes already marked as loaded, not for every indexed route; it
	 * always returns true.
	 */
	public boolean loadAllRoutes() {
		for (Wifi_ReferenceRoute route : usedRoutesInRefPoints.values()) {
			addRefPointsOfRoute(route);
		}
		return true;
	}

	public void addRefPointsOfRoute(Wifi_ReferenceRoute route) {
		ArrayList<Wifi_RefPoint> refPointsOfRoute = route.createRefPoints();
		// Replaces any earlier point list for the same uid.
		refPointsByRoute.put(route.uid, refPointsOfRoute);
	}

	/**
	 * returns List of all reference points that belong to any route that shares
	 * at least one mac address with the given scan
	 */
	public ArrayList<Wifi_RefPoint> getRefPointsOfNeededRoutesForScan(
			Wifi_Scan scan) {
		// Unlike loading, this gathers routes for every matching access point in the scan, not
		// only the strongest. The TreeSet removes duplicate uids and orders them by UUID.
		ArrayList<Wifi_RefPoint> result = new ArrayList<Wifi_RefPoint>();

		ArrayList<AccessPointInfo> accessPointInfosByQuality = scan
				.getSortedAccessPointInfosByQuality1MaxFirst();
		if (accessPointInfosByQuality != null) {
			Set<UUID> usedRoutes = new TreeSet<UUID>();
			MacAddress macAdr;
			ArrayList<Wifi_ReferenceRoute> calibList;
			Iterator<AccessPointInfo> iterator = accessPointInfosByQuality
					.iterator();
			while (iterator.hasNext()) {
				macAdr = iterator.next().getMacAddress();
				if (calibRoutesByMacAdr.containsKey(macAdr)) {
					// this scan has matching calibration routes!
					calibList = calibRoutesByMacAdr.get(macAdr);
					for (Wifi_ReferenceRoute route : calibList) {
						UUID routeUid = route.uid;
						if (!usedRoutes.contains(routeUid)) {
							usedRoutes.add(routeUid);
						}
					}
				}
			}
			ArrayList<Wifi_RefPoint> list;
			// go through all routes
			for (UUID route : usedRoutes) {
				// select all refpoints
				list = refPointsByRoute.get(route);
				// A route found in the index whose points were never loaded adds nothing.
				if (list != null) {
					result.addAll(list);
				}
			}
		}
		return result;
	}

	public Set<MacAddress> getAllMacAdresses() {
		if (calibRoutesByMacAdr == null)
			calibRoutesByMacAdr = new TreeMap<MacAddress, ArrayList<Wifi_ReferenceRoute>>();
		// Returns the map's live key set, so a later create changes what the caller sees.
		return calibRoutesByMacAdr.keySet();
	}
}
