/*
 * Static helpers that read string properties of a GeoItem and branch on its KIND property,
 * compared case-insensitively against KindConsts values. toNavigationItem and showDetails both
 * switch on KIND: the first picks which positioned item to navigate to, the second closes the
 * search and opens the matching details screen, falling back to the map. The text helpers turn
 * missing properties into empty strings or fallbacks so callers can build labels and sort keys.
 */
package com.calterix.android.meplan.data;

import android.content.Context;
import android.util.Log;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.categories.CategoryCollectionFragment;
import com.calterix.android.meplan.categories.CategorySource;
import com.calterix.android.meplan.conferences.SessionEventDetailsFragment;
import com.calterix.android.meplan.events.EventDetailsFragment;
import com.calterix.android.meplan.events.EventTools;
import com.calterix.android.meplan.exhibitors.ExhibitorDetailsFragment;
import com.calterix.android.meplan.exhibitors.ExhibitorTools;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.guidedtours.GuidedTourDetailsFragment;
import com.calterix.android.meplan.map.MapTools;
import com.calterix.android.meplan.more.HTMLFragment;
import com.calterix.android.meplan.news.NewsDetailsFragment;
import com.calterix.android.meplan.pois.POIDetailsFragment;
import com.calterix.android.meplan.publictransport.PublicTransportCollectionFragment;

public class GeoItemTools {

	/**
	 * Exhibitors are replaced by their first stand, and events and sessions by their event
	 * position; any other kind is returned unchanged, so the final cast throws ClassCastException
	 * unless the item is a GeoPosItem.
	 */
	public static GeoPosItem toNavigationItem(GeoItem item)
	{
		// 	navigate to exhibitor, event? / session?
		String kind = item.getProperty("KIND"); 
		if(kind.equalsIgnoreCase(KindConsts.Exhibitor))
		{
			item = ExhibitorTools.getFirstStand(item);
		} else if(kind.equalsIgnoreCase(KindConsts.Event))
		{
			item = EventTools.getEventPosition(item); 
		} else if(kind.equalsIgnoreCase(KindConsts.Session))
		{
			item = EventTools.getEventPosition(item);
		}
		return (GeoPosItem)item;
	}
	public static String getName(Context context, GeoItem item)
	{
		return item.getProperty("NAME");
	}
	
	/**
	 * Example: a positioned item on level 2 with LOCATION "Hall A" gives "Ebene 2, Hall A", an
	 * unpositioned one gives "Hall A", and a positioned one without LOCATION gives "Ebene 2".
	 */
	public static String getLocationText(Context context, GeoItem item)
	{
		String location = item.getProperty("LOCATION");
		if(location == null) location = "";
		// The comma goes only after the level, which only positioned items have.
		if(location.length() != 0 && item instanceof GeoPosItem) location = ", " + location;
		 
		String level = "";
		if(item instanceof GeoPosItem)
		{
			GeoPosItem poiItem = (GeoPosItem)item;
			level = poiItem.getPos().getLevel()+"";
			if(level.length() != 0)
			{
				level = "Ebene " + level;
			}
			
		}
		 
		
		return level + location;
	}
	
	
	/**
	 * Sort key is SORTNAME, falling back to NAME when SORTNAME is missing or empty.
	 */
	public static String getSortName(GeoItem item)
	{
		String name = item.getProperty("SORTNAME");
		if(name == null || name.length()==0)
		{
			name = item.getProperty("NAME");
		}
		
		return name;
	}
	
	/**
	 * An item counts as a POI here whenever its NAME is non-empty, whatever its KIND.
	 */
	public static boolean isPOIItem(GeoItem item)
	{
		String name = item.getProperty("NAME");
		if(name.length() != 0)
		{
			return true;
		}
		
		return false;
	}
	
	public static String getLogoOverview(GeoItem item)
	{
		String result = item.getProperty("LOGO_OVERVIEW");
		// Missing logo becomes "", so callers can test length instead of null.
		if(result == null) result = "";
		
		return result;
	}
	
	public static String getPicture(GeoItem item)
	{
		String result = item.getProperty("PICTURE");
		if(result == null) result = "";
		
		return result;
	}
	
	
	public static boolean hasDetails(GeoItem item) {
		return true; //for all currently used items
	}
	/**
	 * Guided tours get no context menu; every other kind does.
	 */
	public static boolean supportsContextMenu(GeoItem item)
	{
		String kind = item.getProperty("KIND");
		if(kind.equalsIgnoreCase(KindConsts.GuidedTour)) return false;
		
		return true; //for all currently used items
	}
	
	/**
	 * Logs all properties, then does nothing when KIND is missing; otherwise each known kind opens
	 * its own screen and any other kind is shown on the map.
	 */
	public static void showDetails(GeoItem item){
		
		String kind = item.getProperty("KIND");	
		Log.i("meplan", item.getProperties().toString());
		if(kind != null )
		{
			
			// The search is closed before a new screen is pushed over it.
			MainActivity.getInstance().closeSearch();
			
			 //show details
			if(kind.equalsIgnoreCase(KindConsts.Exhibitor))
			{
				ExhibitorDetailsFragment.show((GeoPosItem)item);
				
			}																			// MEPLAN_EVENT					
			else if(kind.equalsIgnoreCase(KindConsts.Event))
			{
				EventDetailsFragment.show((GeoPosItem)item);
				
			}																			// MEPLAN_NEWS					
			else if(kind.equalsIgnoreCase(KindConsts.News))
			{
				NewsDetailsFragment.show((GeoPosItem)item);
				
			}	  																		// MEPLAN_CATEGORYINDEX1(2)			
			else if(kind.equalsIgnoreCase(KindConsts.Categories1))
			{
				CategoryCollectionFragment.show((GeoPosItem)item, CategorySource.Categories1);
			}																			
			else if(kind.equalsIgnoreCase(KindConsts.Categories2))
			{
				CategoryCollectionFragment.show((GeoPosItem)item, CategorySource.Categories2);
			}
			
			else if(kind.equalsIgnoreCase(KindConsts.GuidedTour))
			{
				GuidedTourDetailsFragment.show((GeoPosItem)item);
			}
			else if(kind.equalsIgnoreCase(KindConsts.Session))
			{
				SessionEventDetailsFragment.show((GeoPosItem)item);
			}
			else if(kind.equalsIgnoreCase(KindConsts.VisitorInfo))
			{ 
				// Visitor info opens a generic HTML page built from NAME and CONTENT, with
				// GOOGLEANALYTICS passed on as the tracking id.
				String title = item.getProperty("NAME");
				String htmlData = item.getProperty("CONTENT");
				
				String analyticsID = item.getProperty("GOOGLEANALYTICS");
				HTMLFragment html = new HTMLFragment(title, htmlData, analyticsID);
				FragmentTools.pushChild(html);
			}
			else if(kind.equalsIgnoreCase(KindConsts.RailwayStation))
			{ 
				// Railway stations open the general public transport list; the item's own data is
				// not used.
				PublicTransportCollectionFragment fragment = new PublicTransportCollectionFragment(LCIDString.getString("DRAWER.PUBLICTRANSPORT"));
				FragmentTools.pushChild(fragment);
			}
			else if(kind.equalsIgnoreCase(KindConsts.POI))
			{ 
				// A POI with a DESCRIPTION gets a details screen; one without is only shown on the
				// map.
				if(item.hasProperty("DESCRIPTION"))
				{
					POIDetailsFragment.show((GeoPosItem)item);
					
				} else 
				{	//a pure poi item
					MapTools.showOnMap(MainActivity.getInstance(), (GeoPosItem)item);
				}
			}
			else
			{
				MapTools.showOnMap(MainActivity.getInstance(), (GeoPosItem)item);
			}
			
			
		}
	}
	
}
