// Stand-in for Google Analytics v3 (not served by any registry here): only the members the app calls.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameters of one hit.
 */
public class MapBuilder
{
	private final HashMap<String, String> map = new HashMap<String, String>();

	public static MapBuilder createAppView()
	{
		MapBuilder builder = new MapBuilder();
		builder.map.put("&t", "appview");
		return builder;
	}

	public Map<String, String> build()
	{
		return new HashMap<String, String>(map);
	}
}
