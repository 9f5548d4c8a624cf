/*
 * Identifies each navigation drawer entry: main sections, their favourite "My" counterparts,
 * guided tours and conferences.
 */
package com.calterix.android.meplan.drawer;

public enum DrawerItemKind
{
	Home,
	Exhibitors,
	Categories1,
	Categories2,
	Maps,
	Events,
	POIs,
	News,
	Jobs,
	PublicTransport,
	VisitorInfo,
	YouTube,
	Twitter,
	
	//favorites
	MyExhibitors,
	MyCategories1,
	MyCategories2,
	MyEvents,
	MyPOIs,
	MyNews,
	
	//additional
	GuidedTours,
	
	//conferences
	Conferences,
	MyConferences
 
}
