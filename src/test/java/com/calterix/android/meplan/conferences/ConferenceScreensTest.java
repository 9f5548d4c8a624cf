/*
 * Walks the conferences entry of the drawer through FeatureScreens: conference list, subconference
 * list, a track's timetable or day list, and session and event details, with popChild stepping
 * back. The helpers read the EventGroup headlines in the order shown and tap a group by its
 * headline. One test turns the timetable view off in the app config before opening the screens,
 * and another rewrites the SESSION of conference items; both change the shared FairData.
 */
package com.calterix.android.meplan.conferences;

import static org.junit.Assert.*;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.FeatureScreens;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.drawer.DrawerItemKind;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.timetable.EventDayCollectionFragment;
import com.calterix.android.meplan.timetable.TimeTableCell;
import com.calterix.android.meplan.timetable.TimeTableFragment;
import com.calterix.android.meplan.timetable.TimeTableRow;
import com.calterix.android.meplan.timetable.TimeTableTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The conferences entry of the drawer: conferences, their subconferences, a one-day track's
 * timetable, a session event's details, and a two-day track's day list.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceScreensTest
{
	private static List<String> groups(MainActivity activity)
	{
		List<String> result = new ArrayList<String>();
		// Only EventGroup rows count, so headlines and rows of other kinds are left out.
		for (TableItem row : FeatureScreens.rows(activity))
			if (row.itemKind == TableItemKind.EventGroup)
				result.add(row.getString(TableItemProperty.EventGroup_Headline));
		return result;
	}

	private static void tapGroup(MainActivity activity, String headline)
	{
		List<TableItem> rows = FeatureScreens.rows(activity);
		for (int i = 0; i < rows.size(); i++)
			if (headline.equals(rows.get(i).getString(TableItemProperty.EventGroup_Headline)))
			{
				FeatureScreens.tapRow(activity, i);
				return;
			}
		// Fails with the missing headline instead of tapping a wrong row.
		fail("no row " + headline);
	}

	@Test
	public void conferenceTrackTimetableAndSessionEventDetails() throws Exception
	{
		MainActivity activity = AppHost.start();
		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.Conferences);
		assertTrue(FeatureScreens.top(activity) instanceof ConferenceCollectionFragment);
		assertEquals(Arrays.asList("Grid Summit", "Solar Congress"), groups(activity));

		tapGroup(activity, "Solar Congress");
		assertTrue(FeatureScreens.top(activity) instanceof SubConferenceCollectionFragment);
		assertEquals(Arrays.asList("PV Track", "Storage Track"), groups(activity));

		tapGroup(activity, "PV Track");
		assertTrue(FeatureScreens.top(activity) instanceof TimeTableFragment);
		LinearLayout grid = (LinearLayout) FeatureScreens.top(activity).getView().findViewById(R.id.scrollContentLinearLayout);
		// The first child of the grid is the first room's row. It holds two views, and the second
		// one is the session cell checked next.
		TimeTableRow room = (TimeTableRow) grid.getChildAt(0);
		assertEquals(2, room.getChildCount());
		TimeTableCell tandem = (TimeTableCell) room.getChildAt(1);
		assertEquals("Tandem Modules", tandem.getGeoItem().getProperty("NAME"));

		// Tapping a cell opens the event's details, whose first row is the header.
		tandem.performClick();
		AppHost.idle();
		assertTrue(FeatureScreens.top(activity) instanceof SessionEventDetailsFragment);
		assertEquals(TableItemKind.SessionEventHeader, FeatureScreens.rows(activity).get(0).itemKind);
		SessionEventHeaderView header = (SessionEventHeaderView) FeatureScreens.list(activity).getAdapter()
				.getView(0, null, FeatureScreens.list(activity));
		assertEquals("Cells", ((TextView) header.findViewById(R.id.textLocation)).getText().toString());

		// Two pops leave the event details and the timetable and return to the subconference list.
		activity.getRootFragment().popChild();
		activity.getRootFragment().popChild();
		AppHost.idle();
		tapGroup(activity, "Storage Track");
		assertTrue(FeatureScreens.top(activity) instanceof EventDayCollectionFragment);
		// A track whose events span more than one day opens a day list instead of a timetable.
		assertEquals(3, groups(activity).size());
	}

	@Test
	public void withTheTimetableViewOffADayOpensTheSessionsAndASessionItsTalks() throws Exception
	{
		MainActivity activity = AppHost.start();
		// The property has to be set before initTimeTableEnabledWithAppConfig reads the config; in
		// the other order the timetable would stay on.
		FairData.getInstance().appConfig.addProperty("TIMETABLE_VIEW", "FALSE");
		TimeTableTools.initTimeTableEnabledWithAppConfig();
		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.Conferences);
		tapGroup(activity, "Solar Congress");
		tapGroup(activity, "Storage Track");
		// With the timetable off, a day opens its sessions rather than a grid.
		tapGroup(activity, "Wed, 17.06.2026");
		assertTrue(FeatureScreens.top(activity) instanceof SessionCollectionFragment);
		assertEquals(Arrays.asList("[Storage Track]", "Grid Batteries"), FeatureScreens.names(activity));

		// Opens the first session row on the screen.
		FeatureScreens.tapRow(activity, FeatureScreens.indexOf(activity, TableItemKind.SessionItem));
		assertTrue(FeatureScreens.top(activity) instanceof SessionDetailsFragment);
		SessionHeaderView header = (SessionHeaderView) FeatureScreens.list(activity).getAdapter()
				.getView(0, null, FeatureScreens.list(activity));
		assertEquals("Batteries", ((TextView) header.findViewById(R.id.textName)).getText().toString());
		// The header joins the day and the start and end times of the session.
		assertEquals("Wed, 17.06.2026, 11:00 - 12:00", ((TextView) header.findViewById(R.id.textTime)).getText().toString());
		int talk = FeatureScreens.indexOf(activity, TableItemKind.SessionEventItem);
		assertEquals("Grid Batteries", ((GeoItem) FeatureScreens.rows(activity).get(talk).obj).getProperty("NAME"));
	}

	@Test
	public void sessionsOfOneNameInTwoSubconferencesKeepTheirOwnRowsAndTalks() throws Exception
	{
		MainActivity activity = AppHost.start();
		ArrayList<GeoItem> sessions = new ArrayList<GeoItem>();
		for (GeoItem item : FairData.getInstance().conferences)
			if (item.getProperty("CONFERENCE").equals("Solar Congress"))
			{
				// Gives every Solar Congress item the same session name, so one name now appears
				// under both subconferences.
				item.addProperty("SESSION", "Cells");
				sessions.add(item);
			}
		SessionCollectionFragment.show(sessions);
		AppHost.idle();
		// Each subconference keeps its own section and its own talk for the shared session name.
		assertEquals(Arrays.asList("[PV Track]", "Perovskite Cells", "[Storage Track]", "Grid Batteries"), FeatureScreens.names(activity));

		FeatureScreens.tapRow(activity, FeatureScreens.indexOf(activity, TableItemKind.SessionItem));
		List<String> talks = new ArrayList<String>();
		for (TableItem row : FeatureScreens.rows(activity))
			if (row.itemKind == TableItemKind.SessionEventItem)
				talks.add(((GeoItem) row.obj).getProperty("NAME"));
		// The opened session lists only the talks of its own subconference, so the other track's
		// talk is not in it.
		assertEquals(Arrays.asList("Perovskite Cells", "Tandem Modules"), talks);
	}
}
