package com.calterix.android.locator.interfaces;

/**
 * Implemented by the parts whose settings can be changed by key and value at run time.
 */
public interface ISettingsChanged
{
	void notifySettingsChanged(String key, String value);
}
