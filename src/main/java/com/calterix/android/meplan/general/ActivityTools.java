/*
 * Registers a one-shot receiver for ACTION_CLOSE_MODAL on the given activity; when the broadcast
 * arrives, the receiver unregisters itself and then finishes the activity.
 */
package com.calterix.android.meplan.general;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calterix.android.meplan.data.BroadcastEvents;

/**
 * Lets a modal activity be closed from elsewhere through ACTION_CLOSE_MODAL.
 */
public class ActivityTools
{
	public static void applyCloseProvider(final Activity activity)
	{
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Unregistering first releases the anonymous receiver, which nothing else
				// references, and keeps a later broadcast from reaching it again.
				activity.unregisterReceiver(this);
				activity.finish();
			}
		}, new IntentFilter(BroadcastEvents.ACTION_CLOSE_MODAL));
	}
}
