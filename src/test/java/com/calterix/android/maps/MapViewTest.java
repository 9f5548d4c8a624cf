package com.calterix.android.maps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The map's jobs, drawn into a bitmap: the fair's buildings from the local server, the pin and the
 * user's position, dragging, levels, the level wheel and the 3D button; and the projection they
 * rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MapViewTest {
	// in Hall A1 on the ground floor only, and on its gallery (level 1)
	private static final double[] GROUND_ONLY = { 48.1364, 11.6940 };
	private static final double[] GALLERY = { 48.1374, 11.6965 };
	private static final double[] OUTSIDE = { 48.1390, 11.6950 };

	private MapView mapView;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout container = new LinearLayout(activity);
		activity.setContentView(container);
		// made as MapFragment makes it, centred on the fair before it has a size
		mapView = new MapView(activity, "YOUR_MAP_API_KEY");
		mapView.setDisplayPOIs(false);
		mapView.setDisplayButton3D(false);
		mapView.setMinZoomLevel(23);
		container.addView(mapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mapView.animateTo(new GeoPoint(48.1360, 11.6950, 0), 16);
		for (int i = 0; i < 1000 && mapView.getBuilding() == null; i++) {
			draw();
			Thread.sleep(20);
		}
		assertEquals("Hall A1", mapView.getBuilding().getName());
	}

	private Bitmap draw() {
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
		mapView.draw(new Canvas(bitmap));
		return bitmap;
	}

	private int pixel(Bitmap bitmap, double[] latLon) {
		PointF p = mapView.toScreenPoint(latLon[0], latLon[1]);
		return bitmap.getPixel(Math.round(p.x), Math.round(p.y));
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static float dp(float value) {
		return MapResolutionTools.transformDPToPixel(value);
	}

	@Test
	public void drawsTheBuildingThePinAndTheUsersPosition() {
		mapView.setMapPin(new MapPin(48.1365, 11.6930, 0));
		mapView.setMyLocation(new MyLocation(48.1362, 11.6960, 0, 10, true, 0));
		Bitmap bitmap = draw();

		assertEquals(MapView.COLOR_BUILDING, pixel(bitmap, GROUND_ONLY));
		assertEquals(MapView.COLOR_BUILDING, pixel(bitmap, GALLERY));
		assertEquals(MapView.COLOR_BACKGROUND, pixel(bitmap, OUTSIDE));
		PointF pin = mapView.toScreenPoint(48.1365, 11.6930);
		assertEquals(MapView.COLOR_PIN, bitmap.getPixel(Math.round(pin.x), Math.round(pin.y - dp(12))));
		assertEquals(MapView.COLOR_MY_LOCATION, pixel(bitmap, new double[] { 48.1362, 11.6960 }));
	}

	@Test
	public void dragMovesTheMap() {
		PointF before = mapView.toScreenPoint(GROUND_ONLY[0], GROUND_ONLY[1]);
		touch(MotionEvent.ACTION_DOWN, 100, 400);
		for (int step = 1; step <= 6; step++) {
			touch(MotionEvent.ACTION_MOVE, 100 + 10 * step, 400 - 12 * step);
		}
		touch(MotionEvent.ACTION_UP, 160, 328);
		Bitmap bitmap = draw();

		PointF after = mapView.toScreenPoint(GROUND_ONLY[0], GROUND_ONLY[1]);
		assertEquals(before.x + 60, after.x, 1);
		assertEquals(before.y - 72, after.y, 1);
		assertEquals(MapView.COLOR_BUILDING, pixel(bitmap, GROUND_ONLY));
	}

	@Test
	public void setLevelShowsThatLevel() {
		mapView.setLevel(1);
		Bitmap bitmap = draw();

		assertEquals(MapView.COLOR_BACKGROUND, pixel(bitmap, GROUND_ONLY));
		assertEquals(MapView.COLOR_BUILDING, pixel(bitmap, GALLERY));
	}

	/**
	 * Drags the level wheel by dy from its marker, ends with the action and waits for the snap
	 * and the fade.
	 */
	private int turnWheel(float dy, int endAction) throws InterruptedException {
		float x = mapView.getWidth() - dp(30), y = mapView.getHeight() / 2f;
		draw();
		touch(MotionEvent.ACTION_DOWN, x, y);
		draw();
		touch(MotionEvent.ACTION_MOVE, x, y + dy);
		draw();
		touch(endAction, x, y + dy);
		for (int i = 0; i < 2; i++) {
			Thread.sleep(350);
			draw();
			draw();
		}
		return mapView.getLevel();
	}

	@Test
	public void levelWheelTurnsToTheNearestLevel() throws Exception {
		mapView.setTrackingMode(MapTrackingMode.Position);
		// Hall A1's levels are listed 2, 1, G: 20 degrees (60 px) a level, dragging down goes on
		// in the list
		assertEquals(1, turnWheel(60, MotionEvent.ACTION_UP));
		assertEquals(MapTrackingMode.None, mapView.getTrackingMode());
		assertEquals(MapView.COLOR_BACKGROUND, pixel(draw(), GROUND_ONLY));

		// less than half a level snaps back, more than half goes on
		assertEquals(1, turnWheel(25, MotionEvent.ACTION_UP));
		assertEquals(2, turnWheel(35, MotionEvent.ACTION_UP));
		// the wheel goes round from the last level to the first and back
		assertEquals(0, turnWheel(60, MotionEvent.ACTION_UP));
		assertEquals(2, turnWheel(-60, MotionEvent.ACTION_UP));
		// a cancelled drag chooses nothing
		assertEquals(2, turnWheel(60, MotionEvent.ACTION_CANCEL));
	}

	@Test
	public void button3DTiltsTheMap() throws Exception {
		mapView.setDisplayButton3D(true);
		mapView.animateTo(new GeoPoint(48.1370, 11.6950, 0), 19);
		Thread.sleep(550);
		Bitmap flat = draw();
		assertEquals(MapView.COLOR_BUILDING, flat.getPixel(5, 5));

		// a tap on the button (bottom left)
		float x = dp(60) / 1.5f, y = mapView.getHeight() - dp(75 - 27) / 1.5f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
		assertTrue(mapView.isUse3D());
		Thread.sleep(550);
		Bitmap tilted = draw();

		// the map's far edge narrows and moves down, leaving the corner empty
		assertEquals(MapView.COLOR_BACKGROUND, tilted.getPixel(5, 5));
		assertEquals(MapView.COLOR_BUILDING, tilted.getPixel(mapView.getWidth() / 2, 5 + mapView.getHeight() / 4));
	}

	@Test
	public void hiddenPositionButtonTakesNoTaps() {
		// where the in-map position button would be (bottom right); the map screen has its own
		float x = mapView.getWidth() - dp(60) / 1.5f, y = mapView.getHeight() - dp(75 - 27) / 1.5f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));

		assertEquals(MapTrackingMode.None, mapView.getTrackingMode());
	}

	private void assertRoundTrip(double latitude, double longitude) {
		PointF p = mapView.toScreenPoint(latitude, longitude);
		GeoPoint back = mapView.fromScreenPoint(p.x, p.y);
		assertEquals(latitude, back.getLatitude(), 1e-7);
		assertEquals(longitude, back.getLongitude(), 1e-7);
		assertEquals(mapView.getLevel(), back.getLevel());
	}

	@Test
	public void projectionRoundTripsFlatTurnedAndTilted() throws Exception {
		mapView.animateTo(new GeoPoint(48.1370, 11.6950, 1), 19);
		Thread.sleep(550);
		draw();
		PointF centre = mapView.toScreenPoint(48.1370, 11.6950);
		assertEquals(mapView.getWidth() / 2f, centre.x, 0.5);
		assertEquals(mapView.getHeight() / 2f, centre.y, 0.5);
		// north is up
		assertTrue(mapView.toScreenPoint(48.1372, 11.6950).y < centre.y - 10);
		assertRoundTrip(48.1372, 11.6953);

		// following the user, who faces east, centres the map on them and turns east up
		mapView.setMyLocation(new MyLocation(48.1372, 11.6948, 1, 10, true, 90));
		mapView.setTrackingMode(MapTrackingMode.PositionAndCompass);
		draw();
		PointF user = mapView.toScreenPoint(48.1372, 11.6948);
		assertEquals(centre.x, user.x, 0.5);
		assertEquals(centre.y, user.y, 0.5);
		PointF east = mapView.toScreenPoint(48.1372, 11.6951);
		assertEquals(user.x, east.x, 0.5);
		assertTrue(east.y < user.y - 10);
		assertRoundTrip(48.1372, 11.6953);

		mapView.animUse3D(true);
		Thread.sleep(550);
		draw();
		assertRoundTrip(48.1372, 11.6953);
		assertRoundTrip(48.1366, 11.6946);
	}
}
