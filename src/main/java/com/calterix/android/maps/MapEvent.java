/*
 * A multicast event: each registered handler, duplicates included, is notified in registration
 * order.
 */
package com.calterix.android.maps;

import java.util.ArrayList;

/**
 * Calls every registered handler, in registration order, when fired.
 */
public class MapEvent {
	private final ArrayList<IMapEventHandler> handlers = new ArrayList<IMapEventHandler>();

	public void register(IMapEventHandler handler) {
		handlers.add(handler);
	}

	public void fireEvent(Object sender, Object tag) {
		// Iterating a copy lets handlers register during firing; new ones are called from the next
		// firing on.
		for (IMapEventHandler handler : new ArrayList<IMapEventHandler>(handlers)) {
			handler.notify(sender, tag);
		}
	}
}
