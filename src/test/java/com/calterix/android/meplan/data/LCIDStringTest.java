/*
 * Checks two rules the screens rely on: LCIDString returns the text the server sent for a key, or
 * else the key itself, and SearchTools' full-text filter needs every word of a query to match
 * within one property.
 */
package com.calterix.android.meplan.data;

import static org.junit.Assert.*;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the screens rest on: served texts with the key as fallback, and full-text matching.
 */
@RunWith(RobolectricTestRunner.class)
public class LCIDStringTest
{
	@Test
	public void servedTextElseTheKey() throws Exception
	{
		// The served strings exist only after the app has started and loaded.
		AppHost.start();
		assertEquals(FairData.getInstance().stringsByKey.get("DRAWER.EXHIBITORS"), LCIDString.getString("DRAWER.EXHIBITORS"));
		assertNotEquals("DRAWER.EXHIBITORS", LCIDString.getString("DRAWER.EXHIBITORS"));
		// A key the server does not know comes back unchanged.
		assertEquals("NO.SUCH.KEY", LCIDString.getString("NO.SUCH.KEY"));
	}

	@Test
	public void searchNeedsEveryWordInOneProperty()
	{
		GeoItem item = new GeoItem();
		item.addProperty("NAME", "Café Solar Systems");
		item.addProperty("META", "inverters");
		String[] keys = { "NAME", "META" };
		// Matching ignores case and the accent in "Café", and the order of the words.
		assertTrue(SearchTools.fullfillsFilter(item, "SOLAR cafe", keys));
		assertTrue(SearchTools.fullfillsFilter(item, "invert", keys));
		// Each word matches some property, but not both in one property, so the item is rejected.
		assertFalse(SearchTools.fullfillsFilter(item, "solar inverters", keys));
		assertFalse(SearchTools.fullfillsFilter(item, "wind", keys));
		// An empty query lets every item through.
		assertTrue(SearchTools.fullfillsFilter(item, "", keys));
	}
}
