/*
 * Runs the locator library end to end under Robolectric: each test clears the library's singleton
 * instances, starts the stub server, grants the location and Bluetooth scan permissions, enables
 * the Bluetooth adapter, and then starts LocationManager with LocatorService bound to it. Shadowed
 * Wi-Fi scan results, BLE advertisements, GPS fixes and sensor events are fed in. pumpUntil then
 * runs the main looper in real time until positions reach the listener, which keeps only valid
 * ones in received. Other tests write venue records with Serializer, read them with Deserializer,
 * drive the bundle loaders, or count threads by their stacks to check that starts and stops leave
 * one worker of each kind. tearDown removes the listener, destroys the service and clears the
 * singletons again.
 */
package com.calterix.android.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.calterix.android.locator.base.AppContextHolder;
import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.FileDirs;
import com.calterix.android.locator.base.LocationServiceManager;
import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.beacon.BeaconInfo;
import com.calterix.android.locator.beacon.Beacon_ActScanResultProvider;
import com.calterix.android.locator.beacon.Beacon_PositionCalcThread;
import com.calterix.android.locator.beacon.Beacon_Quality1Table;
import com.calterix.android.locator.beacon.Beacon_Quality1TableLoader;
import com.calterix.android.locator.beacon.Beacon_RefRouteMapLoader;
import com.calterix.android.locator.beacon.Beacon_ReferenceRouteMap;
import com.calterix.android.locator.beacon.Beacon_Scan;
import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;
import com.calterix.android.locator.gps.Gps_PositionCalcThread;
import com.calterix.android.locator.math.MathLocator;
import com.calterix.android.locator.pressure.Pressure_ActScanResultProvider;
import com.calterix.android.locator.wifi.ApQuality1Table;
import com.calterix.android.locator.wifi.Wifi_ApExludeTableLoader;
import com.calterix.android.locator.wifi.Wifi_ApQuality1TableLoader;
import com.calterix.android.locator.wifi.Wifi_PositionCalcThread;
import com.calterix.android.locator.wifi.Wifi_RefRouteMapLoader;
import com.calterix.android.locator.wifi.Wifi_ReferenceRouteMap;
import com.calterix.android.locator.wifi.Wifi_Scan;
import com.calterix.android.locator.world.World_PositionCalcThread;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.RegisterContentProviderHandler;
import stubserver.StubServer;

/**
 * The locator's jobs as the app runs them: MainActivity's LocationManager binds LocatorService,
 * which finds venue 1 of stubs/data/locator through the stub server, loads its bundles and turns
 * the radio stand-ins' scans into positions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LocatorJobsTest {

	/** GPS reference of venue 1 = local point (5000, 5000) m. */
	static final double VENUE_LAT = 48.13600, VENUE_LON = 11.69500;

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
	/**
	 * Only valid locations, appended on the main thread in arrival order; lastOfKind searches it
	 * from the end.
	 */
	final List<Location> received = new ArrayList<Location>();
	/**
	 * The assertion fails the test as soon as any location is delivered on a thread other than the
	 * main looper's.
	 */
	final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			if (location.isValid()) received.add(location);
		}
	};

	/**
	 * Sets the static field named instance in each listed class to null by reflection, so the next
	 * getInstance or getService builds a fresh object. A listed class without such a field makes
	 * Class.forName or getDeclaredField throw, and the test fails.
	 */
	static void resetSingletons() throws Exception {
		for (String name : SINGLETONS) {
			java.lang.reflect.Field field = Class.forName("com.calterix.android.locator." + name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@Before
	public void setUp() throws Exception {
		// Clearing comes before anything touches the library, so nothing left over from an
		// earlier, possibly failed, test carries into this one.
		resetSingletons();
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// The permissions are granted up front, so any permission check the library makes during
		// the tests finds them held.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		// A plain Activity, created and resumed by setup, is the context passed to LocationManager
		// and requestLocationUpdates.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Starts the app's part (LocationManager) and the service the way Android binds it. */
	void startLocator() {
		locationManager = LocationManager.getService(activity);
		// The service is created directly so the test holds the instance; it is not started
		// through the app.
		service = Robolectric.buildService(LocatorService.class).create().get();
		// Registering the binder from onBind for LocatorService's component makes any bindService
		// from the app's side connect to this one service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocatorService.class),
				service.onBind(new Intent(app, LocatorService.class)));
	}

	@After
	public void tearDown() throws Exception {
		// The listener is removed before the service is destroyed; both are null-checked because
		// some tests never start the locator or set service to null themselves.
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
			// Every result gets the same 2437 MHz frequency, a channel in the 2.4 GHz band.
			result.frequency = 2437;
			results.add(result);
		}
		ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		// The shadow returns this list from every scan until it is set again, so the same access
		// points stay in range for the whole test.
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
		// The deadline is in milliseconds on the monotonic nanoTime clock, so changes to the wall
		// clock do not shorten or stretch the wait.
		long end = System.nanoTime() / 1000000 + timeoutMs;
		while (!condition.getAsBoolean()) {
			// The condition is checked before each round. A condition that already holds returns
			// true without any step, and on timeout the method returns false without running
			// eachStep again.
			if (System.nanoTime() / 1000000 > end) return false;
			// The step runs before the looper, so the scans, events or fixes it pushes are handled
			// in the same round.
			if (eachStep != null) eachStep.run();
			// The shadow clock moves 50 ms per round to match the 50 ms real sleep below, so
			// delayed messages and timers on the main looper come due at about real speed.
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			// At most 20 tasks run per round, so a looper that keeps posting work still lets the
			// round sleep and the deadline be checked.
			for (int i = 0; i < 20 && !looper.isIdle(); i++) looper.runOneTask();
			// The real sleep gives the library's own threads time to run between rounds.
			Thread.sleep(50);
		}
		return true;
	}

	/**
	 * The same wait with no step run each round.
	 */
	static boolean pumpUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		return pumpUntil(condition, timeoutMs, null);
	}

	@Test
	public void wifiScansGiveIndoorPositionsToTheListener() throws Exception {
		wifiInRange(AT_VENUE_ORIGIN);
		startLocator();
		locationManager.requestLocationUpdates(activity, 2000, 1f, listener);

		// Up to 40 s, because the venue must first be found through the stub server and its
		// bundles loaded before a Wi-Fi scan can be placed.
		assertTrue("no Wi-Fi position", pumpUntil(() -> received.size() > 0, 40000));
		Location first = received.get(0);
		// Kind 2 marks Wi-Fi positions in these tests; GPS positions are checked as kind 1 and
		// beacon positions as kind 3.
		assertEquals(2, first.getPosSourceKind());
		// The scan matches local point (5000, 5000) m, which is the venue's GPS reference itself.
		// Both tolerances come to about 2.2 m: 0.00002° of latitude is about 2.2 m, and 0.00003°
		// of longitude at this latitude is also about 2.2 m.
		assertEquals(VENUE_LAT, first.getLatitude(), 0.00002);
		assertEquals(VENUE_LON, first.getLongitude(), 0.00003);
		assertEquals(0, first.getLevel());
		// LOCATION_ID in the extras carries the venue found, here venue 1.
		assertEquals(1, first.getExtras().getInt("LOCATION_ID"));

		// the venue's loaders: one asked for the venue while a failing load runs (held back here)
		// loads it after; asked again for the venue they hold, all keep it in use
		String dir = LocationServiceBundleDataProvider.WIFI_MAP_DIR;
		final Wifi_RefRouteMapLoader routes = new Wifi_RefRouteMapLoader(dir);
		final Wifi_ApQuality1TableLoader qualities = new Wifi_ApQuality1TableLoader(dir);
		final Wifi_ApExludeTableLoader excludes = new Wifi_ApExludeTableLoader(dir);
		routes.loadMap(1);
		qualities.loadMap(1);
		// While this thread holds the loader's lock, the load of venue 99 started by the first
		// call is held back, so the request for venue 1 is made while that failing load is still
		// under way.
		synchronized (excludes) {
			excludes.loadMap(99);
			excludes.loadMap(1);
		}
		// The loads finish off the test thread, so their results are polled, with at most 5 s of
		// waiting.
		assertTrue(pumpUntil(() -> routes.getMap() != null && qualities.getApQuality1Table() != null && excludes.getApExcludeTable() != null, 5000));
		// Asking again for the venue a loader already holds must leave its data available at once,
		// with no pumping in between.
		routes.loadMap(1);
		assertNotNull(routes.getMap());
		qualities.loadMap(1);
		assertNotNull(qualities.getApQuality1Table());
		excludes.loadMap(1);
		assertNotNull(excludes.getApExcludeTable());

		Location last = locationManager.getLastKnownLocation();
		assertTrue(last.isValid());
		assertEquals(VENUE_LAT, last.getLatitude(), 0.00002);

		locationManager.removeUpdates(listener);
		// A short pump lets deliveries that were already posted before removeUpdates run, so they
		// are part of the baseline count.
		pumpUntil(() -> false, 300);
		int count = received.size();
		// Five more seconds, more than two 2000 ms update intervals, must add no location.
		pumpUntil(() -> false, 5000);
		assertEquals("updates after removeUpdates", count, received.size());
	}

	/** Metres east and south of the venue's GPS reference, as latitude/longitude differences. */
	static double dLat(double metresSouth) {
		// One degree of latitude is taken as 111320 m, and metres south give a negative
		// difference: 20 m south is -20/111320 ≈ -0.00018°.
		return -metresSouth / 111320.0;
	}

	static double dLon(double metresEast) {
		// A degree of longitude shrinks with the cosine of the latitude. At 48.136° the cosine is
		// about 0.6674, so 10 m east is 10/(111320·0.6674) ≈ 0.000135°.
		return metresEast / (111320.0 * Math.cos(Math.toRadians(VENUE_LAT)));
	}

	/**
	 * Searching from the newest entry back returns the latest location of that kind, or null if
	 * none has arrived yet.
	 */
	Location lastOfKind(int kind) {
		for (int i = received.size() - 1; i >= 0; i--) {
			if (received.get(i).getPosSourceKind() == kind) return received.get(i);
		}
		return null;
	}

	/** BLE stand-in: one advertisement of each beacon {mac, name, dBm} to the running LE scans. */
	Runnable beaconsInRange(final String[][] beacons) {
		final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		final byte[] record = new byte[31];
		// Byte 29 is set to -59, the same value the BeaconInfo records in this test are built
		// with; all other bytes stay zero.
		record[29] = (byte) -59;
		// The advertisements are returned as a Runnable, so pumpUntil can repeat them every round
		// while the library's LE scans come and go.
		return () -> {
			// The callbacks are copied into a new list first, so a scan started or stopped from
			// inside onLeScan does not change the collection being iterated.
			for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks())) {
				for (String[] beacon : beacons) {
					BluetoothDevice device = ShadowBluetoothDevice.newInstance(beacon[0]);
					shadowOf(device).setName(beacon[1]);
					callback.onLeScan(device, Integer.parseInt(beacon[2]), record);
				}
			}
		};
	}

	/** Second scan of the route "Hall A east wing": (5010, 5020) m. */
	static final String[][] AT_STAND_12 = { { "0C:F3:EE:00:00:01", "Stand 12", "-65" }, { "0C:F3:EE:00:00:02", "Stand 14", "-80" } };

	@Test
	public void beaconPositionsArePreferredOverWifiWhileFresh() throws Exception {
		wifiInRange(AT_VENUE_ORIGIN);
		startLocator();
		locationManager.requestLocationUpdates(activity, 500, 1f, listener);

		assertTrue("no Wi-Fi position", pumpUntil(() -> lastOfKind(2) != null, 40000));
		// Beacons start advertising only after a Wi-Fi position exists, so by then the venue's
		// data has been loaded.
		Runnable beacons = beaconsInRange(AT_STAND_12);
		assertTrue("no beacon position", pumpUntil(() -> lastOfKind(3) != null, 20000, beacons));
		Location beacon = lastOfKind(3);
		// The beacons match the route scan at (5010, 5020) m, which is 10 m east and 20 m south of
		// the reference (5000, 5000). That gives about -0.00018° of latitude and +0.000135° of
		// longitude, each held to about 3 m.
		assertEquals(VENUE_LAT + dLat(20), beacon.getLatitude(), 0.00003);
		assertEquals(VENUE_LON + dLon(10), beacon.getLongitude(), 0.00004);

		int count = received.size();
		// The result of this wait is not asserted. Fewer than three new locations still pass, but
		// every one delivered while the beacons keep advertising must be of kind 3.
		pumpUntil(() -> received.size() >= count + 3, 10000, beacons);
		for (int i = count; i < received.size(); i++) assertEquals(3, received.get(i).getPosSourceKind());
	}

	@Test
	public void gpsFixesGivePositionsOutsideAnyVenue() throws Exception {
		ShadowLocationManager gps = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		startLocator();
		locationManager.requestLocationUpdates(activity, 500, 1f, listener);

		// The fix lies about 8.5 km west of the venue reference, so no venue is found and the
		// position must come from GPS.
		final android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.14000);
		fix.setLongitude(11.58000);
		fix.setAccuracy(8f);
		assertTrue("no GPS position", pumpUntil(() -> lastOfKind(1) != null, 20000, () -> {
			// Each round sends a copy stamped with the current wall time and elapsed realtime, so
			// every simulated fix is a new one rather than a repeat of the first one's stamps.
			android.location.Location f = new android.location.Location(fix);
			f.setTime(System.currentTimeMillis());
			f.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
			gps.simulateLocation(f);
		}));
		Location location = lastOfKind(1);
		assertEquals(48.14000, location.getLatitude(), 0.000001);
		assertEquals(11.58000, location.getLongitude(), 0.000001);
		assertEquals(8f, location.getAccuracyInMeters(), 0.001f);
		// no venue found
		assertTrue(location.getExtras().getInt("LOCATION_ID") <= 0);

		// the service going away stops GPS
		service.onDestroy();
		service = null;
		assertTrue(gps.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void listenerRemovedAndRequestedAgainIsPolledByOneThread() throws Exception {
		// startLocator is not called, so no service is registered for binding; only the manager's
		// polling thread is examined.
		locationManager = LocationManager.getService(activity);
		locationManager.requestLocationUpdates(activity, 500, 1f, listener);
		locationManager.removeUpdates(listener);
		locationManager.requestLocationUpdates(activity, 500, 1f, listener);
		// past the first thread's 2-second sleep
		Thread.sleep(2500);
		int polling = 0;
		// Counts threads whose stack holds the run method of any nested class of LocationManager,
		// found by the name prefix with '$'. The break counts each thread once, even when several
		// such frames are on its stack.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith(LocationManager.class.getName() + "$") && frame.getMethodName().equals("run")) {
					polling++;
					break;
				}
			}
		}
		// After the first thread's sleep that thread must have ended, leaving only the thread
		// started by the second request.
		assertEquals(1, polling);
	}

	/** Threads running the run method of the given class. */
	static int running(Class<?> runnable) {
		// Only the exact class name matches, and each thread counts at most once, however many
		// matching frames its stack holds.
		int count = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals(runnable.getName()) && frame.getMethodName().equals("run")) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	@Test
	public void serviceWorkedOffAndOnAgainRunsOneOfEachCalcThread() throws Exception {
		startLocator();
		// as the service does on its work-off and work-on messages
		LocationServiceManager.getInstance().exit(service);
		LocationServiceManager.getInstance().init(service);
		final Class<?>[] calcThreads = { World_PositionCalcThread.class, Wifi_PositionCalcThread.class,
				Gps_PositionCalcThread.class, Beacon_PositionCalcThread.class };
		// Threads from before exit may still be ending, so the counts are polled until each class
		// has exactly one. The wait's result is not asserted; the loop below checks each class and
		// names the one that fails.
		pumpUntil(() -> running(calcThreads[0]) == 1 && running(calcThreads[1]) == 1
				&& running(calcThreads[2]) == 1 && running(calcThreads[3]) == 1, 3000);
		for (Class<?> calcThread : calcThreads) assertEquals(calcThread.getSimpleName(), 1, running(calcThread));
	}

	@Test
	public void locatorUnbindsConnectedOrNotBindsAgainAndCanBeDropped() throws Exception {
		startLocator();
		// The locator field is read directly from LocationManager.
		Locator locator = locationManager.locator;
		locator.doBind();
		// Idling the main looper delivers the connection registered in startLocator, after which
		// isBindDone reports true.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(locator.isBindDone());
		// Unbinding a connected locator must clear the flag at once.
		locator.doUnbind();
		assertFalse(locator.isBindDone());
		locator.doBind();
		// Without idling the looper, the bind is recorded but not yet connected.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		// unbound before the connection is made
		locator.doUnbind();
		// Unbinding before the connection is made must still remove the recorded connection.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

		// A Locator that is created and never used must be collectable. Only the weak reference
		// points at it, and System.gc is called every round until the reference is cleared.
		final WeakReference<Locator> dropped = new WeakReference<Locator>(new Locator(app));
		assertTrue("dropped locator kept", pumpUntil(() -> {
			System.gc();
			return dropped.get() == null;
		}, 5000));
	}

	@Test
	public void wifiDataTakesEmptyScansLevelsPastTheTableAndBrokenRoutes() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// All three records go into one stream and are read back in the same order by one
		// Deserializer, so each read must stop exactly at the end of its own record.
		Serializer ser = new Serializer(bytes);
		// as the empty scan published after ten empty results
		assertTrue(new Wifi_Scan().serialize(ser));
		// quality 5 up to level 10, then 8 up to level 60
		ser.writeObjectHashID(MathLocator.GetHash("ApQuality1Table"));
		ser.writeVersion((short) 1);
		ser.writeCount(1);
		ser.writeObjectHashID(MathLocator.GetHash("ApQuality1TableEntry"));
		new MacAddress("02:00:00:00:00:01").serialize(ser);
		ser.writeCount(2);
		for (short value : new short[] { 10, 5, 60, 8 }) ser.writeShort(value);
		// a map of two routes whose first one is something else
		ser.writeObjectHashID(MathLocator.GetHash("WifiReferenceRouteMap"));
		ser.writeVersion((short) 2);
		ser.writeUUID(new UUID(0, 1));
		ser.writeCount(2);
		// Only the first route's type hash is written and nothing follows it, so the map cannot be
		// read to the end.
		ser.writeObjectHashID(MathLocator.GetHash("WifiGpsRef"));
		ser.close();

		Deserializer des = new Deserializer(new ByteArrayInputStream(bytes.toByteArray()));
		Wifi_Scan scan = new Wifi_Scan();
		assertTrue(scan.deserialize(des));
		assertEquals(0, scan.getNumAps());
		ApQuality1Table table = new ApQuality1Table();
		assertTrue(table.deserialize(des));
		// Level 49 lies beyond the first pair's level 10 and within the second pair's 60, so the
		// quality is 8.
		assertEquals(8, table.GetQuality(new MacAddress("02:00:00:00:00:01"), (short) 49));
		Wifi_ReferenceRouteMap map = new Wifi_ReferenceRouteMap(LocationServiceBundleDataProvider.WIFI_MAP_DIR, 1);
		assertFalse(map.deserialize(des));
		// After a failed read the map must hold no routes.
		assertEquals(0, map.getRouteCount());
	}

	@Test
	public void sensorsFeedHeadingFloorWatchAndMoveDetection() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		final Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowSensors.addSensor(pressure);
		shadowSensors.addSensor(accelerometer);
		shadowSensors.addSensor(magnetometer);
		// The sensors are added before the locator starts, so its listeners can register on them.
		wifiInRange(AT_VENUE_ORIGIN);
		startLocator();
		locationManager.requestLocationUpdates(activity, 500, 1f, listener);

		final int[] samplesAtVenue = { 0 };
		// lying flat, magnetic north to the left: the phone's top points east; once the floor watch
		// has calibrated (50 samples) at the venue, 0.6 hPa less pressure, about 5 m higher
		Runnable step = () -> {
			// This counts rounds since the first Wi-Fi position. From the 60th such round on, the
			// pressure drops by 0.6 hPa, ten rounds after the 50 samples the floor watch
			// calibrates with.
			if (lastOfKind(2) != null) samplesAtVenue[0]++;
			float hPa = samplesAtVenue[0] < 60 ? 1013.25f : 1012.65f;
			shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(pressure)
					.setValues(new float[] { hPa }).setTimestamp(System.nanoTime()).build(), pressure);
			shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0f, 0f, 9.81f }).setTimestamp(System.nanoTime()).build(), accelerometer);
			shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
					.setValues(new float[] { -22f, 0f, -40f }).setTimestamp(System.nanoTime()).build(), magnetometer);
		};
		// The wait ends only when a Wi-Fi position's raw data shows the lowered pressure value and
		// the watch's relative height has passed 4 m.
		assertTrue("no position with the lower pressure", pumpUntil(() -> {
			Location last = lastOfKind(2);
			// the height is taken from whole seconds of samples, so it follows a second later
			return last != null && last.getExtras().getString("RAW_DATA", "").contains("value=\"1012.6")
					&& Pressure_ActScanResultProvider.getInstance().getPressureLevelWatcher().getActMeasuredRelHeightInMeter() > 4f;
		}, 40000, step));
		Location location = lastOfKind(2);
		// The field and gravity, held constant every round, must give an orientation of 180° to
		// within 1°.
		assertEquals(180.0, location.getOrientationInDegree(), 1.0);
		assertTrue(location.getExtras().getString("RAW_DATA").contains("<orientation "));
		assertTrue(location.getExtras().getString("RAW_DATA").contains("<magnetic "));
		// Near sea level 1 hPa is about 8.2 m of height, so 0.6 hPa is about 4.9 m, checked here
		// to within 0.6 m.
		assertEquals(4.9f, Pressure_ActScanResultProvider.getInstance().getPressureLevelWatcher().getActMeasuredRelHeightInMeter(), 0.6f);
		// -1 would mean no accelerometer to watch
		assertEquals(0, LocationServiceManager.getInstance().getPassiveTimeInSeconds());
	}

	@Test
	public void serviceAnswersItsMessages() throws Exception {
		// The fourth access point, with the strongest signal, is the one the after-AP scan result
		// must leave out.
		String[][] withHotspot = { AT_VENUE_ORIGIN[0], AT_VENUE_ORIGIN[1], AT_VENUE_ORIGIN[2], { "02:00:00:00:00:09", "Phone-Hotspot", "-50" } };
		wifiInRange(withHotspot);
		startLocator();
		locationManager.requestLocationUpdates(activity, 500, 1f, listener);
		final Locator locator = locationManager.locator;
		assertTrue("no position", pumpUntil(() -> received.size() > 0, 40000));
		Runnable beacons = beaconsInRange(AT_STAND_12);
		assertTrue(pumpUntil(() -> lastOfKind(3) != null, 20000, beacons));

		// Each request must return true at once; its answer arrives later and is polled through
		// the matching getter.
		assertTrue(locator.serviceStartGetWifiScans());
		assertTrue(pumpUntil(() -> locator.getWifiScanResult() != null && locator.getWifiScanResult().length == 4, 5000));
		assertTrue(locator.serviceStartGetWifiScansAfterAp());
		assertTrue(pumpUntil(() -> locator.getWifiScanResult().length == 3, 5000));
		assertFalse(String.join("|", locator.getWifiScanResult()).contains("02:00:00:00:00:09"));
		assertTrue(locator.serviceStartGetBeaconScans());
		assertTrue(pumpUntil(() -> locator.getBeaconScanResult() != null && locator.getBeaconScanResult().length == 2, 5000));
		assertTrue(locator.serviceStartGetRawData());
		assertTrue(pumpUntil(() -> locator.getRawData().startsWith("<measure><scan "), 5000));
		// The raw data must show the info access point's -58 dBm as levelPercent 32.
		assertTrue(locator.getRawData(), locator.getRawData().contains("mac=\"02:00:00:00:00:03\" rssi=\"-58\" levelPercent=\"32\""));

		final List<Message> replies = new ArrayList<Message>();
		// Replies go to a handler on the main looper, so pumpUntil delivers them.
		// Message.obtain(msg) copies each one, because the original is recycled after
		// handleMessage returns.
		Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
			}
		});
		// A new Messenger over the service's binder sends straight to the service and bypasses the
		// Locator.
		Messenger toService = new Messenger(service.onBind(new Intent(app, LocatorService.class)));
		// Messages 12 and 103 each get one reply, in this order: the first carries the last Wi-Fi
		// scan time and the second a recorded walk.
		for (int what : new int[] { 12, 103 }) {
			Message msg = Message.obtain(null, what);
			msg.replyTo = replyTo;
			toService.send(msg);
		}
		assertTrue(pumpUntil(() -> replies.size() == 2, 5000));
		Bundle alive = replies.get(0).getData();
		assertTrue(alive.getLong("PAR_WIFI_LAST_WIFI_SCAN_TIMESTAMP") > 0);
		String walk = replies.get(1).getData().getString("PAR_CREATE_VIRTUAL_WALK_FROM_RECORDER");
		assertTrue(walk, walk.startsWith("<measure><scan ") && walk.contains("02:00:00:00:00:03"));

		// Starting the service must have registered WalkItemsProvider with the stub server for the
		// given authority.
		assertEquals("com.calterix.android.locator.WalkItemsProvider",
				RegisterContentProviderHandler.registeredProvider("com.calterix.android.meplan"));

		// walk simulation on (no reply), then work off: scanning stops once, without failing
		toService.send(Message.obtain(null, 10));
		toService.send(Message.obtain(null, 201));
		// Both messages get 500 ms to be handled, and neither may make the test fail.
		pumpUntil(() -> false, 500);
		assertEquals(2, com.calterix.android.locator.wifi.Wifi_ActScanResultProvider.getInstance().getActiveScanSource());
	}

	@Test
	public void walkSimulationMovesThePosition() throws Exception {
		wifiInRange(AT_VENUE_ORIGIN);
		startLocator();
		// The provider is registered under its authority, so inserts through the content resolver
		// reach it.
		Robolectric.setupContentProvider(WalkItemsProvider.class, "com.calterix.android.locator.WalkItemsProvider");
		locationManager.requestLocationUpdates(activity, 500, 1f, listener);
		assertTrue("no position", pumpUntil(() -> lastOfKind(2) != null, 40000));

		final Uri uri = Uri.parse("content://com.calterix.android.locator.WalkItemsProvider/walkitems");
		ContentValues on = new ContentValues();
		on.put("CMD", "SIMU_ON");
		// A CMD value of SIMU_ON switches the service to taking walk items as its input.
		app.getContentResolver().insert(uri, on);
		// walk items as the recorder writes them, without the leading '<'
		final String[] walk = {
				"scan timestamp=\"1\"><ap mac=\"02:00:00:00:00:01\" rssi=\"-40\" ssid=\"Hall-A\" /><ap mac=\"02:00:00:00:00:02\" rssi=\"-82\" ssid=\"Hall-A\" /><ap mac=\"02:00:00:00:00:03\" rssi=\"-75\" ssid=\"Hall-Info\" /></scan>",
				"pressure timestamp=\"2\" value=\"1011.5\" />" };
		// Each round inserts the scan and then the pressure item. The scan's levels differ from
		// the live access points', so a position that moves can only come from the walk.
		Runnable feed = () -> {
			for (String item : walk) {
				ContentValues values = new ContentValues();
				values.put("WALK_ITEM", item);
				app.getContentResolver().insert(uri, values);
			}
		};
		// route point 0 of "Hall A ground floor": 20 m west of the reference
		assertTrue("position did not move west", pumpUntil(() -> {
			Location last = lastOfKind(2);
			// Passing 10 m west of the reference is enough, although the route point itself is 20
			// m west; dLon(-10) is about -0.000135°. lastOfKind(2) cannot be null here, because a
			// Wi-Fi position was awaited before.
			return last.getLongitude() < VENUE_LON + dLon(-10);
		}, 30000, feed));
		// The pressure reading must come from the walk item, since no pressure sensor is fed in
		// this test.
		assertEquals(1011.5f, Pressure_ActScanResultProvider.getInstance().getPressure(), 0.001f);

		final int count = received.size();
		final String beaconWalkItem = "bt_scan timestamp=\"3\"><bt mac=\"0c:f3:ee:00:00:01\" rssi=\"-65\" name=\"Stand 12\" /><bt mac=\"0c:f3:ee:00:00:02\" rssi=\"-80\" name=\"Stand 14\" /></bt_scan>";
		// No BLE advertisements are sent in this test, so a beacon position can come only from the
		// walk's bt_scan item.
		assertTrue("no beacon position from the walk", pumpUntil(() -> received.size() > count && lastOfKind(3) != null, 20000, () -> {
			ContentValues values = new ContentValues();
			values.put("WALK_ITEM", beaconWalkItem);
			app.getContentResolver().insert(uri, values);
		}));
		// Stand 12's point lies 10 m east of the reference, as in the live beacon test.
		assertEquals(VENUE_LON + dLon(10), lastOfKind(3).getLongitude(), 0.00004);
	}

	/** Writes a venue record with the project's Serializer and returns a reader over it. */
	static Deserializer written(Consumer<Serializer> record) {
		// The record is written to memory and read back from the same bytes, with no file
		// involved.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Serializer ser = new Serializer(bytes);
		record.accept(ser);
		ser.close();
		return new Deserializer(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	public void beaconRecordsAreReadWholeOrRefused() throws Exception {
		BeaconInfo stand12 = new BeaconInfo("0c:f3:ee:00:00:01", -65, "Stand 12", (short) -59);
		// A -65 dBm reading built with -59 as the last argument must show as levelPercent 62 in
		// its XML.
		assertTrue(stand12.createXML(), stand12.createXML().contains("rssi=\"-65\" levelPercent=\"62\""));

		// a scan read into one that held other beacons holds the read ones only
		Beacon_Scan scan = new Beacon_Scan();
		scan.addBeaconInfo(new BeaconInfo("0c:f3:ee:00:00:02", -80, "Stand 14", (short) -59));
		// The target already holds Stand 14, yet after reading a stream that holds only Stand 12
		// it must hold exactly one beacon.
		assertTrue(scan.deserialize(written(ser -> {
			Beacon_Scan one = new Beacon_Scan();
			one.addBeaconInfo(stand12);
			one.serialize(ser);
		})));
		assertEquals(1, scan.getBeaconInfos().length);

		// quality pairs beyond level 50 are passed over, and the next beacon's entry still reads
		Beacon_Quality1Table table = new Beacon_Quality1Table();
		assertTrue(table.deserialize(written(ser -> {
			ser.writeObjectHashID(MathLocator.GetHash("BeaconQuality1Table"));
			ser.writeVersion((short) 1);
			ser.writeCount(2);
			for (int i = 1; i <= 2; i++) {
				ser.writeObjectHashID(MathLocator.GetHash("BeaconQuality1TableEntry"));
				new MacAddress("0c:f3:ee:00:00:0" + i).serialize(ser);
				ser.writeCount(3);
				// Beacon i gets levels 20, 50 and 100 with qualities i·level/10, so beacon 2 has
				// 4, 10 and 20.
				for (int level : new int[] { 20, 50, 100 }) {
					ser.writeShort((short) level);
					ser.writeShort((short) (i * level / 10));
				}
			}
		})));
		// Level 10 lies below the first pair's level 20, so beacon 2 gets quality 4. Getting it
		// also shows that passing over beacon 1's level-100 pair left the stream at the start of
		// beacon 2's entry.
		assertEquals(4, table.GetQuality(new MacAddress("0c:f3:ee:00:00:02"), (short) 10));

		// a route that is not a beacon route fails the map
		assertFalse(new Beacon_ReferenceRouteMap("BeaconRefMap", 1).deserialize(written(ser -> {
			ser.writeObjectHashID(MathLocator.GetHash("BeaconReferenceRouteMap"));
			ser.writeVersion((short) 2);
			ser.writeUUID(UUID.randomUUID());
			ser.writeCount(1);
			ser.writeObjectHashID(MathLocator.GetHash("WifiReferenceRoute"));
		})));
	}

	@Test
	public void beaconLoadersLoadAVenueOnceAndOnlyWhole() throws Exception {
		// The loaders look for their files under this root, in one folder per venue.
		FileDirs.getInstance().setRootDir(app.getFilesDir());
		for (int location = 1; location <= 2; location++) {
			File dir = new File(FileDirs.getInstance().getLocationDir(location), "BeaconRefMap");
			dir.mkdirs();
			// venue 2's map file holds a Wi-Fi map
			Serializer ser = new Serializer(new File(dir, "BeaconMap.dat"));
			ser.writeObjectHashID(MathLocator.GetHash(location == 1 ? "BeaconReferenceRouteMap" : "WifiReferenceRouteMap"));
			ser.writeVersion((short) 2);
			ser.writeUUID(UUID.randomUUID());
			ser.writeCount(0);
			ser.close();
		}
		// Only venue 1 gets a quality table, with no entries; venue 2 has no table file at all.
		Serializer ser = new Serializer(new File(new File(FileDirs.getInstance().getLocationDir(1), "BeaconRefMap"), "BeaconQuality1Table.dat"));
		ser.writeObjectHashID(MathLocator.GetHash("BeaconQuality1Table"));
		ser.writeVersion((short) 1);
		ser.writeCount(0);
		ser.close();
		final Beacon_RefRouteMapLoader maps = new Beacon_RefRouteMapLoader("BeaconRefMap");
		final Beacon_Quality1TableLoader tables = new Beacon_Quality1TableLoader("BeaconRefMap");
		maps.loadMap(1);
		tables.loadMap(1);
		assertTrue(pumpUntil(() -> maps.getMap() != null && tables.getBeaconQuality1Table() != null, 5000));
		Beacon_ReferenceRouteMap map = maps.getMap();
		Beacon_Quality1Table table = tables.getBeaconQuality1Table();
		maps.loadMap(1);
		tables.loadMap(1);
		// A second request for the venue already held must keep the same objects rather than
		// reload them.
		assertSame(map, maps.getMap());
		assertSame(table, tables.getBeaconQuality1Table());

		maps.loadMap(2);
		// This wait is expected to time out: for two seconds getMap must stay null, so asking for
		// venue 2 leaves neither its wrong-type map nor venue 1's map in view.
		assertFalse("a map of another kind was handed out", pumpUntil(() -> maps.getMap() != null, 2000));

		// venue 1 asked for while a failing load runs (held back here) is loaded after it
		synchronized (maps) {
			maps.loadMap(2);
			maps.loadMap(1);
		}
		synchronized (tables) {
			tables.loadMap(2);
			tables.loadMap(1);
		}
		// Venue 1 must still load after the failed venue 2 loads that held it back.
		assertTrue(pumpUntil(() -> maps.getMap() != null && tables.getBeaconQuality1Table() != null, 5000));
	}

	static int beaconScanTimers() {
		int count = 0;
		// Timer threads left by earlier tests in the same JVM are counted too, which is why the
		// test compares against a count taken before it starts.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("Timer BeaconScan") && thread.isAlive()) count++;
		}
		return count;
	}

	@Test
	public void beaconScanStartedTwiceEndsWithOneStop() throws Exception {
		// Only the app context is set up; no service or LocationManager is started in this test.
		AppContextHolder.getInstance().init(app);
		final int before = beaconScanTimers();
		Beacon_ActScanResultProvider beacons = Beacon_ActScanResultProvider.getInstance();
		beacons.startBeaconScan();
		beacons.startBeaconScan();
		beacons.stopBeaconScan();
		// Two starts and one stop must leave no extra timer thread, so either the second start
		// adds none or the stop ends both; the 3 s wait gives the timer thread time to exit.
		assertTrue("a scan timer still runs", pumpUntil(() -> beaconScanTimers() <= before, 3000));
	}
}
