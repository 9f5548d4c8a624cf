/*
 * Checks the YouTube screen and YouTubeWebService.parseMovies. The screen test waits for the
 * uploads to load, checks the fields of the first one, and taps it to start a vnd.youtube intent.
 * It then makes Robolectric refuse unresolvable intents and checks that the same tap starts
 * nothing and leaves the screen in place. The other tests check how feed entries map to
 * properties, and that an upload without a description still renders.
 */
package com.calterix.android.meplan.youtube;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.FeatureScreens;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.drawer.DrawerItemKind;
import com.calterix.android.meplan.tableview.TableItemKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The YouTube screen: the channel's uploads, and a tap opens the video.
 */
@RunWith(RobolectricTestRunner.class)
public class YouTubeScreensTest
{
	@Test
	public void uploadsOfTheChannelAreListedAndATapOpensTheVideo() throws Exception
	{
		MainActivity activity = AppHost.start();
		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.YouTube);
		assertTrue(FeatureScreens.top(activity) instanceof YouTubeFragment);
		// Uploads load asynchronously; the test polls up to 10000 ms for the first YouTubeItem
		// row.
		assertTrue(AppHost.await(() -> FeatureScreens.indexOf(activity, TableItemKind.YouTubeItem) >= 0, 10000));

		int first = FeatureScreens.indexOf(activity, TableItemKind.YouTubeItem);
		GeoItem video = (GeoItem) FeatureScreens.rows(activity).get(first).obj;
		assertEquals("Opening day", video.getProperty("NAME"));
		assertEquals("vid0001", video.getProperty("ID"));
		// OVERVIEWLOGO holds the default image address for this upload.
		assertEquals("http://media.service.example/images/default_image.png", video.getProperty("OVERVIEWLOGO"));

		FeatureScreens.tapRow(activity, first);
		// The tap builds its intent from the vnd.youtube scheme and the video's ID.
		assertEquals("vnd.youtube://vid0001", shadowOf(activity).getNextStartedActivity().getDataString());

		// With no app for the scheme the tap does nothing.
		shadowOf(activity.getApplication()).checkActivities(true);
		FeatureScreens.tapRow(activity, first);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(FeatureScreens.top(activity) instanceof YouTubeFragment);
	}

	@Test
	public void anIndentedFeedKeepsNameDescriptionAndId()
	{
		// The entry's title maps to NAME and its content to DESCRIPTION, and ID is the last path
		// segment of the id URL, so the prefix is stripped.
		ArrayList<GeoItem> movies = new YouTubeWebService().parseMovies("<feed>\n <entry>\n"
				+ "  <id>http://gdata.youtube.com/feeds/api/videos/vid0001</id>\n  <title type='text'>Opening day</title>\n"
				+ "  <content type='text'>Doors open</content>\n </entry>\n</feed>");
		assertEquals("Opening day", movies.get(0).getProperty("NAME"));
		assertEquals("Doors open", movies.get(0).getProperty("DESCRIPTION"));
		assertEquals("vid0001", movies.get(0).getProperty("ID"));
	}

	@Test
	public void anUploadWithoutDescriptionShowsWithAnEmptySubline() throws Exception
	{
		MainActivity activity = AppHost.start();
		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.YouTube);
		assertTrue(AppHost.await(() -> FeatureScreens.indexOf(activity, TableItemKind.YouTubeItem) >= 0, 10000));
		// The row view is built straight from the adapter at that item's index, so its text views
		// can be read without layout.
		View row = FeatureScreens.list(activity).getAdapter().getView(FeatureScreens.rowOfItem(activity, "Press talk"), null, FeatureScreens.list(activity));
		assertEquals("Press talk", ((TextView) row.findViewById(R.id.textHeadline)).getText().toString());
		// A missing description shows as empty text in the subline.
		assertEquals("", ((TextView) row.findViewById(R.id.textSubline)).getText().toString());
	}
}
