package com.calterix.android.meplan.twitter;

import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

/**
 * Told on the UI thread when a TwitterLoader has finished.
 */
public interface ITwitterLoader {
	void onTweetsLoaded(TwitterLoader loader, ArrayList<GeoItem> result);
}
