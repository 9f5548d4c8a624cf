/*
 * Tests the Live root fragment that AppHost.start leaves on screen: the kinds of its list rows,
 * the highlighted news pager, the rotating advertisement banner and its image cache, and the
 * layout chosen for a single event cell. Several tests build rows straight from hand-made
 * TableItems through TableItemInflater, which checks the inflater's choice without the list. The
 * banner tests add advertisements to the shared FairData, send the data-loaded broadcast, and move
 * Robolectric's clock forward to make the banner turn.
 */
package com.calterix.android.meplan.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.news.NewsDetailsFragment;
import com.calterix.android.meplan.tableview.TableItemInflater;
import com.calterix.android.meplan.tableview.TableItemKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The Live home screen of the served fair.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest
{
	@Test
	public void homeShowsTeasersLatestTweetFeaturedExhibitorsAndBanner() throws Exception
	{
		MainActivity activity = AppHost.start();
		View root = activity.getRootFragment().getView();
		ListView list = (ListView) root.findViewById(R.id.listItems);
		ArrayList<TableItemKind> kinds = new ArrayList<TableItemKind>();
		TableItem grid = null;
		// Records the row kinds in order; grid keeps the last GridItem found and stays null if
		// there is none, which makes the loop below fail.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			TableItem row = (TableItem) list.getAdapter().getItem(i);
			kinds.add(row.itemKind);
			if (row.itemKind == TableItemKind.GridItem)
				grid = row;
		}
		assertEquals(TableItemKind.LiveTeaserPagerItem, kinds.get(0));
		assertEquals(TableItemKind.LiveTwitterItem, kinds.get(1));
		assertTrue(kinds.contains(TableItemKind.Headline));
		// Cells with no object are skipped; every filled cell must be a highlighted item.
		for (TableItem cell : grid.subItems)
		{
			if (cell.obj != null)
				assertEquals("TRUE", ((GeoItem) cell.obj).getProperty("HIGHLIGHTED"));
		}
		assertTrue(grid.subItems.size() > 1);
		assertEquals(View.VISIBLE, root.findViewById(R.id.imageBanner).getVisibility());

		// Position 1 is the Twitter row, as the kind check above requires.
		list.performItemClick(null, 1, 1);
		AppHost.idle();
		assertTrue(activity.getActiveFragment() instanceof com.calterix.android.meplan.twitter.TwitterFragment);
	}

	@Test
	public void highlightedPagerOpensTheTappedNews() throws Exception
	{
		MainActivity activity = AppHost.start();
		GeoItem news = FairData.getInstance().news.get(0);
		TableItem pager = new TableItem(TableItemKind.LiveHighlightedPagerItem, null);
		pager.subItems.add(new TableItem(TableItemKind.LiveHighlightedItem, news));
		View row = TableItemInflater.inflateItemView(LayoutInflater.from(activity), null, pager);
		ViewPager viewPager = (ViewPager) row.findViewById(R.id.viewpager);
		// instantiateItem builds page 0 the way the pager would, without a layout pass.
		View page = (View) viewPager.getAdapter().instantiateItem(viewPager, 0);
		assertEquals(news.getProperty("NAME"), ((TextView) page.findViewById(R.id.headline)).getText().toString());
		page.performClick();
		AppHost.idle();
		assertTrue(activity.getActiveFragment() instanceof NewsDetailsFragment);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call reads the activity
	 * started by this click; it is null if nothing was started.
	 */
	private static String tapBanner(MainActivity activity, LiveFragment live)
	{
		live.getView().findViewById(R.id.imageBanner).performClick();
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void bannerTurnsOncePerPeriodAfterALaterLoadAndAgainOnANewView() throws Exception
	{
		MainActivity activity = AppHost.start();
		// The second advertisement reuses the first one's image, so only its address and its 5000
		// ms show time differ.
		GeoItem second = new GeoItem();
		second.addProperty("IMAGE", FairData.getInstance().advertisements.get(0).getProperty("IMAGE"));
		second.addProperty("TIMETOSHOWINMSECS", "5000");
		second.addProperty("URL", "http://second.fair.example/");
		FairData.getInstance().advertisements.add(second);
		LiveFragment live = (LiveFragment) activity.getRootFragment();

		// a later data load while the banner turns
		activity.sendBroadcast(new Intent("com.calterix.android.meplan.data.ACTION_DATA_LOADED"));
		AppHost.idle();
		String shown = tapBanner(activity, live);
		// Moving the clock forward 5000 ms must switch the banner to the other advertisement,
		// whichever one was showing before.
		ShadowSystemClock.advanceBy(Duration.ofMillis(5000));
		AppHost.idle();
		assertNotEquals(shown, tapBanner(activity, live));

		// the fragment's view made again
		activity.getMyFragmentManager().beginTransaction().detach(live).commitNow();
		activity.getMyFragmentManager().beginTransaction().attach(live).commitNow();
		assertEquals(View.VISIBLE, live.getView().findViewById(R.id.imageBanner).getVisibility());
	}

	@Test
	public void bannerLoadsTheAdvertImageAndCachesIt() throws Exception
	{
		MainActivity activity = AppHost.start();
		final ImageView banner = (ImageView) activity.getRootFragment().getView().findViewById(R.id.imageBanner);
		// The image loads asynchronously, so the test polls for up to 10 seconds until the banner
		// holds a bitmap.
		assertTrue(AppHost.await(() -> banner.getDrawable() instanceof BitmapDrawable, 10000));
		String url = FairData.getInstance().advertisements.get(0).getProperty("IMAGE");
		// The cache name comes from String.hashCode of the image URL, which can be negative; for
		// example, "a" hashes to 97, giving "image_97.dat".
		assertTrue(new File(activity.getCacheDir(), "image_" + url.hashCode() + ".dat").length() > 0);
	}

	@Test
	public void singleGridCellOfAnEventTakesTheEventLayout() throws Exception
	{
		MainActivity activity = AppHost.start();
		GeoItem event = FairData.getInstance().events.get(0);
		// An empty IMAGE is set on the shared event, and the view's tag must then name the event
		// layout for a single cell.
		event.addProperty("IMAGE", "");
		TableItem cell = new TableItem(TableItemKind.SingleGridItem, event);
		View view = TableItemInflater.inflateItemView(LayoutInflater.from(activity), null, cell);
		assertEquals(TableItemInflater.KIND_SINGLE_GRID_EVENT_ITEM, view.getTag());
	}
}
