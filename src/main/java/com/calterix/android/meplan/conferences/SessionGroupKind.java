package com.calterix.android.meplan.conferences;

/**
 * Tabs of the session list.
 */
public enum SessionGroupKind {
	Session,
	Event,
	Day,
	Location
}
