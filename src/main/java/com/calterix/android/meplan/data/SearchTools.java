/*
 * Case-insensitive word search over GeoItem properties. The filter is split on spaces, every
 * non-empty word must occur in a property, and an item matches when any one listed property
 * contains all words. The accented é is folded to e on both sides, so "cafe" finds "Café".
 */
package com.calterix.android.meplan.data;

import com.calterix.android.geoitems.GeoItem;

public class SearchTools {
	/**
	 * Only the property is lowercased here; the filter must arrive in lower case, as both public
	 * callers ensure.
	 */
	protected static boolean includesSingleFilter(String property, String filter)
	{
		if(property == null)
		{
			return false;
		} else
		{
			filter = filter.replace('é', 'e');
			property = property.toLowerCase();
			property = property.replace('é', 'e');
			return property.contains(filter);
		}
	}
	
	/**
	 * Example: "hall  cafe" splits into "hall", "", "cafe"; the empty entry from the double space
	 * is skipped and both words must be present.
	 */
	protected static boolean includesSingleFilter(String property, String filter[])
	{
		if(property == null)
		{
			return false;
			
		} else
		{	
			//all filter entries must be found in property string otherwise no match
			for(String f: filter)
			{	//empty strings are ignored 
				if( f.length() == 0)
				{
					continue;
				}
				
				if(!includesSingleFilter(property, f))
				{
					return false;
				}
			}
			
			return true;
		}
	}
	
	//must match any of the properties*filter
	public static boolean fullfillsFilter(GeoItem item, String filter, String properties[])
	{
		// An empty filter matches every item.
		if(filter.length()==0)
		{
			return true;
			
		} else
		{
			filter = filter.toLowerCase();
			String filterArray[] = filter.split(" ");
			
			//must match one of the properties
			for(String p : properties)
			{
				String propertyContent = item.getProperty(p);
				if(SearchTools.includesSingleFilter(propertyContent, filterArray))
				{
					return true;
				}
			}
			
			return false;
		}
	}

	/**
	 * Adds property=propertyValue when the filter is empty, or when the key property contains
	 * every filter word.
	 */
	public static void addMarker(GeoItem item, String filter, String key, String property, String propertyValue) {
		if(filter.length()==0)
		{
			item.addProperty(property, propertyValue);
			
		} else
		{
			filter = filter.toLowerCase();
			String filterArray[] = filter.split(" ");
			String propertyContent = item.getProperty(key);
			if(SearchTools.includesSingleFilter(propertyContent, filterArray))
			{
				item.addProperty(property, propertyValue);
			}
		}
		 
		
	}
}
