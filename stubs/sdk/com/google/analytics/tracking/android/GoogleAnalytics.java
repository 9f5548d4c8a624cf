// Stand-in for Google Analytics v3 (not served by any registry here): only the members the app calls.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;

/**
 * One tracker per tracking id; while the app has opted out, trackers drop their hits.
 */
public class GoogleAnalytics
{
	private static GoogleAnalytics instance;

	private final HashMap<String, Tracker> trackers = new HashMap<String, Tracker>();
	private boolean appOptOut;

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public synchronized Tracker getTracker(String trackingId)
	{
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null)
		{
			tracker = new Tracker(this, trackingId);
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	public void setAppOptOut(boolean optOut)
	{
		appOptOut = optOut;
	}

	public boolean getAppOptOut()
	{
		return appOptOut;
	}
}
