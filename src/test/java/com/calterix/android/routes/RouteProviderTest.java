package com.calterix.android.routes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calterix.android.maps.Route_PointLevelChangeKind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Route calculation as MainActivity asks for it, over the local route service.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteProviderTest {
	private Activity activity;
	private RouteProvider calcedProvider;
	private Boolean pathFound;
	private boolean onUiThread;

	@Before
	public void setUp() {
		StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private RouteProvider calcRoute(GpsPos... stops) throws Exception {
		RouteProvider provider = new RouteProvider(activity, "YOUR_ROUTE_PROVIDER_KEY");
		provider.setLandmarkPOIs(new ArrayList<LandmarkPOI>(Arrays.asList(
				new LandmarkPOI(48.13720, 11.69620, 1, UUID.randomUUID(), "Press centre", "NAME"),
				new LandmarkPOI(48.13700, 11.69540, 0, UUID.randomUUID(), "Stairs A1", "NAME"))));
		provider.calcRouteAsync(new ArrayList<GpsPos>(Arrays.asList(stops)), new IRouteProviderListener() {
			@Override
			public void onRouteCalced(RouteProvider routeProvider, boolean pathNotNull) {
				calcedProvider = routeProvider;
				pathFound = pathNotNull;
				onUiThread = Looper.myLooper() == Looper.getMainLooper();
			}
		});
		for (int i = 0; i < 1000 && pathFound == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertSame(provider, calcedProvider);
		assertTrue(onUiThread);
		return provider;
	}

	@Test
	public void routeToAnotherLevelComesInPartsPerLevel() throws Exception {
		// from the information desk at Entrance West to the press centre on the gallery
		RouteProvider provider = calcRoute(new GpsPos(48.1365, 11.6930, 0), new GpsPos(48.1372, 11.6962, 1));

		assertTrue(pathFound);
		ArrayList<RoutePart> parts = provider.getRouteParts();
		assertEquals(2, parts.size());
		// along the aisle to the stairs, which are shorter than the lift, then up
		assertEquals(0, parts.get(0).getLevel());
		assertEquals(Route_PointLevelChangeKind.Up, parts.get(0).getLevelChangeKind());
		assertEquals(3, parts.get(0).getPoints().size());
		assertEquals("Stairs A1", parts.get(0).getLandmark().getName());
		assertEquals(1, parts.get(1).getLevel());
		assertEquals(Route_PointLevelChangeKind.None, parts.get(1).getLevelChangeKind());
		assertEquals("Press centre", parts.get(1).getLandmark().getName());
		// 186 m along the aisle and 56 m to the stairs
		assertEquals(242, parts.get(0).getLengthInMeters(), 3);
	}

	@Test
	public void unconnectedStopsGiveNoPath() throws Exception {
		// the car park's ticket office has no walkway to the halls
		RouteProvider provider = calcRoute(new GpsPos(48.1365, 11.6930, 0), new GpsPos(48.1395, 11.6915, 0));

		assertFalse(pathFound);
		assertNull(provider.getRouteParts());
	}
}
