/*
 * Loops while the activity's isRefreshThreadRunning flag is set, sleeping an hour, then calling
 * onRefreshThread; interrupts are logged and do not end the loop.
 */
package com.calterix.android.meplan;

import android.util.Log;

class RefreshRunnable implements Runnable
{
	final MainActivity activity;

	RefreshRunnable(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		while (activity.isRefreshThreadRunning) {
			try {
				final long sleepTime = 1000 * 60 * 60;
				Thread.sleep(sleepTime);
			}
			catch (InterruptedException e) {
				Log.e("MainActivity", "startRefreshThread sleep", e);
			}
			activity.onRefreshThread();
		}
	}
}
