package com.calterix.android.meplan.twitter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

/**
 * Loads the tweets of a screen name or a hash tag off the UI thread and hands them to the delegate
 * on the UI thread. While loading, a progress dialog shows unless setShowLoading(false).
 */
public class TwitterLoader {

	private final String screenName;
	private final String hashTag;
	private ITwitterLoader delegate;
	private boolean showLoading = true;

	public TwitterLoader(Context context, String screenName, String hashTag) {
		this.screenName = screenName;
		this.hashTag = hashTag;
	}

	public void setDelegate(ITwitterLoader delegate) {
		this.delegate = delegate;
	}

	public void setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
	}

	public void load(Context context, final boolean hashTags) {
		final ProgressDialog progressDialog = showLoading ? ProgressDialog.show(context, null, null, true) : null;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				TwitterWebService webService = new TwitterWebService();
				final ArrayList<GeoItem> result = hashTags ? webService.getHashTags(hashTag) : webService.getTweets(screenName);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null)
							progressDialog.dismiss();
						if (delegate != null)
							delegate.onTweetsLoaded(TwitterLoader.this, result);
					}
				});
			}
		}).start();
	}
}
