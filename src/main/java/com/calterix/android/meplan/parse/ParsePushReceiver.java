/*
 * Turns Parse push messages into an in-app alert dialog and, when the app is in the background, a
 * status-bar notification. onPushReceive reads the push JSON and may keep a "cmd" of the form
 * KIND:UUID in the static currentCmd. It then posts showAlert to the main thread. While currentCmd
 * is set, later pushes are dropped, and the dialog's cancel, back and OK paths each clear it
 * again. On OK, the UUID is looked up in FairData's geoItemByUID and the item is shown in details,
 * on the map or as a navigation target.
 */
package com.calterix.android.meplan.parse;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.general.Dialogs;
import com.calterix.android.meplan.map.MapTools;
import com.parse.ParsePushBroadcastReceiver;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePushReceiver extends ParsePushBroadcastReceiver {

	private static final String TAG = "ParsePushReceiver";

	/**
	 * These are the kinds accepted before the colon in a push "cmd", e.g. "MAPS:<uuid>". Any kind
	 * other than SHOW, MAPS or NAVI does nothing when OK is pressed.
	 */
	private static final String CMD_SHOW = "SHOW";
	private static final String CMD_MAPS = "MAPS";
	private static final String CMD_NAVI = "NAVI";
	private static final String CMD_CUSTOM = "CUSTOM";

	// command of the push alert currently shown; further pushes are ignored while set
	private static String currentCmd = null;

	/**
	 * Overridden with an empty body, so opening a push runs no code here.
	 */
	@Override
	public void onPushOpen(Context context, Intent intent) {
	}

	/**
	 * Only the RECEIVE action is handled, and only while no command alert is pending; the payload
	 * is a JSON string in the "com.parse.Data" extra. A push without "cmd" still shows the alert
	 * but leaves currentCmd null, so it gets no OK button and does not block the next push.
	 */
	@Override
	public void onPushReceive(Context context, Intent intent) {
		try {
			if (intent == null) {
				Log.w(TAG, "Receiver intent null");
			} else {
				if (currentCmd == null
						&& intent.getAction().equals(
								"com.parse.push.intent.RECEIVE")) {
					JSONObject json = new JSONObject(intent.getExtras()
							.getString("com.parse.Data"));

					String cmd = "";
					String msg = "";

					if (json.has("cmd")) {
						cmd = json.getString("cmd");
						if ((cmd != null) && (0 < cmd.length())) {
							// Exactly two parts are required. "SHOW:abc" gives 2 and is kept,
							// while "SHOW", "SHOW:" (split drops the trailing empty part) and
							// "A:B:C" give 1, 1 and 3 and end the push with no alert.
							String[] arr = cmd.split(":");
							if (arr.length != 2) {
								return;
							}

							// Set here rather than on the main thread so that pushes arriving
							// before the posted dialog runs are ignored too, and so that showAlert
							// adds the OK button.
							currentCmd = cmd;
						}
					}

					if (json.has("alert")) {
						msg = json.getString("alert");
					}
					// Runs even when "alert" is missing, then with an empty message.
					showAlertWithHandler(context, msg);
				}
			}

		} catch (JSONException e) {
			Log.w(TAG, "JSONException: " + e.getMessage());
		}
	}

	/**
	 * Posts the work to the main looper so the dialog and notification are built on the UI thread,
	 * whatever thread delivered the push.
	 */
	private void showAlertWithHandler(final Context context, final String msg) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				showAlert(context, msg);

				// The dialog is still created while in the background; the notification lets the
				// user notice the push and bring MainActivity back.
				if (MainActivity.appInBackground) {
					notifyStatusBar(context,
							LCIDString.getString("PUSH.ALERT.TITLE"), msg);
				}
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void showAlert(Context context, String msg) {
		// Built on MainActivity's instance rather than the receiver's context, since an
		// AlertDialog needs an activity window.
		AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(
				MainActivity.getInstance())
				.setTitle(LCIDString.getString("PUSH.ALERT.TITLE"))
				.setMessage(msg)
				.setNegativeButton(LCIDString.getString("PUSH.ALERT.CANCEL"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								currentCmd = null;
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Back or a touch outside releases the guard as cancel does.
								currentCmd = null;
							}
						}).setIcon(android.R.drawable.ic_dialog_alert);

		// OK only appears for a pending command; a plain message gets just the cancel button.
		if (currentCmd != null) {
			alertDlgBuilder.setPositiveButton(
					LCIDString.getString("PUSH.ALERT.OK"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Copied and cleared first so the guard is released even when the
							// lookup or dispatch below finds nothing.
							String cmd = currentCmd;
							currentCmd = null;

							String[] arr = cmd.split(":");
							final String cmdStr = arr[0];
							final String uidStr = arr[1];

							if (cmdStr != null) {
								GeoItem geoItem = null;
								if ((cmdStr != null) && (uidStr != null)) {
									try {
										UUID uid = UUID.fromString(uidStr);
										geoItem = FairData.getInstance().geoItemByUID
												.get(uid);
									} catch (IllegalArgumentException e) {
										// not a UUID: geoItem stays null
									}
								}

								// A second part that is no UUID, or a UID with no entry in
								// geoItemByUID, does nothing.
								if (geoItem != null) {
									if (cmdStr.equals(CMD_SHOW)) {
										GeoItemTools.showDetails(geoItem);
									} else if (cmdStr.equals(CMD_MAPS)) {
										// MAPS and NAVI both need a navigable position; when
										// toNavigationItem returns null, the not-available dialog
										// is shown instead.
										GeoPosItem navItem = GeoItemTools
												.toNavigationItem(geoItem);
										if (navItem != null) {
											MapTools.showOnMap(MainActivity.getInstance(), navItem);
										} else {
											Dialogs.showNotAvailable(MainActivity.getInstance());
										}

									} else if (cmdStr.equals(CMD_NAVI)) {
										GeoPosItem navItem = GeoItemTools
												.toNavigationItem(geoItem);
										if (navItem != null) {
											MapTools.startNavigationTo(MainActivity.getInstance(),
													navItem);
										} else {
											Dialogs.showNotAvailable(MainActivity.getInstance());
										}
									} else if (cmdStr.equals(CMD_CUSTOM)) {

									}
								}
							}
						}
					});
		}
		alertDlgBuilder.show();
	}

	private void notifyStatusBar(Context context, String title, String text) {
		// Tapping the notification starts MainActivity the way the launcher does, with the MAIN
		// action and LAUNCHER category.
		Intent resultIntent = new Intent(context, MainActivity.class);
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resultIntent.setAction(Intent.ACTION_MAIN);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		if ((title == null) || (text == null)) {
			Log.w("ParsePushReceiver notifyStatusBar",
					"title null or text null -> return");
			return;
		}

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title).setContentText(text)
				.setContentIntent(pendingIntent).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE
						| Notification.DEFAULT_LIGHTS);

		Notification notif = notificationBuilder.build();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is fixed at 1, so each new push notification replaces the previous one;
		// setAutoCancel removes it once tapped.
		notificationManager.notify(1, notif);
	}
}
