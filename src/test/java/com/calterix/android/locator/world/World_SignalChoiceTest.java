/*
 * Calls World_PositionCalcThread's private findSignalType through reflection, giving a tact and an
 * age for each source, and checks which source it picks as readings age and when a GPS affinity is
 * set.
 */
package com.calterix.android.locator.world;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/**
 * Which source World_PositionCalcThread publishes: 0 none, 1 GPS, 2 Wi-Fi, 3 beacon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class World_SignalChoiceTest {

	private int choose(int wifiTact, long wifiAgeMs, int gpsTact, long gpsAgeMs, int beaconTact, long beaconAgeMs) throws Exception {
		Method find = World_PositionCalcThread.class.getDeclaredMethod("findSignalType", int.class, long.class, int.class,
				long.class, int.class, long.class);
		find.setAccessible(true);
		long now = System.currentTimeMillis();
		// A zero tact is passed with timestamp 0; otherwise the timestamp is now minus the age.
		return (Integer) find.invoke(World_PositionCalcThread.getInstance(), wifiTact, wifiTact == 0 ? 0 : now - wifiAgeMs,
				gpsTact, gpsTact == 0 ? 0 : now - gpsAgeMs, beaconTact, beaconTact == 0 ? 0 : now - beaconAgeMs);
	}

	@Test
	public void freshBeaconBeatsWifiWhichBeatsGpsUnlessTheAffinitySaysGps() throws Exception {
		assertEquals(0, choose(0, 0, 0, 0, 0, 0));
		assertEquals(3, choose(4, 1000, 2, 1000, 5, 1000));
		assertEquals(3, choose(0, 0, 0, 0, 5, 1000));
		// These cases bound the age limits: a beacon counts at 1 s but not 11 s, Wi-Fi at 1 s but
		// not 31 s, GPS at 1 s but not 21 s.
		assertEquals(2, choose(4, 1000, 2, 1000, 5, 11000));
		assertEquals(2, choose(4, 1000, 2, 1000, 0, 0));
		assertEquals(1, choose(4, 31000, 2, 1000, 0, 0));
		assertEquals(0, choose(4, 31000, 2, 21000, 0, 0));
		World_PositionProvider.getInstance().setGpsAffinity(0.6);
		try {
			assertEquals(1, choose(4, 1000, 2, 1000, 0, 0));
		} finally {
			// The provider is a singleton, so the affinity is reset to -1 even when the assertion
			// fails.
			World_PositionProvider.getInstance().setGpsAffinity(-1);
		}
	}
}
