package com.calterix.android.meplan.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.LCIDString;

/**
 * Tells the user when the device has no network connection, so that missing images and lists
 * are explained.
 */
public class ConnectionTest
{
	public void check(Activity activity)
	{
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected())
			return;

		new AlertDialog.Builder(activity)
				.setTitle(getString(activity, "INTERNETCONNECTIONERROR.TITLE", R.string.INTERNETCONNECTIONERROR_TITLE))
				.setMessage(getString(activity, "INTERNETCONNECTIONERROR.MESSAGE", R.string.INTERNETCONNECTIONERROR_MESSAGE))
				.setPositiveButton(getString(activity, "INTERNETCONNECTIONERROR.CANCEL", R.string.INTERNETCONNECTIONERROR_CANCEL), null)
				.show();
	}

	/**
	 * The fair's text for the key, else the app's own.
	 */
	private String getString(Activity activity, String key, int resId)
	{
		String v = LCIDString.getString(key);
		if (v.equals(key))
			return activity.getString(resId);
		return v;
	}
}
