package com.calterix.android.meplan.general;

import android.app.AlertDialog;
import android.content.Context;

import com.calterix.android.meplan.R;

/**
 * Short messages shared by several screens.
 */
public class Dialogs
{
	/**
	 * The item has no position that map or navigation could use.
	 */
	public static void showNotAvailable(Context context)
	{
		new AlertDialog.Builder(context)
				.setMessage(R.string.NOT_AVAILABLE)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
