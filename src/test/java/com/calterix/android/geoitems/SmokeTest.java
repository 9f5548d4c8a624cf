package com.calterix.android.geoitems;

import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		assertEquals("meplan", RuntimeEnvironment.getApplication().getString(com.calterix.android.meplan.R.string.app_name));
	}
}
