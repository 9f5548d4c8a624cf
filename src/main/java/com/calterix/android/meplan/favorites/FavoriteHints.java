/*
 * Shows a one-time toast after the first item is made a favourite, remembering in private shared
 * preferences that the hint was given.
 */
package com.calterix.android.meplan.favorites;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.R;

/**
 * Tells the user once, on the first favourite added, where favourites are found.
 */
public class FavoriteHints
{
	private static final String PREFS = "FavoriteHints";
	private static final String KEY_GIVEN = "hintGiven";

	public static void giveHint(Context context, GeoItem item)
	{
		// Meant to run after adding; an item that is not a favourite, e.g. just removed, gives no
		// hint.
		if (!FavoriteTools.contains(item))
			return;
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (sp.getBoolean(KEY_GIVEN, false))
			return;
		// The flag is saved before the toast, so the hint appears at most once.
		sp.edit().putBoolean(KEY_GIVEN, true).apply();
		Toast.makeText(context, R.string.FAVORITE_HINT, Toast.LENGTH_LONG).show();
	}
}
