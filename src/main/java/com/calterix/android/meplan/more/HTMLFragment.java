/*
 * Shows a titled page of HTML text in a WebView. When its third constructor argument is "TRUE" in
 * any case, it also adds a row below the page with a toggle that turns Google Analytics opt-out on
 * or off. The toggle keeps its choice in the main activity's private preferences. The constructor
 * only stores its three values, and onCreateView turns them into the page and, if asked for, the
 * toggle row.
 */
package com.calterix.android.meplan.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.fragments.FairFragment;

@SuppressLint("ValidFragment")
public class HTMLFragment extends FairFragment{
	private final String title;
	private final String htmlContent;
	/**
	 * Only the text "TRUE", compared without case, adds the toggle row; null, as the no-argument
	 * constructor passes, or any other text leaves the page without it.
	 */
	private final String googleAnalytics;
	
	/**
	 * Preference key for the analytics choice; a missing key reads as true, so analytics counts as
	 * enabled until the user switches it off.
	 */
	private static final String GA_SETTING = "GA-Setting";
	
	/**
	 * For re-creation by the framework, which keeps none of the fields: the page is then empty.
	 */
	public HTMLFragment() {
		this(null, null, null);
	}
	
	public HTMLFragment(String aTitle, String aContent, String ga) {
		title = aTitle;
		htmlContent = aContent;
		googleAnalytics = ga;
	}
	
	private View rootView;
	private ToggleButton gaButton;

	@Override
	public String getTitle(Context context) {
		return title;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_html, container, false);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		
		WebView wv = (WebView) rootView.findViewById(R.id.textContent);
		wv.getSettings().setDefaultTextEncodingName("utf-8");
		// Given as a string with its encoding rather than as a data URL, so '#' and '%' in the
		// content need no escaping and non-ASCII content renders as UTF-8.
		wv.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
		
		if(googleAnalytics != null && googleAnalytics.equalsIgnoreCase("TRUE")){
			Context ctxt = inflater.getContext();
			LinearLayout ll = new LinearLayout(ctxt);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels, not density-independent units, so the visible gap
			// differs between screen densities.
			lp.setMargins(30, 30, 30, 30);
			ll.setLayoutParams(lp);
			TextView tv = new TextView(ctxt);
			tv.setText("Google Analytics");
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
			lp1.setMargins(0, 0, 30, 0);
			tv.setLayoutParams(lp1);
			ll.addView(tv);
			gaButton = new ToggleButton(ctxt);
			gaButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			final GoogleAnalytics ga = GoogleAnalytics.getInstance(ctxt);
			final SharedPreferences pref = MainActivity.getInstance().getPreferences(Context.MODE_PRIVATE);
			boolean gaActive = pref.getBoolean(GA_SETTING, true);
			// The stored choice is applied to the tracker each time the view is built, so an
			// earlier opt-out takes effect before the toggle is touched.
			ga.setAppOptOut(!gaActive);
			// The state is set before the listener is attached, so restoring it does not trigger a
			// preference write.
			gaButton.setChecked(gaActive);
			
			gaButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ga.setAppOptOut(!isChecked);
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean(GA_SETTING, isChecked);
			        // commit() writes synchronously on the UI thread before returning, so the
			        // choice is on disk by the time the handler ends.
			        editor.commit();
				}
			});
			ll.addView(gaButton);
			// The row is added as the last child of the layout with id htmlLayout.
			LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.htmlLayout);
			layout.addView(ll);
		}
		
		return rootView;	
	}	
}
