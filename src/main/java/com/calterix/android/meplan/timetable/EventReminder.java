/*
 * Reminds the user of favorited events and conferences shortly before they start, by two routes.
 * Favorites are loaded lazily, sorted by start, and narrowed to future events, and a
 * favorites-changed broadcast reloads them. A background thread checks once a minute and shows an
 * in-app dialog for each event starting within 15 minutes. createAndFireAlarms schedules system
 * alarms that ReminderReceiver turns into notifications, and resetAllAlarms cancels them. The
 * reload, check and alarm methods are synchronized because the thread and the main thread share
 * the event lists.
 */
package com.calterix.android.meplan.timetable;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.favorites.FavoriteTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EventReminder {

	private Context context;
	private Locale locale;
	/**
	 * Highest request code used by the last createAndFireAlarms run; resetAllAlarms cancels codes
	 * 1 through this value.
	 */
	private int currentMaxRequestCode = 0;

	private BroadcastReceiver broadcastReceiver;
	
	private ArrayList<GeoItem> allEvents;
	/**
	 * Subset of allEvents starting after now. checkReminder removes each event it alerts, so an
	 * event is alerted at most once until a reload rebuilds this list.
	 */
	private ArrayList<GeoItem> futureEvents;
	private ArrayList<GeoItem> alertItems;
	/**
	 * Null until the first reload; checkReminder uses that to load lazily on the thread's first
	 * pass.
	 */
	private Date dateLastReload;
	
	/**
	 * Static, so startReminderThread can stop a thread started by any earlier instance before
	 * replacing it.
	 */
	private static ReminderThread reminderThread;

	/**
	 * Needs the MainActivity instance to exist already; the thread's first check performs the
	 * initial load.
	 */
	public EventReminder() {
		
		context = MainActivity.getInstance().getApplicationContext();
		locale = context.getResources().getConfiguration().locale;
		
		registerFavoritesChanged();
		
		// start thread
		startReminderThread();
	}
	
	private void registerFavoritesChanged() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");
		broadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent itent) {
				reloadAllEvents();
			}
		};
		MainActivity.getInstance().registerReceiver(broadcastReceiver,intentFilter);
	}
	
	/**
	 * Runs from the favorites broadcast on the main thread, while the reminder thread reads the
	 * same lists, hence synchronized.
	 */
	private synchronized void reloadAllEvents() {
		ArrayList<GeoItem> allEventsTmp = new ArrayList<GeoItem>();
		allEventsTmp.addAll(FairData.getInstance().events);
		allEventsTmp.addAll(FairData.getInstance().conferences);
		
		allEvents = new ArrayList<GeoItem>();
		for(GeoItem event : allEventsTmp) {
			if(FavoriteTools.contains(event))
				allEvents.add(event);
		}
		
		// Copies each kind's own start stamp and time text into TS_START_ALL and TIME_ALL, so
		// sorting, parsing and the alert text use one key for both kinds.
		for(GeoItem event : allEvents) {
			String kind = event.getProperty("KIND");
			if(kind != null && kind.equalsIgnoreCase("MEPLAN_SESSIONS")) {
				event.addProperty("TS_START_ALL", event.getProperty("TS_START_EVENT_TIME"));
				event.addProperty("TIME_ALL", event.getProperty("EVENT_TIME"));
			}
			else if(kind != null && kind.equalsIgnoreCase("MEPLAN_EVENT")) {
				event.addProperty("TS_START_ALL", event.getProperty("TS_START"));
				event.addProperty("TIME_ALL", event.getProperty("TIME"));
			}
		}
		
		GeoItemComparator geoItemComparator = new GeoItemComparator(new String[] {"TS_START_ALL"});
		geoItemComparator.sort(allEvents);
		
		// Starts from every favorite; updateFutureEvents then drops those not strictly later than
		// now.
		futureEvents = new ArrayList<GeoItem>(allEvents);
		updateFutureEvents();
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void testAlarm() {
		Calendar cal = Calendar.getInstance();
	    cal.add(Calendar.SECOND, 10);
		long t = cal.getTimeInMillis();
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ReminderReceiver.class);
		intent.putExtra("title", "t");
		intent.putExtra("text", "msg");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT); 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    am.setExact(AlarmManager.RTC_WAKEUP, t, pi);
		} else {
		    am.set(AlarmManager.RTC_WAKEUP, t, pi);
		}
	}
	
	/**
	 * Keeps only events whose start parses and lies after now; an unparsable stamp is logged and
	 * its event dropped. Records the reload time.
	 */
	private void updateFutureEvents() {
		ArrayList<GeoItem> futureTmp = new ArrayList<GeoItem>();
		for(GeoItem event : futureEvents) {
			String dateStr = event.getProperty("TS_START_ALL");
			try {
				SimpleDateFormat sdf = createSimpleDateFormat(dateStr);
				Date d = sdf.parse(dateStr);
				
				long diffMsToEvent = d.getTime() - new Date().getTime();
				if(diffMsToEvent > 0) {
					futureTmp.add(event);
				}
			} catch (ParseException e) {
				Log.e("EventReminder", e.getMessage(), e);
			}
		}
		
		futureEvents = futureTmp;
		
		dateLastReload = new Date();
	}
	
	/**
	 * Runs on the reminder thread, not the main thread; reloads and alarms on the main thread
	 * wait for it, since all three read and change futureEvents.
	 */
	private synchronized void checkReminder() {
		
		// When this returns true the check does nothing, not even the initial load.
		if(MainActivity.notificationDisabledAfterFirstStart())
			return;
		
		if(dateLastReload == null)
			reloadAllEvents();
		
		// show dialog if event start < 15 min from now
		ArrayList<GeoItem> eventsToRemind = new ArrayList<GeoItem>();
		for(GeoItem event : futureEvents) {
			String dateStr = event.getProperty("TS_START_ALL");
			try {
				SimpleDateFormat sdf = createSimpleDateFormat(dateStr);
				Date d = sdf.parse(dateStr);
				
				long diffMsToEvent = d.getTime() - new Date().getTime();
				// The window is (0, 900000) ms: an event starting in 10 minutes is alerted now,
				// one in 20 minutes is caught by a later pass a minute apart.
				if(diffMsToEvent > 0 && diffMsToEvent < 1000*60*15) {
					Log.w("EventReminder", "adding event to eventsToRemind");
					eventsToRemind.add(event);
				}
			} catch (ParseException e) {
				Log.e("EventReminder", e.getMessage(), e);
			}
		}
		
		alertItems = new ArrayList<GeoItem>();
		for(final GeoItem item : eventsToRemind) {
			// Removal happens in this second loop because the scan above iterates futureEvents
			// itself.
			futureEvents.remove(item);
			
			alertItems.add(item);
			remind(item);
		}
	}
	
	private void remind(final GeoItem item) {
		// Posts to the main looper because this is called from the reminder thread and dialogs
		// must be shown on the UI thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				showAlert(item);
			}
		});
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void showAlert(final GeoItem item) {
		// Built on the activity because a dialog needs an activity window; the positive button
		// opens the event's details and the negative one only closes the dialog.
		new AlertDialog.Builder(MainActivity.getInstance())
        .setTitle(LCIDString.getString("REMINDER.ALERT.TITLE"))
        .setMessage(createAlertMsg(item))
        .setPositiveButton(LCIDString.getString("REMINDER.ALERT.DISPLAYEVENT"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { 
            	GeoItemTools.showDetails(item);
            }
         })
        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { 
            	return;
            }
        })
        .setIcon(android.R.drawable.ic_dialog_alert)
         .show();
	}
	
	/**
	 * Picks the pattern by stamp length: 12 characters have no seconds, 13 have a one-digit hour
	 * plus seconds, and any other length is read with a two-digit hour and seconds. E.g.
	 * "201405061430" parses as 14:30.
	 */
	private SimpleDateFormat createSimpleDateFormat(String dateStr) {
		SimpleDateFormat sdf = null;
		if(dateStr.length() == 12) {
			 sdf = new SimpleDateFormat("yyyyMMddHHmm", locale);
		}
		else if(dateStr.length() == 13) {
			sdf = new SimpleDateFormat("yyyyMMddHmmss", locale);
		}
		else {
			sdf = new SimpleDateFormat("yyyyMMddHHmmss", locale);
		}
		return sdf;
	}
	
	/**
	 * Fills the localized template's bracketed placeholders with the quoted NAME, DATE and
	 * TIME_ALL; e.g. a NAME of Keynote is inserted with its quote marks.
	 */
	private String createAlertMsg(GeoItem item) {
		if(item == null)
			return "";
		
		String msg = LCIDString.getString("REMINDER.ALERT.MESSAGE");
		String evtName = "\"" + item.getProperty("NAME") + "\"";
		msg = msg.replace("[Veranstaltungsname]", evtName);
		msg = msg.replace("[Datum]", item.getProperty("DATE"));
		msg = msg.replace("[Uhrzeit]", item.getProperty("TIME_ALL"));
		
		return msg;
	}
	
	public void startReminderThread() {
		stopReminderThread();
		// Creating the thread starts it, since its constructor calls start().
		reminderThread = new ReminderThread();
	}
	/**
	 * Only sets the flag; the old thread leaves its loop once its current sleep of up to a minute
	 * ends.
	 */
	public void stopReminderThread() {
		if(reminderThread != null)
			reminderThread.setStopFlagTrue();
		reminderThread = null;
	}

	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public synchronized void createAndFireAlarms() {
		if(MainActivity.notificationDisabledAfterFirstStart())
			return;
		
		if(futureEvents == null)
			return;
		
		String title = LCIDString.getString("REMINDER.ALERT.TITLE");
		
		// 10 events max
		int cnt = 0;
		// cnt is the list position counted from 1 and serves as the request code, so each alarm
		// has its own PendingIntent; at the eleventh item the loop stops with cnt at 11.
		for(GeoItem event : futureEvents) {
			++cnt;
			if(cnt > 10)
				break;
			
			String dateStr = event.getProperty("TS_START_ALL");
			Date d = null;
			try {
				SimpleDateFormat sdf = createSimpleDateFormat(dateStr);
				d = sdf.parse(dateStr);				
			} catch (ParseException e) {
				Log.e("EventReminder", e.getMessage(), e);
				continue;
			}
			
			long diffMsToEvent = d.getTime() - new Date().getTime();
			if(diffMsToEvent > 0) {
				// Events within 15 minutes get no alarm. E.g. an event at 10:00 checked at 9:30
				// gets an alarm at 9:45, but one checked at 9:50 gets none.
				if(diffMsToEvent > 1000*60*15) {
					long t = d.getTime()-1000*60*15;
					AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
					Intent intent = new Intent(context, ReminderReceiver.class);
					intent.putExtra("title", title);
					intent.putExtra("text", createAlertMsg(event));
					// FLAG_CANCEL_CURRENT replaces any earlier intent with this code, so a rerun
					// resets each position's alarm with new extras.
					PendingIntent pi = PendingIntent.getBroadcast(context, cnt, intent, PendingIntent.FLAG_CANCEL_CURRENT); 
					// setExact is used on KitKat and newer because set may deliver late there.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					    am.setExact(AlarmManager.RTC_WAKEUP, t, pi);
					} else {
					    am.set(AlarmManager.RTC_WAKEUP, t, pi);
					}
				}
			}
		}
		
		// Records the last counter value, 11 when the limit was hit, for resetAllAlarms.
		currentMaxRequestCode = cnt;
	}
	/**
	 * Rebuilds matching PendingIntents to cancel them. Matching ignores extras, so an intent
	 * without extras but with the same request code finds each alarm scheduled above.
	 */
	public void resetAllAlarms() {
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ReminderReceiver.class);
		for(int i=1; i<=currentMaxRequestCode; ++i) {
			PendingIntent pi = PendingIntent.getBroadcast(context, i, intent, 0);
			try {
			am.cancel(pi);
			} catch(Throwable t) {
				Log.e("EventReminder", t.getMessage(), t);
			}
		}
	}
	
	private class ReminderThread extends Thread {
		private boolean stopFlag = false;

		public ReminderThread() {
			start();
		}
		public void setStopFlagTrue() {
			stopFlag = true;
		}
		
		public void run() {
			// Checks, then sleeps a minute; an interrupt only cuts the sleep short and the loop
			// goes on.
			while(stopFlag == false) {
				
				checkReminder();
				
				try {
					Thread.sleep(1000 * 60); // check every minute
				} catch (InterruptedException e) {
					Log.e("ReminderThread", e.getMessage(), e);
				}
			}
		}		
	}
	
}
