package com.calterix.android.locator;

/**
 * Receives the positions that LocationManager delivers, on the UI thread when the listener was
 * registered with an activity.
 */
public interface LocationListener
{
	void onLocationChanged(Location location);
}
