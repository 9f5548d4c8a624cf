/*
 * Callbacks that GeoItemProvider invokes on the UI thread with loaded items or errors.
 */
package com.calterix.android.geoitems;

import java.util.ArrayList;

public interface IGeoItemProviderCallback
{
	public void OnError();
	public void OnLoaded(ArrayList<GeoItem> geoItems);
	public void OnCancel();
	public void onFinished();
}
