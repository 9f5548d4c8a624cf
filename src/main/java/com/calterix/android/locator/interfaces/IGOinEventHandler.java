package com.calterix.android.locator.interfaces;

/**
 * Handler registered on a GOinEvent; called with the sender and the tag of each fired event.
 */
public interface IGOinEventHandler
{
	void notify(Object sender, Object tag);
}
