// Stand-in for Google Analytics v3 (not served by any registry here): only the members the app calls.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the hits it is sent: each hit is the tracker's set values overlaid with the hit's own
 * parameters. Nothing is kept while the app has opted out.
 */
public class Tracker
{
	private final GoogleAnalytics analytics;
	private final HashMap<String, String> values = new HashMap<String, String>();
	private final ArrayList<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(GoogleAnalytics analytics, String trackingId)
	{
		this.analytics = analytics;
		values.put("&tid", trackingId);
	}

	public void set(String key, String value)
	{
		values.put(key, value);
	}

	public void send(Map<String, String> params)
	{
		if (analytics.getAppOptOut())
			return;
		HashMap<String, String> hit = new HashMap<String, String>(values);
		hit.putAll(params);
		synchronized (hits) {
			hits.add(hit);
		}
	}

	public List<Map<String, String>> getHits()
	{
		synchronized (hits) {
			return new ArrayList<Map<String, String>>(hits);
		}
	}
}
