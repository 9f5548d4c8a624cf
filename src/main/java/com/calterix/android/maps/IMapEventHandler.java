/*
 * Receives a MapEvent's sender and tag; the tag may be null.
 */
package com.calterix.android.maps;

public interface IMapEventHandler {
	public void notify(Object sender, Object tag);
}
