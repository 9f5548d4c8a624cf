package com.calterix.android.geoitems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Orders geo items by the given property keys in turn, the next key deciding a tie. Values compare
 * case-insensitively, as whole numbers when both are numbers of int range; longer digit strings,
 * such as timestamps of 12 to 14 digits, compare as text, date first, a 13-digit one with a
 * one-digit hour as its 14-digit form. A missing property counts as "".
 */
public class GeoItemComparator implements Comparator<GeoItem> {
	private final String[] keys;

	public GeoItemComparator(String[] keys) {
		this.keys = keys;
	}

	/**
	 * Sorts the given list itself (stable).
	 */
	public void sort(ArrayList<GeoItem> items) {
		Collections.sort(items, this);
	}

	@Override
	public int compare(GeoItem item1, GeoItem item2) {
		for(String key : keys){
			int result = compareValues(item1.getProperty(key), item2.getProperty(key));
			if(result != 0) return result;
		}
		return 0;
	}

	private static int compareValues(String value1, String value2) {
		if(value1 == null) value1 = "";
		if(value2 == null) value2 = "";
		value1 = padHour(value1);
		value2 = padHour(value2);
		Integer number1 = toNumber(value1);
		Integer number2 = toNumber(value2);
		if(number1 != null && number2 != null)
			return number1.compareTo(number2);
		return value1.compareToIgnoreCase(value2);
	}

	/**
	 * A 13-digit timestamp gets a "0" after its 8 date characters, as TimeTableFragment pads it.
	 */
	private static String padHour(String value) {
		return value.length() == 13 && value.matches("\\d+") ? value.substring(0, 8) + "0" + value.substring(8) : value;
	}

	private static Integer toNumber(String value) {
		try{
			return Integer.valueOf(value.trim());
		}
		catch(NumberFormatException e){
			return null;
		}
	}
}
