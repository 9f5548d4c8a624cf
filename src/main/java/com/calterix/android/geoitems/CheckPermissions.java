package com.calterix.android.geoitems;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Logs the permissions the geo data loading needs but the app lacks.
 */
class CheckPermissions {

	public static void checkPermissions(Activity activity) {
		String[] permissions = new String[] { Manifest.permission.INTERNET };
		for(String permission : permissions){
			if(activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				Log.e("GeoItemProvider", "missing permission " + permission + ": geo items cannot be loaded");
		}
	}
}
