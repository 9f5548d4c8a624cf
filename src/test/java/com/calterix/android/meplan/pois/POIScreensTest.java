/*
 * Drives the points-of-interest screens through the running activity. The drawer entry opens a
 * list grouped by category, and the second tab regroups the same items by location. A row then
 * opens the details, and the link row starts a view intent. Each assertion reads whatever
 * FeatureScreens.top reports, so the steps must run in this order: every tap acts on the screen
 * the previous one left on top.
 */
package com.calterix.android.meplan.pois;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.FeatureScreens;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.drawer.DrawerItemKind;
import com.calterix.android.meplan.tableview.TableItemKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The POI list by category and by hall, and the details of a POI with a description.
 */
@RunWith(RobolectricTestRunner.class)
public class POIScreensTest
{
	@Test
	public void listByCategoryAndHallAndDetailsWithTheWebLink() throws Exception
	{
		MainActivity activity = AppHost.start();
		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.POIs);
		assertTrue(FeatureScreens.top(activity) instanceof POICategoryCollectionFragment);
		// Bracketed names are section headers, so this expects two categories, each followed by
		// its items.
		assertEquals(Arrays.asList("[FOOD]", "Restaurant", "[SERVICE]", "Information", "Press centre"), FeatureScreens.names(activity));

		ViewGroup tabs = (ViewGroup) FeatureScreens.top(activity).getView().findViewById(R.id.tabBarCtrl);
		// Child 1 of the tab bar is the second tab. Clicking it regroups the list in the same
		// fragment, which is why the names are read again from the same top screen.
		tabs.getChildAt(1).performClick();
		assertEquals(Arrays.asList("[ENTRANCE WEST]", "Information", "[HALL A1]", "Press centre", "[HALL B1]", "Restaurant"), FeatureScreens.names(activity));

		FeatureScreens.tapRow(activity, FeatureScreens.rowOfItem(activity, "Press centre"));
		assertTrue(FeatureScreens.top(activity) instanceof POIDetailsFragment);
		// The header is built straight from the adapter at position 0, so it can be inspected
		// without a laid-out list.
		View header = FeatureScreens.list(activity).getAdapter().getView(0, null, FeatureScreens.list(activity));
		assertTrue(header instanceof POIHeaderView);
		assertEquals("Press centre", ((TextView) header.findViewById(R.id.textName)).getText().toString());
		assertEquals("Hall A1", ((TextView) header.findViewById(R.id.textLocation)).getText().toString());

		// The link row is found by kind rather than by a fixed index, because its position depends
		// on how many detail rows precede it.
		int link = FeatureScreens.indexOf(activity, TableItemKind.Link);
		FeatureScreens.tapRow(activity, link);
		// Robolectric records started activities instead of launching them, so the browser intent
		// is read back from the activity's shadow.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://press.fair.example/", browser.getDataString());
	}
}
