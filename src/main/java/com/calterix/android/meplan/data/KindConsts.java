/*
 * String values of a GeoItem's KIND property, which GeoItemTools compares to decide how an item is
 * navigated to and shown; two kinds carry app settings and localized strings.
 */
package com.calterix.android.meplan.data;

public class KindConsts { 
	public static final String AppConfig 		= "MEPLAN_APPCONFIG"; 	// contains general app settings
	public static final String Localization		= "MEPLAN_LOCALIZATION"; // contains app strings in a specific language

	/**
	 * Values must match the KIND strings in the data apart from case, since comparisons use
	 * equalsIgnoreCase.
	 */
	public static final String Building 		= "BUILDING";
	public static final String Stand   			= "MEPLAN_STAND";
	public static final String Note 			= "NOTE";
	public static final String Exhibitor 		= "MEPLAN_EXHIBITOR";
	public static final String Categories1		= "MEPLAN_CATEGORYINDEX1";
	public static final String Categories2		= "MEPLAN_CATEGORYINDEX2";
	
	public static final String Picture 			= "PICTURE";

	public static final String Event 			= "MEPLAN_EVENT";
	public static final String EventPosition	= "MEPLAN_EVENT_POS";
	public static final String News 			= "MEPLAN_NEWS";
	public static final String Advertisement 	= "MEPLAN_ADV";
	public static final String RailwayStation	= "RAILWAY_STATION";
	public static final String GuidedTour		= "MEPLAN_GUIDEDTOUR";
	
	public static final String POI= "MEPLAN_POI";
	public static final String VisitorInfo 		= "MEPLAN_VISITORINFO";
	/**
	 * The session kind is the plural "MEPLAN_SESSIONS"; matching depends on that exact text.
	 */
	public static final String Session 			= "MEPLAN_SESSIONS";
	public static final String Teaser			= "MEPLAN_TEASER";
}
