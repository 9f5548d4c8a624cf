/*
 * Checks that MapTools turns one NamedGeoPoint, or a list of them, into a bundle string and back
 * without losing anything. The names contain separators, quotes and non-ASCII letters, and the
 * values include negative coordinates and levels, so the format must escape or delimit these
 * safely.
 */
package com.calterix.android.meplan.map;

import static org.junit.Assert.*;

import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.data.PosSource;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The position string of the POS, CURRENT and POINTS extras.
 */
public class MapToolsTest
{
	/**
	 * Compares source, name, coordinates and level; a delta of 0 requires identical doubles. Being
	 * declared in the class, this method hides Assert.assertSame from the static import here.
	 */
	private static void assertSame(NamedGeoPoint expected, NamedGeoPoint actual)
	{
		assertEquals(expected.getPosSource(), actual.getPosSource());
		assertEquals(expected.getDisplayName(), actual.getDisplayName());
		assertEquals(expected.getLatitude(), actual.getLatitude(), 0);
		assertEquals(expected.getLongitude(), actual.getLongitude(), 0);
		assertEquals(expected.getLevel(), actual.getLevel());
	}

	@Test
	public void pointsAndListsRoundTripWithSeparatorsInTheirNames()
	{
		ArrayList<NamedGeoPoint> points = new ArrayList<NamedGeoPoint>(Arrays.asList(
				new NamedGeoPoint(PosSource.POI, "Hall #1 | Stand A1.101 & 50% +", 48.13715, 11.696, 1),
				new NamedGeoPoint(PosSource.Favorite, "Café Übersee, \"Nord\"", -33.8688, -151.2093, -2),
				new NamedGeoPoint(PosSource.Auto, "", 0.0, 0.0, 0)));
		for (NamedGeoPoint point : points)
			assertSame(point, MapTools.toGeoPoint(MapTools.toBundleString(point)));

		// The list form must keep both the order and the count of all three points.
		ArrayList<NamedGeoPoint> back = MapTools.toGeoPoints(MapTools.toBundleString(points));
		assertEquals(3, back.size());
		for (int i = 0; i < 3; i++)
			assertSame(points.get(i), back.get(i));
	}
}
