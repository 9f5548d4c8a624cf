package com.calterix.android.routes;

import static org.junit.Assert.*;

import com.calterix.android.maps.Route_Point;
import com.calterix.android.maps.Route_PointLevelChangeKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The rules a route's points rest on: shrinking the service's points (Route_Point.parseRoutePoints)
 * and splitting them into parts per level.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutePointsTest {

	private static String pos(double lon, int level, String change) {
		return "<pos lat=\"48.0\" lon=\"" + lon + "\" level=\"" + level + "\""
				+ (change == null ? "" : " level-change-kind=\"" + change + "\"") + "/>";
	}

	@Test
	public void shrinkingKeepsLevelChangesOnAStraightWay() {
		// a straight corridor, stairs up (foot and head at one place), on straight ahead, a lift
		// back down and on to the stop
		String xml = "<route>" + pos(11.000, 0, null) + pos(11.001, 0, null) + pos(11.002, 0, null)
				+ pos(11.002, 1, "UP") + pos(11.003, 1, null) + pos(11.004, 1, null)
				+ pos(11.004, 0, "down") + pos(11.005, 0, null) + "</route>";
		ArrayList<Route_Point> points = Route_Point.parseRoutePoints(xml);

		// of each place the later point stays; points on the line go, those changing level stay
		assertEquals(4, points.size());
		assertEquals(0, points.get(0).getLevel());
		assertEquals(Route_PointLevelChangeKind.Up, points.get(1).getLevelChangeKind());
		assertEquals(1, points.get(1).getLevel());
		assertEquals(Route_PointLevelChangeKind.Down, points.get(2).getLevelChangeKind());
		assertEquals(0, points.get(2).getLevel());
		assertEquals(Route_PointLevelChangeKind.None, points.get(3).getLevelChangeKind());

		ArrayList<RoutePart> parts = new RouteProvider(RuntimeEnvironment.getApplication(), "KEY").toRouteParts(points);
		assertEquals(3, parts.size());
		assertEquals(0, parts.get(0).getLevel());
		assertEquals(Route_PointLevelChangeKind.Up, parts.get(0).getLevelChangeKind());
		// a part ends where the stairs are, and the next one starts there
		assertSame(points.get(1), parts.get(0).getPoints().get(1));
		assertSame(points.get(1), parts.get(1).getPoints().get(0));
		assertEquals(1, parts.get(1).getLevel());
		assertEquals(Route_PointLevelChangeKind.Down, parts.get(1).getLevelChangeKind());
		assertEquals(0, parts.get(2).getLevel());
		assertEquals(Route_PointLevelChangeKind.None, parts.get(2).getLevelChangeKind());
		// 0.002 degrees of longitude at 48 degrees north are about 149 m
		assertEquals(149, parts.get(0).getLengthInMeters(), 2);
	}

	@Test
	public void unreadableAnswersGiveNoPoints() {
		assertNull(Route_Point.parseRoutePoints("<route><pos lat=\"x\"/></route>"));
		assertNull(Route_Point.parseRoutePoints("<route><pos"));
		assertTrue(Route_Point.parseRoutePoints("<route/>").isEmpty());
	}
}
