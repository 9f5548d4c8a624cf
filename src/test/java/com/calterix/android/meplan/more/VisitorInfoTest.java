/*
 * Opens the More screen in a launched app and finds two kinds of visitor-info link rows: one with
 * a URL and one with an empty URL whose analytics flag is TRUE. The URL row must start a browser
 * view intent with that URL. The HTML row opens an HTMLFragment whose toggle switches analytics
 * opt-out and the stored preference. A save and restore of the activity must bring the app back on
 * its home screen.
 */
package com.calterix.android.meplan.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.drawer.DrawerTools;
import com.calterix.android.meplan.live.LiveFragment;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.google.analytics.tracking.android.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Visitor infos: the list, a page given by URL, and a page given as HTML with the analytics switch.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorInfoTest
{
	/**
	 * Returns the first Link row matching the wanted kind. With withUrl true, the URL must be
	 * non-empty. With withUrl false, the URL must be empty and GOOGLEANALYTICS must be "TRUE", so
	 * an HTML page without the analytics switch is not chosen.
	 */
	private static int rowOf(ListView list, boolean withUrl)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			TableItem row = (TableItem) list.getAdapter().getItem(i);
			if (row.itemKind == TableItemKind.Link && ((GeoItem) row.obj).getProperty("URL").isEmpty() != withUrl
					&& (withUrl || "TRUE".equals(((GeoItem) row.obj).getProperty("GOOGLEANALYTICS"))))
				return i;
		}
		throw new AssertionError("no such visitor info");
	}

	@Test
	public void infosOpenTheirPageOrTheirHtmlWithAnalyticsSwitch() throws Exception
	{
		AppHost.prepare();
		ActivityController<MainActivity> controller = AppHost.launch();
		MainActivity activity = controller.get();
		assertTrue(AppHost.awaitLoaded(activity, 30000));
		// The More screen is switched to directly rather than through the drawer.
		DrawerTools.switchToFragment(null, -1, new MoreFragment());
		AppHost.idle();
		ListView list = (ListView) activity.getRootFragment().getView().findViewById(R.id.listItems);
		assertEquals(TableItemKind.ListSection, ((TableItem) list.getAdapter().getItem(0)).itemKind);

		int url = rowOf(list, true);
		// The click passes no view, and uses the row index both as position and as id.
		list.performItemClick(null, url, url);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(((GeoItem) ((TableItem) list.getAdapter().getItem(url)).obj).getProperty("URL"), browser.getDataString());

		int html = rowOf(list, false);
		list.performItemClick(null, html, html);
		AppHost.idle();
		assertTrue(activity.getActiveFragment() instanceof HTMLFragment);
		LinearLayout layout = (LinearLayout) ((HTMLFragment) activity.getActiveFragment()).getView().findViewById(R.id.htmlLayout);
		// The toggle is taken as the second child of the layout's last child, so a change in the
		// page's layout order breaks this lookup.
		ToggleButton toggle = (ToggleButton) ((ViewGroup) layout.getChildAt(layout.getChildCount() - 1)).getChildAt(1);
		// Analytics starts switched on. One click opts out and stores false under GA-Setting, and
		// a second click opts back in.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertTrue(GoogleAnalytics.getInstance(activity).getAppOptOut());
		assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("GA-Setting", true));
		toggle.performClick();
		assertFalse(GoogleAnalytics.getInstance(activity).getAppOptOut());

		// A restore makes the page's fragment again before the app starts on its home screen.
		Bundle state = new Bundle();
		// The saved state comes from the paused and stopped activity, and a new activity is set up
		// with the same intent and that state.
		controller.pause().stop().saveInstanceState(state);
		MainActivity restored = Robolectric.buildActivity(MainActivity.class, controller.getIntent()).setup(state).get();
		assertTrue(restored.getRootFragment() instanceof LiveFragment);
	}
}
