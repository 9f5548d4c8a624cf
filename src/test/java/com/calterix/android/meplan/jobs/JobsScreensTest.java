/*
 * Opens the Jobs drawer entry and checks, through Robolectric's WebView shadow, that the
 * JobsFragment's web view loaded the configured address.
 */
package com.calterix.android.meplan.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.FeatureScreens;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.drawer.DrawerItemKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The jobs entry shows the page of the app config's JOBS-URL.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsScreensTest
{
	@Test
	public void jobsEntryLoadsTheConfiguredPage() throws Exception
	{
		MainActivity activity = AppHost.start();
		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.Jobs);
		assertTrue(FeatureScreens.top(activity) instanceof JobsFragment);
		WebView web = (WebView) FeatureScreens.top(activity).getView().findViewById(R.id.webJobs);
		// getLastLoadedUrl holds only the most recent load, so a later load of another page would
		// fail this check.
		assertEquals("http://www.fair.example/jobs", shadowOf(web).getLastLoadedUrl());
	}
}
