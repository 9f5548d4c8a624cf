/*
 * Checks that GeoItemComparator sorts a list in place, key by key. Text is compared ignoring case,
 * and a missing property sorts before any value. Numbers are compared by value, and timestamps as
 * text.
 */
package com.calterix.android.geoitems;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

public class GeoItemComparatorTest {

	private static GeoItem item(String... keysAndValues) {
		GeoItem item = new GeoItem();
		for (int i = 0; i < keysAndValues.length; i += 2) item.addProperty(keysAndValues[i], keysAndValues[i + 1]);
		return item;
	}

	private static String names(ArrayList<GeoItem> items) {
		StringBuilder sb = new StringBuilder();
		for (GeoItem item : items) sb.append(item.getProperty("NAME")).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void sortsInPlaceByTheKeysInTurnIgnoringCaseWithMissingValuesFirst() {
		ArrayList<GeoItem> items = new ArrayList<GeoItem>();
		items.add(item("NAME", "zeiss", "HALL", "B1"));
		items.add(item("NAME", "Adler", "HALL", "b1"));
		items.add(item("NAME", "Zeiss", "HALL", "A1"));
		items.add(item("NAME", "Berg"));
		items.add(item("NAME", "apex", "HALL", "A1"));

		// Berg has no HALL and comes first. Apex and Zeiss share A1 and are ordered by NAME, a
		// before z. Adler and zeiss have B1 and b1, which count as equal, so NAME decides again.
		new GeoItemComparator(new String[] {"HALL", "NAME"}).sort(items);

		assertEquals("Berg apex Zeiss Adler zeiss", names(items));
	}

	@Test
	public void comparesNumbersByValueAndTimestampsAsText() {
		ArrayList<GeoItem> items = new ArrayList<GeoItem>();
		items.add(item("NAME", "c", "SORT", "10", "TS_START", "20260305 0930"));
		items.add(item("NAME", "a", "SORT", "2", "TS_START", "20260305 1400"));
		items.add(item("NAME", "b", "SORT", "2", "TS_START", "20260304 1600"));

		// SORT 2 comes before 10 by value, though "10" is before "2" as text. For b and a, both
		// with SORT 2, the earlier TS_START of b decides.
		new GeoItemComparator(new String[] {"SORT", "TS_START"}).sort(items);
		assertEquals("b a c", names(items));

		// By TS_START alone, c's morning start on the later day comes before a's afternoon one.
		new GeoItemComparator(new String[] {"TS_START"}).sort(items);
		assertEquals("b c a", names(items));
	}
}
