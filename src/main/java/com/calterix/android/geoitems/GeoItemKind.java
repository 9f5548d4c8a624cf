package com.calterix.android.geoitems;

/**
 * The layers a GeoItemProvider can load by kind: POIs (level of detail 15) and Buildings (12).
 */
public enum GeoItemKind {
	POIs,
	Buildings
}
