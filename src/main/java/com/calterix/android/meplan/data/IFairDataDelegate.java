/*
 * Callback for the result of loading fair data: either success or error.
 */
package com.calterix.android.meplan.data;

public interface IFairDataDelegate {
	public void onFairDataLoaded();
	public void onFairDataError();
}
