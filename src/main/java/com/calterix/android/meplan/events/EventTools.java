/*
 * Finds the position entry for an event by matching its LOCATION, ignoring case, against each NAME
 * in FairData.eventPositions. It returns the first match cast to GeoPosItem, or null when LOCATION
 * is null or nothing matches.
 */
package com.calterix.android.meplan.events;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.data.FairData;

public class EventTools {

	public static GeoPosItem getEventPosition(final GeoItem event) {
		final String location = event.getProperty("LOCATION");
		if(location != null)
		{
			for (final GeoItem item : FairData.getInstance().eventPositions)
				if (item.getProperty("NAME").equalsIgnoreCase(location))
					return (GeoPosItem) item;
		}
		return null;
	}

}
