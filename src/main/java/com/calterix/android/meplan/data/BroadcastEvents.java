/*
 * Defines the action names for the app's own broadcasts and sends them. Each name is the package
 * name followed by the action's name. fireEvent builds an Intent that carries only the action,
 * with no extras or target component, and sends it through the given Context. Any receiver
 * registered for that action string then gets it.
 */
package com.calterix.android.meplan.data;

import android.content.Context;
import android.content.Intent;

@SuppressWarnings("javadoc")
public class BroadcastEvents {
	
	public static final String ACTION_EXHIBITORS_FILTER_CALLED = "com.calterix.android.meplan.data.ACTION_EXHIBITORS_FILTER_CALLED";
	public static final String ACTION_LOCATIONPROVIDER_KIND_CHANGED = "com.calterix.android.meplan.data.ACTION_LOCATIONPROVIDER_KIND_CHANGED";
	public static final String ACTION_LOCATIONPROVIDER_LOCATION_CHANGED = "com.calterix.android.meplan.data.ACTION_LOCATIONPROVIDER_LOCATION_CHANGED";
	public static final String ACTION_SHOW_POS_IN_MAP = "com.calterix.android.meplan.data.ACTION_SHOW_POS_IN_MAP";
	public static final String ACTION_FAVORITES_CHANGED = "com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED";
	public static final String ACTION_DELETE_NOTE_PICTURE = "com.calterix.android.meplan.data.ACTION_DELETE_NOTE_PICTURE";
	public static final String ACTION_CLOSE_MODAL = "com.calterix.android.meplan.data.ACTION_CLOSE_MODAL";
	public static final String ACTION_DATA_LOADED = "com.calterix.android.meplan.data.ACTION_DATA_LOADED";
	
	/**
	 * Needs a non-null Context, and event should be one of the ACTION constants above so that
	 * registered receivers match it.
	 */
	public static void fireEvent(Context context, String event) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(event);
		context.sendBroadcast(broadcastIntent);
	}
}
