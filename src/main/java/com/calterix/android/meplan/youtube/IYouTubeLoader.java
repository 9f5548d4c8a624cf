package com.calterix.android.meplan.youtube;

import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

/**
 * Told on the UI thread when a YouTubeLoader has finished; result is null when the feed failed.
 */
public interface IYouTubeLoader {
	void onMoviesLoaded(YouTubeLoader loader, ArrayList<GeoItem> result);
}
