/*
 * Runs GeoItemProvider loads against a local stub server under Robolectric, using the same result
 * sink for all tests. A load starts a provider on a bounding box and then waits until OnLoaded or
 * OnError has been recorded. While waiting, it runs the main looper by hand, so callbacks posted
 * to the UI thread get delivered. The tests check the layers and item kinds that come back and the
 * tile files kept in the revision folder. They also check that only tiles the box covers are
 * loaded, and that restarting after cancel or stop leaves one worker thread. Errors from a dead
 * connection and from a corrupt cached tile are checked last.
 */
package com.calterix.android.geoitems;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calterix.android.maps.DirTools;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The geo data load job: GeoItemProviders built as FairData builds them load each layer from the
 * local server through TilesWebService.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoItemProviderTest {
	private static final String KEY = "00000000-0000-0000-0000-000000000000";
	private Activity activity;

	/** What a provider reported, and on which thread. */
	static class Result implements IGeoItemProviderCallback {
		ArrayList<GeoItem> items;
		boolean error;
		/**
		 * Set by whichever callback ran last, so the thread check matches the reported outcome.
		 */
		boolean onUiThread;

		public void OnError() { error = true; onUiThread = Looper.myLooper() == Looper.getMainLooper(); }
		public void OnLoaded(ArrayList<GeoItem> geoItems) { items = geoItems; onUiThread = Looper.myLooper() == Looper.getMainLooper(); }
		public void OnCancel() { }
		public void onFinished() { }
	}

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// the revision cache lives as long as the process: start each test without one
		Field instance = RevisionCache.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// setup() takes the activity through its lifecycle before the providers use it as their
		// context.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Result load(String kind, int[] levelOfDetails, double lat1, double lon1, double lat2, double lon2) throws Exception {
		Result result = new Result();
		GeoItemProvider provider = new GeoItemProvider(activity, KEY, kind, levelOfDetails, result);
		provider.start(lat1, lon1, lat2, lon2);
		await(result);
		provider.stop();
		return result;
	}

	private static void await(Result result) throws Exception {
		// The loop polls up to 500 times, 20 ms apart, so about 10 s. Each idle() runs the
		// runnables posted to the main looper, which is how the provider's callbacks are delivered
		// in the test.
		for (int i = 0; i < 500 && result.items == null && !result.error; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Result loadAround(String kind, int[] levelOfDetails, GeoPoint centre) throws Exception {
		// The box runs from 0.01 degrees north and west of the centre to 0.01 degrees south and
		// east of it.
		return load(kind, levelOfDetails, centre.getLatitude() + 0.01, centre.getLongitude() - 0.01,
				centre.getLatitude() - 0.01, centre.getLongitude() + 0.01);
	}

	private static ArrayList<String> kinds(ArrayList<GeoItem> items) {
		ArrayList<String> kinds = new ArrayList<String>();
		for (GeoItem item : items) if (!kinds.contains(item.getProperty("KIND"))) kinds.add(item.getProperty("KIND"));
		return kinds;
	}

	@Test
	public void loadsEachLayerOfTheFairOnTheUiThreadAndKeepsTheTilesInTheRevisionFolder() throws Exception {
		// The corners 180, -180 and -180, 180 make the box cover the whole world for the LOCATION
		// layer.
		Result location = load("LOCATION", new int[] {1}, 180, -180, -180, 180);
		assertTrue(location.onUiThread);
		GeoPosItem fair = (GeoPosItem) location.items.get(0);
		assertEquals("ENG", fair.getProperty("LCIDS"));
		// The test expects the default locale's ISO3 language to be English, so the localised
		// layers are named with the -ENG suffix.
		String lcid = "-" + Locale.getDefault().getISO3Language().toUpperCase();
		assertEquals("-ENG", lcid);

		// Levels 1 and 15 are both requested, and the kinds collected from both must include each
		// of the six listed.
		Result pois = loadAround("POIS" + lcid, new int[] {1, 15}, fair.getPos());
		assertTrue(pois.onUiThread);
		ArrayList<String> poiKinds = kinds(pois.items);
		for (String kind : new String[] {"MEPLAN_APPCONFIG", "MEPLAN_LOCALIZATION", "MEPLAN_POI", "MEPLAN_TEASER", "MEPLAN_ADV", "MEPLAN_VISITORINFO"})
			assertTrue(kind, poiKinds.contains(kind));
		for (GeoItem item : pois.items) {
			assertNotNull(item.getUid());
			assertNotNull(item.getProperty("NAME"));
		}

		Result categories = loadAround("CATEGORIES" + lcid, new int[] {12}, fair.getPos());
		assertTrue(kinds(categories.items).contains("MEPLAN_CATEGORYINDEX1"));
		assertTrue(kinds(categories.items).contains("MEPLAN_CATEGORYINDEX2"));

		Result stands = loadAround("MEPLAN_STANDAREA", new int[] {12}, fair.getPos());
		GeoAreaItem area = (GeoAreaItem) stands.items.get(0);
		assertNotNull(area.getProperty("ID"));
		// The stand area is checked to have four corner points.
		assertEquals(4, area.getPoints().length);

		// each tile file is kept in the revision's cache folder, named by the hash of its URL
		int revision = RevisionCache.getInstance(activity).getRevision();
		File revisionDir = new File(DirTools.getRevisionDir(activity, revision));
		ArrayList<TileInfo> tiles = new TilesWebService().getTilesByBoundingBox(activity, KEY, "LOCATION", 1, 0, 0, 2, 2, revision);
		// The same request made directly to the service returns exactly one tile, whose URL gives
		// the expected file name.
		assertEquals(1, tiles.size());
		assertTrue(new File(revisionDir, "" + HashTools.GetHash(tiles.get(0).getUrl())).isFile());
		// At least five files are expected in the folder after the loads above.
		assertTrue(revisionDir.list().length >= 5);
	}

	@Test
	public void loadsOnlyTheTilesThatTheBoxCovers() throws Exception {
		// at level 15 the restaurant lies alone in tile x 17449; information and press centre lie in x 17448
		ArrayList<GeoItem> restaurant = pois(load("POIS", new int[] {15}, 48.1353, 11.7009, 48.1351, 11.7011));
		assertEquals("Restaurant", restaurant.get(0).getProperty("NAME"));
		assertEquals(1, restaurant.size());

		// The west box lies in tile x 17448, and its two POIs must not include the Restaurant.
		ArrayList<GeoItem> west = pois(load("POIS", new int[] {15}, 48.1373, 11.6929, 48.1364, 11.6963));
		assertEquals(2, west.size());
		for (GeoItem item : west) assertNotEquals("Restaurant", item.getProperty("NAME"));
	}

	@Test
	public void loadsAgainAfterCancelOrStopAndLeavesOneWorker() throws Exception {
		// a worker stopped as a test ends may keep running, as the test runner clears its queue
		Set<Thread> earlier = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		Result result = new Result();
		GeoItemProvider provider = new GeoItemProvider(activity, KEY, "POIS", new int[] {15}, result);
		provider.start(48.1353, 11.7009, 48.1351, 11.7011);
		await(result);
		provider.cancel();
		// items is cleared, so await waits for the second load's result rather than returning at
		// once.
		result.items = null;
		provider.start(48.1373, 11.6929, 48.1364, 11.6963);
		await(result);
		// Three POIs are reported here, while the same box in loadsOnlyTheTilesThatTheBoxCovers
		// gives two.
		assertEquals(3, pois(result).size());

		provider.stop();
		provider.start(48.1373, 11.6929, 48.1364, 11.6963);
		int workers = 0;
		// The count is polled up to 50 times, 20 ms apart, until exactly one new thread named
		// "GeoItemProvider: POIS" is found.
		for (int i = 0; i < 50 && workers != 1; i++) {
			Thread.sleep(20);
			workers = 0;
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread.getName().equals("GeoItemProvider: POIS") && !earlier.contains(thread)) workers++;
		}
		assertEquals(1, workers);
	}

	private static ArrayList<GeoItem> pois(Result result) {
		ArrayList<GeoItem> pois = new ArrayList<GeoItem>();
		for (GeoItem item : result.items)
			if ("MEPLAN_POI".equals(item.getProperty("KIND"))) pois.add(item);
		return pois;
	}

	@Test
	public void reportsAnErrorWhenTheRevisionServiceFails() throws Exception {
		// Binding to port 0 gets a free port, and closing the socket leaves nothing listening
		// there.
		ServerSocket socket = new ServerSocket(0);
		int deadPort = socket.getLocalPort();
		socket.close();
		// The HTTP proxy port is set to the closed port, so the service call cannot connect.
		System.setProperty("http.proxyPort", "" + deadPort);
		try {
			Result location = load("LOCATION", new int[] {1}, 180, -180, -180, 180);
			assertTrue(location.error);
			assertTrue(location.onUiThread);
		} finally {
			// In finally, StubServer.start() runs again even when an assertion above fails.
			StubServer.start();
		}
	}

	@Test
	public void reportsAnErrorForACorruptTileFileAndDropsIt() throws Exception {
		TilesWebService service = new TilesWebService();
		int revision = service.getRevision(KEY);
		String url = service.getTilesByBoundingBox(activity, KEY, "LOCATION", 1, 0, 0, 2, 2, revision).get(0).getUrl();
		// The path is built the same way as the provider's cache file: the hash of the tile URL
		// inside the revision folder.
		File cached = new File(DirTools.getRevisionDir(activity, revision), "" + HashTools.GetHash(url));
		FileOutputStream out = new FileOutputStream(cached);
		out.write("not a tile".getBytes("UTF-8"));
		out.close();

		Result location = load("LOCATION", new int[] {1}, 180, -180, -180, 180);
		assertTrue(location.error);
		// The corrupt file is deleted as well as being reported as an error.
		assertFalse(cached.exists());
	}
}
