/*
 * Checks the news list and news details through the drawer and the details fragment's show method.
 * The list must show the items in priority order. The details rows must come in a fixed order of
 * kinds, and tapping the link row must start an activity with the item's URL. Opening details from
 * the home screen and then restoring the activity must bring the app back to the LiveFragment.
 */
package com.calterix.android.meplan.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.FeatureScreens;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.drawer.DrawerItemKind;
import com.calterix.android.meplan.live.LiveFragment;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The news list in priority order and the details of one news item with its "more" link.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest
{
	@Test
	public void newsByPriorityAndDetailsOpenTheMoreLink() throws Exception
	{
		MainActivity activity = AppHost.start();
		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.News);
		assertTrue(FeatureScreens.top(activity) instanceof NewsCollectionFragment);
		// Priority, not feed order, puts "Fair opens" before "Awards tonight".
		assertEquals(Arrays.asList("Fair opens", "Awards tonight"), FeatureScreens.names(activity));

		FeatureScreens.tapRow(activity, 0);
		assertTrue(FeatureScreens.top(activity) instanceof NewsDetailsFragment);
		List<TableItemKind> kinds = new ArrayList<TableItemKind>();
		for (TableItem row : FeatureScreens.rows(activity))
			kinds.add(row.itemKind);
		// Row indices follow this list: gallery 0, headline 1, teaser 2, description 3, separator
		// 4, link 5, separator 6.
		assertEquals(Arrays.asList(TableItemKind.PictureGalery, TableItemKind.NewsHeadline, TableItemKind.NewsTeaser,
				TableItemKind.Description, TableItemKind.Separator, TableItemKind.Link, TableItemKind.Separator), kinds);

		// Index 5 is the Link row, so the tap must start an activity for the news item's "more"
		// URL.
		FeatureScreens.tapRow(activity, 5);
		assertEquals("http://www.fair.example/news/1", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void detailsOpenFromHomeAreMadeAgainOnARestore() throws Exception
	{
		AppHost.prepare();
		ActivityController<MainActivity> controller = AppHost.launch();
		assertTrue(AppHost.awaitLoaded(controller.get(), 30000));
		// Details are opened through the fragment's static show with the first news item, not
		// through the list.
		NewsDetailsFragment.show((GeoPosItem) FairData.getInstance().news.get(0));
		AppHost.idle();
		assertTrue(FeatureScreens.top(controller.get()) instanceof NewsDetailsFragment);

		Bundle state = new Bundle();
		controller.pause().stop().saveInstanceState(state);
		MainActivity restored = Robolectric.buildActivity(MainActivity.class, controller.getIntent()).setup(state).get();
		assertTrue(restored.getRootFragment() instanceof LiveFragment);
	}
}
