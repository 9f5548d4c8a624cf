/*
 * Covers the events entry of the drawer in both of its modes. With the timetable view on, the
 * first list holds a now row plus one row per day. A day opens a grid with one TimeTableRow per
 * location and a cell per event, and a cell opens the details. The now row opens today's grid or a
 * no-result screen; there a time line view is added and its thread is stopped by the test. With
 * TIMETABLE_VIEW set to FALSE and re-read, events are grouped by category or location instead.
 * Several tests rewrite TS_START, TS_END or DATE on the shared events before opening a screen, so
 * the lists are built from the changed values.
 */
package com.calterix.android.meplan.timetable;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.FeatureScreens;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.drawer.DrawerItemKind;
import com.calterix.android.meplan.events.EventCollectionFragment;
import com.calterix.android.meplan.events.EventDetailsFragment;
import com.calterix.android.meplan.events.EventGroupCollectionFragment;
import com.calterix.android.meplan.events.EventGroupKind;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The events entry of the drawer: the day list, the timetable grid of a day with its time line,
 * the event details, and the event groups when the timetable view is off.
 */
@RunWith(RobolectricTestRunner.class)
public class EventScreensTest
{
	/**
	 * Finds an event by exact NAME in the loaded data and fails the test if none matches.
	 */
	private static GeoItem event(String name)
	{
		for (GeoItem item : FairData.getInstance().events)
			if (item.getProperty("NAME").equals(name))
				return item;
		throw new AssertionError("no event " + name);
	}

	/**
	 * Collects the headlines of EventGroup rows only, ignoring rows of every other kind.
	 */
	private static List<String> groupHeadlines(MainActivity activity)
	{
		List<String> result = new ArrayList<String>();
		for (TableItem row : FeatureScreens.rows(activity))
			if (row.itemKind == TableItemKind.EventGroup)
				result.add(row.getString(TableItemProperty.EventGroup_Headline));
		return result;
	}

	/**
	 * Returns the first row of the given kind whose group headline equals the text, so taps target
	 * a day or group by its label rather than by its position.
	 */
	private static int rowOf(MainActivity activity, TableItemKind kind, String headline)
	{
		List<TableItem> rows = FeatureScreens.rows(activity);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).itemKind == kind && headline.equals(rows.get(i).getString(TableItemProperty.EventGroup_Headline)))
				return i;
		throw new AssertionError("no row " + headline);
	}

	/**
	 * The grid is looked up again on each call because the top fragment changes between steps.
	 */
	private static LinearLayout grid(MainActivity activity)
	{
		return (LinearLayout) FeatureScreens.top(activity).getView().findViewById(R.id.scrollContentLinearLayout);
	}

	@Test
	public void dayOpensTimetableGridByLocationAndACellOpensTheEvent() throws Exception
	{
		MainActivity activity = AppHost.start();
		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.Events);
		assertTrue(FeatureScreens.top(activity) instanceof EventDayCollectionFragment);
		// The now row comes first, followed by one headline per fair day in date order.
		assertEquals(Arrays.asList(LCIDString.getString("TIMETABLE.NOW"), "Wed, 17.06.2026", "Thu, 18.06.2026"), groupHeadlines(activity));

		FeatureScreens.tapRow(activity, rowOf(activity, TableItemKind.EventGroup, "Wed, 17.06.2026"));
		assertTrue(FeatureScreens.top(activity) instanceof TimeTableFragment);
		// The chosen day's headline becomes the action bar title.
		assertEquals("Wed, 17.06.2026", activity.getActionBar().getTitle().toString());

		// One row per location in LOCATION_SORTNO order, one cell per event placed by its start.
		LinearLayout grid = grid(activity);
		// The two locations with events that day give two rows.
		assertEquals(2, grid.getChildCount());
		TimeTableRow forum = (TimeTableRow) grid.getChildAt(0);
		assertEquals(2, forum.getChildCount());
		assertEquals(1, ((TimeTableRow) grid.getChildAt(1)).getChildCount());
		// The panel's cell is child 1 of the first location's row.
		TimeTableCell panel = (TimeTableCell) forum.getChildAt(1);
		assertEquals("Storage Panel", panel.getGeoItem().getProperty("NAME"));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.getLayoutParams();
		// Width is duration in minutes times pixels per minute, so a one-hour event is 60 *
		// xPerMin wide.
		assertEquals(60 * TimeTableTools.xPerMin(), params.width);
		// The margin counts the minutes from fromMin to the 10:30 start, scales them, and
		// subtracts the row header width. For example, with fromMin 480 and xPerMin 2 it is 150 *
		// 2 = 300 minus that width.
		assertEquals((10 * 60 + 30 - TimeTableTools.fromMin()) * TimeTableTools.xPerMin() - TimeTableTools.rowHeaderWidth(),
				params.leftMargin);

		panel.performClick();
		AppHost.idle();
		assertTrue(FeatureScreens.top(activity) instanceof EventDetailsFragment);
		List<String> speakers = new ArrayList<String>();
		for (TableItem row : FeatureScreens.rows(activity))
			if (row.itemKind == TableItemKind.DetailsItem)
				speakers.add(row.getString(TableItemProperty.Details_Copy));
		// Details rows carry the speakers' names in Details_Copy.
		assertTrue(speakers.containsAll(Arrays.asList("Dr. Ada Volta", "Prof. Ben Ampere")));
		// The fourth row of the details is the calendar row.
		assertEquals(TableItemKind.CalendarItem, FeatureScreens.rows(activity).get(3).itemKind);
	}

	@Test
	public void nowOpensTodaysTimetableWithTheTimeLineOrNoResult() throws Exception
	{
		MainActivity activity = AppHost.start();
		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.Events);
		// Row 0 is the now row; with no event today it opens the no-result screen.
		FeatureScreens.tapRow(activity, 0);
		assertTrue(FeatureScreens.top(activity) instanceof NoResultFragment);
		assertEquals(TableItemKind.NoResult, FeatureScreens.rows(activity).get(0).itemKind);

		// The same event today, starting in the 13-character form with a one-digit hour; it lasts
		// 9 minutes, so its cell shows the default timetable image.
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		GeoItem quickPitch = event("Quick Pitch");
		// After the 8-digit date, 00100 reads as hour 0, minute 01, second 00, and the end 001000
		// is 00:10:00, hence the 9 minutes.
		quickPitch.addProperty("TS_START", today + "00100");
		quickPitch.addProperty("TS_END", today + "001000");
		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.Events);
		FeatureScreens.tapRow(activity, 0);
		assertTrue(FeatureScreens.top(activity) instanceof TimeTableFragment);
		String title = new SimpleDateFormat("EEE, dd.MM.yyyy", activity.getResources().getConfiguration().locale).format(new Date());
		assertEquals(title, activity.getActionBar().getTitle().toString());
		// Opening today's grid pads the one-digit hour on the event itself, so the stored start is
		// now in the 14-character form.
		assertEquals(today + "000100", quickPitch.getProperty("TS_START"));

		// The time line view is added after the location row, so the test waits for a second
		// child.
		assertTrue(AppHost.await(() -> grid(activity).getChildCount() == 2, 5000));
		View timeLine = grid(activity).getChildAt(1);
		assertEquals(1, timeLine.getLayoutParams().width);
		// Stops the time line thread so it does not outlive this test.
		TimeTableFragment.stopTimeLineThread();
	}

	@Test
	public void dayListShowsEachDayOnceWithOneAndTwoDigitHours() throws Exception
	{
		MainActivity activity = AppHost.start();
		Date today = new Date();
		Date tomorrow = new Date(today.getTime() + 24 * 3600 * 1000L);
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
		ArrayList<GeoItem> events = FairData.getInstance().events;
		for (int i = 0; i < events.size(); i++)
		{
			// 8:00 in the 13-character form, 10:00 in the 14-character one; today gets three
			String date = day.format(i % 2 == 0 ? today : tomorrow);
			// Even i lands on today and odd i on tomorrow, while i / 2 % 2 alternates the hour in
			// pairs. For example, i = 0 gives today at 8, i = 1 tomorrow at 8, i = 2 today at 10
			// and i = 4 today at 8.
			boolean eight = i / 2 % 2 == 0;
			events.get(i).addProperty("TS_START", date + (eight ? "80000" : "100000"));
			events.get(i).addProperty("TS_END", date + (eight ? "90000" : "110000"));
			// With DATE blanked, the expected headlines, formatted from today and tomorrow, have
			// to come from the rewritten TS_START values.
			events.get(i).addProperty("DATE", "");
		}
		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.Events);
		SimpleDateFormat headline = new SimpleDateFormat("EEE, dd.MM.yyyy", activity.getResources().getConfiguration().locale);
		assertEquals(Arrays.asList(LCIDString.getString("TIMETABLE.NOW"), headline.format(today), headline.format(tomorrow)),
				groupHeadlines(activity));
		// The today group's obj lists its three events once each, although their starts use both
		// string lengths.
		assertEquals(3, ((List<?>) FeatureScreens.rows(activity).get(rowOf(activity, TableItemKind.EventGroup, headline.format(today))).obj).size());

		// Only TimeTableRow children are counted, so the time line view is left out of the cell
		// total.
		FeatureScreens.tapRow(activity, 0);
		int cells = 0;
		for (int i = 0; i < grid(activity).getChildCount(); i++)
			if (grid(activity).getChildAt(i) instanceof TimeTableRow)
				cells += ((TimeTableRow) grid(activity).getChildAt(i)).getChildCount();
		assertEquals(3, cells);
		TimeTableFragment.stopTimeLineThread();
	}

	@Test
	public void timetableWithoutItemsShowsAnEmptyGrid() throws Exception
	{
		MainActivity activity = AppHost.start();
		// A TimeTableFragment pushed with only a title has no items, so the grid gets no rows.
		FragmentTools.pushChild(new TimeTableFragment("Time Table"));
		AppHost.idle();
		assertTrue(FeatureScreens.top(activity) instanceof TimeTableFragment);
		assertEquals(0, grid(activity).getChildCount());
	}

	@Test
	public void withTheTimetableViewOffEventsAreGroupedByCategory() throws Exception
	{
		MainActivity activity = AppHost.start();
		// Setting the property alone is not enough: initTimeTableEnabledWithAppConfig must re-read
		// appConfig before the drawer entry is opened.
		FairData.getInstance().appConfig.addProperty("TIMETABLE_VIEW", "FALSE");
		TimeTableTools.initTimeTableEnabledWithAppConfig();
		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.Events);
		assertTrue(FeatureScreens.top(activity) instanceof EventGroupCollectionFragment);
		// With the timetable off, categories replace days, listed here in alphabetical order.
		assertEquals(Arrays.asList("Ceremony", "Panel", "Workshop"), groupHeadlines(activity));

		FeatureScreens.tapRow(activity, rowOf(activity, TableItemKind.EventGroup, "Panel"));
		assertTrue(FeatureScreens.top(activity) instanceof EventCollectionFragment);
		// Within a category, the events sit under headers for their dates.
		assertEquals(Arrays.asList("[Wed, 17.06.2026]", "Storage Panel", "[Thu, 18.06.2026]", "Closing Talk"), FeatureScreens.names(activity));

		FeatureScreens.tapRow(activity, FeatureScreens.rowOfItem(activity, "Storage Panel"));
		assertTrue(FeatureScreens.top(activity) instanceof EventDetailsFragment);
	}

	@Test
	public void withTheTimetableViewOffALocationListsOneDigitHoursInTimeOrder() throws Exception
	{
		MainActivity activity = AppHost.start();
		FairData.getInstance().appConfig.addProperty("TIMETABLE_VIEW", "FALSE");
		TimeTableTools.initTimeTableEnabledWithAppConfig();
		event("Closing Talk").addProperty("DATE", "Wed, 17.06.2026");
		// The talk is moved onto the first day at 9:00 in the 13-character form, while the panel
		// is set to 10:00 in the 14-character form.
		event("Closing Talk").addProperty("TS_START", "2026061790000");
		event("Storage Panel").addProperty("TS_START", "20260617100000");
		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.Events);
		((LinearLayout) FeatureScreens.top(activity).getView().findViewById(R.id.tabBarCtrl)).getChildAt(2).performClick();
		// Clicking the third tab switches to location groups; the location's row is then tapped by
		// its headline.
		FeatureScreens.tapRow(activity, rowOf(activity, TableItemKind.EventGroup, "Forum A1"));
		// The list is in time order, so 9:00 precedes 10:00, although comparing the raw strings
		// would put the 13-character one after.
		assertEquals(Arrays.asList("[Wed, 17.06.2026]", "Opening Ceremony", "Closing Talk", "Storage Panel"), FeatureScreens.names(activity));
	}

	@Test
	public void activityRecreatedOverTheEventsOfAGroupStartsAgain() throws Exception
	{
		AppHost.prepare();
		ActivityController<MainActivity> controller = AppHost.launch();
		assertTrue(AppHost.awaitLoaded(controller.get(), 30000));
		// Opens an event list for a group directly and then recreates the activity; the test
		// passes if loading finishes again.
		EventCollectionFragment.show(EventGroupKind.Category, FairData.getInstance().events);
		AppHost.idle();
		controller.recreate();
		assertTrue(AppHost.awaitLoaded(controller.get(), 30000));
	}
}
