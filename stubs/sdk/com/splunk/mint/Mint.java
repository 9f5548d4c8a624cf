// Stand-in for the Splunk MINT SDK (not served by any registry here): only the member the app calls.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporting: a session is started for the given key; uncaught exceptions are logged with it
 * before the previous handler runs.
 */
public class Mint
{
	private static String apiKey;

	public static void initAndStartSession(Context context, String key)
	{
		if (apiKey != null)
			return;
		apiKey = key;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e)
			{
				Log.e("Mint", "crash in session " + apiKey, e);
				if (previous != null)
					previous.uncaughtException(t, e);
			}
		});
	}
}
