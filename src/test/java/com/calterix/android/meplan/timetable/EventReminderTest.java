/*
 * Exercises reminders for favourite events through the activity lifecycle.
 * startAndAllowNotifications launches the activity, waits for the data, and accepts the first
 * dialog, so later dialogs belong to the reminder. Each favourite gets a start written into
 * TS_START and is announced with fireFavoritesChanged. Resuming then shows an in-app alert for
 * favourites starting within 15 minutes. Pausing schedules alarms whose firing posts a
 * notification, and resuming again clears them. The controller field lets each test pause and
 * resume the same activity.
 */
package com.calterix.android.meplan.timetable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.FeatureScreens;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.events.EventDetailsFragment;
import com.calterix.android.meplan.favorites.FavoriteTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reminders of favourite events: the in-app alert for a start within 15 minutes, and on leaving
 * the app at most 10 alarms, each 15 minutes before a start, whose broadcast posts the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class EventReminderTest
{
	/**
	 * One minute in milliseconds; every start offset and the 15-minute lead are multiples of it.
	 */
	private static final long MINUTE = 60 * 1000L;

	/**
	 * Set by startAndAllowNotifications; tests use it to pause and resume the activity it
	 * launched.
	 */
	private ActivityController<MainActivity> controller;

	private MainActivity startAndAllowNotifications() throws Exception
	{
		AppHost.prepare();
		controller = AppHost.launch();
		MainActivity activity = controller.get();
		assertTrue(AppHost.awaitLoaded(activity, 30000));
		// The first dialog after loading is accepted, and reset clears the recorded dialogs so the
		// reminder's alert becomes the next latest one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowAlertDialog.reset();
		return activity;
	}

	/** The minute of the time in the data's 12-character form. */
	private static String ts(long time)
	{
		// The pattern drops seconds, so a start of now plus 20 minutes is cut to the whole minute.
		// The alarm check parses this string back for the same reason.
		return new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).format(new Date(time));
	}

	private static void favourite(GeoItem event, long start)
	{
		// TS_START is overwritten on the shared event object itself before it is added as a
		// favourite.
		event.addProperty("TS_START", ts(start));
		FavoriteTools.add(event);
	}

	@Test
	public void favouriteStartingWithinFifteenMinutesIsRemindedAndOpened() throws Exception
	{
		MainActivity activity = startAndAllowNotifications();
		GeoItem soon = null;
		GeoItem later = null;
		for (GeoItem event : FairData.getInstance().events)
			if (event.getProperty("NAME").equals("Storage Panel"))
				soon = event;
			else if (event.getProperty("NAME").equals("Closing Talk"))
				later = event;
		long now = System.currentTimeMillis();
		// 10 minutes lies inside the 15-minute window and 17 outside it, so only the first event
		// may appear in the alert.
		favourite(soon, now + 10 * MINUTE);
		favourite(later, now + 17 * MINUTE);
		FavoriteTools.fireFavoritesChanged(activity);
		AppHost.idle();

		// Back in the app, the reminder checks at once.
		controller.pause().resume();
		assertTrue(AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(LCIDString.getString("REMINDER.ALERT.TITLE"), shadowOf(dialog).getTitle().toString());
		String message = shadowOf(dialog).getMessage().toString();
		// The message quotes the event name in double quotes and includes its TIME property.
		assertTrue(message, message.contains("\"Storage Panel\"") && message.contains(soon.getProperty("TIME")));
		assertFalse(message.contains("Closing Talk"));

		// The alert's positive button opens that event's details.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(FeatureScreens.top(activity) instanceof EventDetailsFragment);
	}

	@Test
	public void leavingTheAppSetsTenAlarmsAndAnAlarmPostsTheNotification() throws Exception
	{
		MainActivity activity = startAndAllowNotifications();
		ArrayList<GeoItem> events = FairData.getInstance().events;
		// Copies of the first event, each with a distinct name, pad the list to 12, so there are
		// more favourites than the 10 alarms expected.
		while (events.size() < 12)
		{
			GeoItem extra = new GeoItem();
			for (java.util.Map.Entry<String, String> e : events.get(0).getProperties().entrySet())
				extra.addProperty(e.getKey(), e.getValue());
			extra.addProperty("NAME", "Extra " + events.size());
			events.add(extra);
		}
		long now = System.currentTimeMillis();
		for (int i = 0; i < events.size(); i++)
			favourite(events.get(i), now + (20 + i) * MINUTE);
		FavoriteTools.fireFavoritesChanged(activity);
		AppHost.idle();

		controller.pause();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		// Twelve favourites yield ten scheduled alarms.
		assertEquals(10, scheduled.size());
		ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
		long firstStart = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).parse(ts(now + 20 * MINUTE)).getTime();
		// The alarm fires 15 minutes before the minute-truncated start. For example, now 10:03:40
		// gives a start of 10:23:00 and an alarm at 10:08:00.
		assertEquals(firstStart - 15 * MINUTE, first.triggerAtTime);
		assertEquals(AlarmManager.RTC_WAKEUP, first.type);

		alarms.fireAlarm(first);
		AppHost.idle();
		// The fired alarm's broadcast posts under notification id 1, and its text quotes the first
		// event's name.
		Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertNotNull(notification);
		assertEquals(LCIDString.getString("REMINDER.ALERT.TITLE"), shadowOf(notification).getContentTitle().toString());
		assertTrue(shadowOf(notification).getContentText().toString().contains("\"" + events.get(0).getProperty("NAME") + "\""));

		controller.resume();
		// Resuming the activity leaves no scheduled alarms.
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
