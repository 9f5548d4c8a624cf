package com.calterix.android.meplan.events;

/**
 * Tabs of the event groups: by CATEGORY, by DATE or by LOCATION.
 */
public enum EventGroupKind {
	Category,
	Day,
	Location
}
