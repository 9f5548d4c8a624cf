package com.calterix.android.meplan.youtube;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

/**
 * Loads the uploads of a YouTube channel off the UI thread and hands them to the delegate on the
 * UI thread.
 */
public class YouTubeLoader {

	private final String channel;
	private IYouTubeLoader delegate;

	public YouTubeLoader(Context context, String channel) {
		this.channel = channel;
	}

	public void setDelegate(IYouTubeLoader delegate) {
		this.delegate = delegate;
	}

	public void load(Context context) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<GeoItem> result = new YouTubeWebService().getMovies(channel);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (delegate != null)
							delegate.onMoviesLoaded(YouTubeLoader.this, result);
					}
				});
			}
		}).start();
	}
}
