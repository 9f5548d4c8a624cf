/*
 * Asks Bundle_WifiServices, against the local stub server, for the venue of sets of access point
 * addresses, checking the returned IDs and the reused GOinError.
 */
package com.calterix.android.locator.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calterix.android.locator.base.AppContextHolder;
import com.calterix.android.locator.base.GOinError;
import com.calterix.android.locator.base.MacAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Bundle_WifiServicesTest {

	@Test
	public void venueIsFoundByTheAccessPointsInRange() {
		StubServer.start();
		// as in the service, where the app's LocationManager set it first
		AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
		Bundle_WifiServices services = new Bundle_WifiServices();
		GOinError error = new GOinError();
		// Two addresses give venue 1, while the lone 7a: address gives 0 rather than -1, and the
		// error code stays 0 after both answered lookups.
		assertEquals(1, services.getLocationID(new MacAddress[] { new MacAddress("02:00:00:00:00:04"), new MacAddress("7a:00:00:00:00:01") }, error));
		assertEquals(0, services.getLocationID(new MacAddress[] { new MacAddress("7a:00:00:00:00:01") }, error));
		assertEquals(0, error.getCode());

		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			// With the proxy port set to 1 the lookup is expected to fail, returning -1 with a
			// nonzero error code; the finally block restores the previous port for later tests.
			assertEquals(-1, services.getLocationID(new MacAddress[] { new MacAddress("02:00:00:00:00:04") }, error));
			assertTrue(error.getCode() != 0);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
