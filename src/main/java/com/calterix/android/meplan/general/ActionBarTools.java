package com.calterix.android.meplan.general;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import com.calterix.android.meplan.data.FairData;

/**
 * Gives an activity's action bar the fair's primary colour, as MainActivity's has.
 */
public class ActionBarTools
{
	public static void applyBackground(Activity activity)
	{
		activity.getActionBar().setBackgroundDrawable(new ColorDrawable(FairData.getPrimaryColor()));
	}
}
