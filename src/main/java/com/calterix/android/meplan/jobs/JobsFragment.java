package com.calterix.android.meplan.jobs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.fragments.FairFragment;

/**
 * The fair's job page: the address of the app config's JOBS-URL, shown in a web view.
 */
@SuppressLint("ValidFragment")
public class JobsFragment extends FairFragment {

	private final String title;

	public JobsFragment(String title) {
		super(R.id.fragmentJobs, title);
		this.title = title;
	}

	@Override
	public String getTitle(Context context) {
		return title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_jobs, container, false);

		WebView webJobs = (WebView) rootView.findViewById(R.id.webJobs);
		// Links of the page open in the same view, not in the browser.
		webJobs.setWebViewClient(new WebViewClient());
		webJobs.loadUrl(FairData.getInstance().appConfig.getProperty("JOBS-URL"));
		return rootView;
	}
}
