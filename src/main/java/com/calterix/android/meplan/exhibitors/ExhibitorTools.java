package com.calterix.android.meplan.exhibitors;

import android.content.Context;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.data.FairData;

import java.util.ArrayList;

/**
 * Stand look-ups for exhibitors. An exhibitor names its stands in STAND (one name or a
 * semicolon-separated list); each name is the NAME of a MEPLAN_STAND item.
 */
public class ExhibitorTools {

	/**
	 * Suppresses the automatic INDEX2 popup of the exhibitor list; the filter button still opens it.
	 */
	public static boolean isIndexMenuDisabled = false;

	/**
	 * The stand names of STAND in their order, trimmed, empty pieces left out.
	 */
	public static ArrayList<String> getStandNames(GeoItem exhibitor) {
		ArrayList<String> result = new ArrayList<String>();
		if (exhibitor.hasProperty("STAND")) {
			for (String stand : exhibitor.getProperty("STAND").split(";")) {
				stand = stand.trim();
				if (stand.length() != 0)
					result.add(stand);
			}
		}
		return result;
	}

	/**
	 * The stand item of the first stand name, or null when the exhibitor has no stand or the stand
	 * is not among the fair's stands.
	 */
	public static GeoPosItem getFirstStand(GeoItem exhibitor) {
		ArrayList<String> stands = getStandNames(exhibitor);
		if (stands.size() == 0)
			return null;
		return (GeoPosItem) FairData.getInstance().findLocationByName(stands.get(0));
	}

	/**
	 * "HALL, STAND" of the first stand, the stand alone without a hall, "" without a stand.
	 */
	public static String getFullNameOfFirstStand(Context context, GeoItem exhibitor) {
		ArrayList<String> stands = getStandNames(exhibitor);
		if (stands.size() == 0)
			return "";
		String hall = exhibitor.hasProperty("HALL") ? exhibitor.getProperty("HALL") : "";
		return hall.length() != 0 ? hall + ", " + stands.get(0) : stands.get(0);
	}
}
