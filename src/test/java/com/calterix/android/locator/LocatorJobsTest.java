package com.calterix.android.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The locator's jobs as the app runs them: MainActivity's LocationManager binds LocatorService,
 * which finds venue 7 of stubs/data/locator through the stub server, loads its bundles and turns
 * the radio stand-ins' scans into positions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LocatorJobsTest {

	/** GPS reference of venue 7 = local point (5000, 5000) m. */
	static final double VENUE_LAT = 48.13510, VENUE_LON = 11.69630;

	/** Locator singletons: every test starts the library afresh, as a new app process would. */
	private static final String[] SINGLETONS = { "LocationManager", "base.AppContextHolder", "base.DebugHolder",
			"base.DevelopInterface", "base.FileDirs", "base.GlobalDataLocator", "base.LocationIDFinder",
			"base.LocationServiceManager", "beacon.Beacon_ActScanResultProvider", "beacon.Beacon_PositionCalcThread",
			"beacon.Beacon_PositionProvider", "bundle.LocationServiceBundleDataProvider", "gps.Gps_ActScanResultProvider",
			"gps.Gps_PositionCalcThread", "gps.Gps_PositionProvider", "level.LevelQualityWatcher",
			"magnetic.Magnetic_ActScanResultProvider", "orientation.Orientation_ActScanResultProvider",
			"pressure.Pressure_ActScanResultProvider", "wifi.Wifi_ActScanResultProvider", "wifi.Wifi_PositionCalcThread",
			"wifi.Wifi_PositionProvider", "world.World_PositionCalcThread", "world.World_PositionProvider" };

	Application app;
	Activity activity;
	LocatorService service;
	LocationManager locationManager;
	final List<Location> received = new ArrayList<Location>();
	final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			if (location.isValid()) received.add(location);
		}
	};

	static void resetSingletons() throws Exception {
		for (String name : SINGLETONS) {
			java.lang.reflect.Field field = Class.forName("com.calterix.android.locator." + name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@Before
	public void setUp() throws Exception {
		resetSingletons();
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Starts the app's part (LocationManager) and the service the way Android binds it. */
	void startLocator() {
		locationManager = LocationManager.getService(activity);
		service = Robolectric.buildService(LocatorService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocatorService.class),
				service.onBind(new Intent(app, LocatorService.class)));
	}

	@After
	public void tearDown() throws Exception {
		if (locationManager != null) locationManager.removeUpdates(listener);
		if (service != null) service.onDestroy();
		resetSingletons();
	}

	/** Wi-Fi stand-in: access points in range, each {mac, ssid, dBm}. */
	void wifiInRange(String[][] aps) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String[] ap : aps) {
			ScanResult result = new ScanResult();
			result.BSSID = ap[0];
			result.SSID = ap[1];
			result.level = Integer.parseInt(ap[2]);
			result.frequency = 2437;
			results.add(result);
		}
		ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		wifi.setScanResults(results);
	}

	/** At (5000, 5000) m on the ground floor: the third scan of the venue's route "Hall A ground floor". */
	static final String[][] AT_VENUE_ORIGIN = { { "02:00:00:00:00:01", "Hall-A", "-62" },
			{ "02:00:00:00:00:02", "Hall-A", "-62" }, { "02:00:00:00:00:03", "Hall-Info", "-58" } };

	/**
	 * Runs the main looper while real time passes (the library's threads sleep in real time), with
	 * the looper clock kept in step, until the condition holds or the time is up.
	 */
	static boolean pumpUntil(BooleanSupplier condition, long timeoutMs, Runnable eachStep) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.nanoTime() / 1000000 + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() / 1000000 > end) return false;
			if (eachStep != null) eachStep.run();
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			for (int i = 0; i < 20 && !looper.isIdle(); i++) looper.runOneTask();
			Thread.sleep(50);
		}
		return true;
	}

	static boolean pumpUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		return pumpUntil(condition, timeoutMs, null);
	}

	@Test
	public void wifiScansGiveIndoorPositionsToTheListener() throws Exception {
		wifiInRange(AT_VENUE_ORIGIN);
		startLocator();
		locationManager.requestLocationUpdates(activity, 2000, 1f, listener);

		assertTrue("no Wi-Fi position", pumpUntil(() -> received.size() > 0, 40000));
		Location first = received.get(0);
		assertEquals(2, first.getPosSourceKind());
		assertEquals(VENUE_LAT, first.getLatitude(), 0.00002);
		assertEquals(VENUE_LON, first.getLongitude(), 0.00003);
		assertEquals(0, first.getLevel());
		assertEquals(7, first.getExtras().getInt("LOCATION_ID"));

		Location last = locationManager.getLastKnownLocation();
		assertTrue(last.isValid());
		assertEquals(VENUE_LAT, last.getLatitude(), 0.00002);

		locationManager.removeUpdates(listener);
		pumpUntil(() -> false, 300);
		int count = received.size();
		pumpUntil(() -> false, 5000);
		assertEquals("updates after removeUpdates", count, received.size());
	}
}
