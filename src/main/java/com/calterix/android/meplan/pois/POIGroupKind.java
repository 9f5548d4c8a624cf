package com.calterix.android.meplan.pois;

/**
 * Tabs of the POI list: by CATEGORY, by hall (LOCATION) or by name.
 */
public enum POIGroupKind {
	Category,
	Hall,
	AZ
}
