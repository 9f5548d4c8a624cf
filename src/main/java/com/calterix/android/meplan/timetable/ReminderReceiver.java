/*
 * Receives the alarm broadcasts that EventReminder schedules and turns their title and text extras
 * into a system notification. Tapping it opens MainActivity. A broadcast missing either extra is
 * logged and ignored.
 */
package com.calterix.android.meplan.timetable;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;

public class ReminderReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.w("ReminderReceiver", "onReceive");
		doNotification(context, intent);	
	}
	
	private void doNotification(Context context, Intent intent) {

		MainActivity.getInstance();
		// The main action and launcher category make the tap open the app the way its launcher
		// entry does.
		Intent resultIntent = new Intent(context, MainActivity.class);
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resultIntent.setAction(Intent.ACTION_MAIN);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(
		        context,0, resultIntent,	        PendingIntent.FLAG_UPDATE_CURRENT);
		
		String title = (String)intent.getExtras().get("title");
		String text = (String)intent.getExtras().get("text");
		
		if(title == null || text == null) {
			Log.w("ReminderReceiver", "title null or text null -> return");
			return;
		}
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(text).setContentIntent(resultPendingIntent)
				.setAutoCancel(true).setDefaults(
						Notification.DEFAULT_VIBRATE
								| Notification.DEFAULT_SOUND
								| Notification.DEFAULT_LIGHTS);
		
		Notification notif = notificationBuilder.build();
		
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// With the fixed id 1, each new reminder replaces any reminder notification still shown,
		// and auto-cancel removes it once tapped.
		mNotificationManager.notify(1, notif);
	}

}
