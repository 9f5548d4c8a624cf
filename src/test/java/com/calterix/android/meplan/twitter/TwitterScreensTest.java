/*
 * Checks the Twitter feature: the newest tweet on the live page, the account and hash tag tabs of
 * the Twitter screen, and TwitterWebService.parseTweets. Tweets arrive asynchronously, so each
 * step polls the row list before asserting. tweetIds reads the ID property of the TwitterItem rows
 * in display order.
 */
package com.calterix.android.meplan.twitter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.FeatureScreens;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.drawer.DrawerItemKind;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Twitter screen with its account and hash tag tabs, and the latest tweet on the live page.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterScreensTest
{
	/**
	 * Only TwitterItem rows count, so headers and the live item do not shift the list of ids.
	 */
	private static List<String> tweetIds(MainActivity activity)
	{
		List<String> result = new ArrayList<String>();
		for (TableItem row : FeatureScreens.rows(activity))
			if (row.itemKind == TableItemKind.TwitterItem)
				result.add(((GeoItem) row.obj).getProperty("ID"));
		return result;
	}

	@Test
	public void accountAndHashTagTabsLoadTheirTweetsAndATapOpensTheTweet() throws Exception
	{
		MainActivity activity = AppHost.start();

		// The live page shows the account's latest tweet.
		assertTrue(AppHost.await(() -> FeatureScreens.indexOf(activity, TableItemKind.LiveTwitterItem) >= 0, 10000));
		TableItem live = FeatureScreens.rows(activity).get(FeatureScreens.indexOf(activity, TableItemKind.LiveTwitterItem));
		assertEquals("610000000000000003", ((GeoItem) live.obj).getProperty("ID"));

		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.Twitter);
		assertTrue(FeatureScreens.top(activity) instanceof TwitterFragment);
		assertTrue(AppHost.await(() -> tweetIds(activity).size() == 2, 10000));
		// The account tab lists its two tweets, newest id first.
		assertEquals(Arrays.asList("610000000000000003", "610000000000000002"), tweetIds(activity));

		ViewGroup tabs = (ViewGroup) FeatureScreens.top(activity).getView().findViewById(R.id.tabBarCtrl);
		// Clicking the second tab loads the hash tag tweets, which share the newest tweet and add
		// the one ending in 1.
		tabs.getChildAt(1).performClick();
		assertTrue(AppHost.await(() -> tweetIds(activity).contains("610000000000000001"), 10000));
		assertEquals(Arrays.asList("610000000000000003", "610000000000000001"), tweetIds(activity));

		// Row 2 holds the second hash tag tweet; tapping it starts a view intent for that tweet's
		// status page, built from the screen name and the id.
		FeatureScreens.tapRow(activity, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://www.twitter.com/solarvisitor/status/610000000000000001", intent.getDataString());
	}

	@Test
	public void anIndentedReplyKeepsEveryField()
	{
		// Each Tweet element becomes a GeoItem: created_at maps to TS, id to ID, text to TEASER,
		// name to NAME and screen_name to SCREEN_NAME.
		ArrayList<GeoItem> tweets = new TwitterWebService().parseTweets("<GetTweetsResult>\n <Tweet>\n"
				+ "  <created_at>Wed Jun 17 08:15:00 +0000 2026</created_at>\n  <id>610000000000000003</id>\n"
				+ "  <text>Doors open</text>\n  <name>Fair News</name>\n  <screen_name>fairnews</screen_name>\n"
				+ " </Tweet>\n</GetTweetsResult>");
		GeoItem tweet = tweets.get(0);
		assertEquals(Arrays.asList("Wed Jun 17 08:15:00 +0000 2026", "610000000000000003", "Doors open", "Fair News", "fairnews"),
				Arrays.asList(tweet.getProperty("TS"), tweet.getProperty("ID"), tweet.getProperty("TEASER"), tweet.getProperty("NAME"),
						tweet.getProperty("SCREEN_NAME")));
	}
}
