package com.calterix.android.meplan.data;

/**
 * Where the user's position comes from: not chosen yet, the locator, a point picked on the map,
 * a POI or a favourite.
 */
public enum PosSource
{
	Undef,
	Auto,
	Map,
	POI,
	Favorite;
}
