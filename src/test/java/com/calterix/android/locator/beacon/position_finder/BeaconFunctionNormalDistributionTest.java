/*
 * Checks that BeaconFunctionNormalDistribution scores a pair of equal signal percentages above a
 * pair 20 percentage points apart.
 */
package com.calterix.android.locator.beacon.position_finder;

import static org.junit.Assert.assertTrue;

import com.calterix.android.locator.math.MathLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BeaconFunctionNormalDistributionTest {

	@Test
	public void beaconRightNextToThePhoneIsScored() {
		// The -35 signal is first turned into the percentage scale, and both calls take their
		// values from it.
		int full = MathLocator.transformBeaconSignalStrengthToPercentage(-35);
		BeaconFunctionNormalDistribution function = new BeaconFunctionNormalDistribution();
		assertTrue(function.getProbability(full, full) > function.getProbability(full, full - 20));
	}
}
