/*
 * Drives the map screens of the running app under Robolectric with native graphics, so the map
 * view really draws into bitmaps whose pixels the tests can check. The helpers find the map view
 * as the first child of the top fragment's map container, draw it after pending app work has run,
 * tap it, and hand a start position to the main activity through onActivityResult. Each test
 * starts the app anew and opens a screen through the drawer, a details header or MapTools. It then
 * reads zoom, level, tracking mode, sensor listeners, level buttons or route rows. Building and
 * route loading is waited for through AppHost.await with a limit of 20000, and map animations get
 * real sleeping time before the next check.
 */
package com.calterix.android.meplan.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapTrackingMode;
import com.calterix.android.maps.MapView;
import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.FeatureScreens;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.data.PosSource;
import com.calterix.android.meplan.drawer.DrawerItemKind;
import com.calterix.android.meplan.locationassistent.LocationAssistentActivity;
import com.calterix.android.meplan.pois.POIDetailsFragment;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The map screen from the drawer, show in map, navigation to an item and the floors, as the app
 * opens them, over the fair of the local server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MapScreensTest
{
	/**
	 * The pixel checks compare with these colours through assertEquals with no tolerance, so a
	 * drawn POI symbol or pin must match the ARGB value exactly.
	 */
	private static final int COLOR_POI = Color.rgb(0, 140, 70);
	private static final int COLOR_PIN = Color.rgb(220, 30, 30);
	// Hall A1's stand A1.101, ground floor
	private static final double[] STAND = { 48.13715, 11.69600 };

	/**
	 * Takes child 0 of the top fragment's mapContainer, so it relies on the map view being the
	 * first child there and on the top fragment being a map screen; any other first child fails
	 * the cast.
	 */
	private static MapView mapView(MainActivity activity)
	{
		LinearLayout container = (LinearLayout) FeatureScreens.top(activity).getView().findViewById(R.id.mapContainer);
		return (MapView) container.getChildAt(0);
	}

	/**
	 * Runs pending app work first so the view's state is current, then renders the whole view into
	 * a new bitmap of the view's own size. The view must already be laid out, because createBitmap
	 * throws on a zero width or height.
	 */
	private static Bitmap draw(MapView mapView)
	{
		AppHost.idle();
		Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
		mapView.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Rounds both coordinates to the nearest pixel after shifting y by dy. For example, a point at
	 * (180.4, 300.6) with dy -24 reads pixel (180, 277); a point outside the bitmap makes getPixel
	 * throw.
	 */
	private static int pixel(Bitmap bitmap, PointF p, float dy)
	{
		return bitmap.getPixel(Math.round(p.x), Math.round(p.y + dy));
	}

	/**
	 * Draws the map until its buildings have loaded.
	 */
	private static void awaitBuilding(final MapView mapView) throws Exception
	{
		// The condition draws before it reads getBuilding(), so every check looks at the state
		// left by a fresh draw rather than one that happened before the map could react.
		assertTrue(AppHost.await(() -> { draw(mapView); return mapView.getBuilding() != null; }, 20000));
	}

	/**
	 * Lets the map's animation end and draws it.
	 */
	private static void settle(MapView mapView) throws InterruptedException
	{
		// Thread.sleep passes real time, not the looper's clock, so an animation timed by the
		// clock can run out; the two draws that follow let the view show its final state.
		Thread.sleep(550);
		draw(mapView);
		draw(mapView);
	}

	private static void tap(MapView mapView, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Moves the main looper past the double-tap timeout, so a handler that waits to rule out a
		// second tap gets to run before the caller looks at the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
		AppHost.idle();
	}

	/**
	 * Converts dp to pixels with the screen's density; at a density of 2.0, 12 dp becomes 24 px.
	 */
	private static float dp(Activity activity, float value)
	{
		return value * activity.getResources().getDisplayMetrics().density;
	}

	/**
	 * Walks the POI list and returns the first item whose NAME matches; name.equals keeps an item
	 * without a NAME from throwing, and no match fails the test.
	 */
	private static GeoPosItem poi(String name)
	{
		for (GeoItem item : FairData.getInstance().meplanPOIs)
			if (name.equals(item.getProperty("NAME")))
				return (GeoPosItem) item;
		throw new AssertionError("no POI " + name);
	}

	/**
	 * The start position as the location assistant hands it to the main activity.
	 */
	private static void setStartPosition(MainActivity activity, NamedGeoPoint pos)
	{
		Intent data = new Intent();
		// The position travels as the MapTools bundle string, the same format MapToolsTest checks
		// in both directions.
		data.putExtra("POS", MapTools.toBundleString(pos));
		// Calls the result callback directly with request code 2, the code the app itself uses
		// when it starts the location assistant, as the navigation test asserts.
		activity.onActivityResult(2, Activity.RESULT_OK, data);
		AppHost.idle();
	}

	private static void openDetailsHeaderButton(MainActivity activity, String name, int buttonID)
	{
		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.POIs);
		// The row is found by the item's name, so the named POI must be in the POI list opened
		// from the drawer.
		FeatureScreens.tapRow(activity, FeatureScreens.rowOfItem(activity, name));
		assertTrue(FeatureScreens.top(activity) instanceof POIDetailsFragment);
		// The header is made anew from the adapter at position 0 with no view to reuse, and the
		// button is clicked on that fresh view, so its listener is the one the adapter sets up.
		View header = FeatureScreens.list(activity).getAdapter().getView(0, null, FeatureScreens.list(activity));
		header.findViewById(buttonID).performClick();
		AppHost.idle();
	}

	@Test
	public void mapScreenFromTheDrawer() throws Exception
	{
		MainActivity activity = AppHost.start();
		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.Maps);
		assertTrue(FeatureScreens.top(activity) instanceof MapFragment);
		View root = FeatureScreens.top(activity).getView();
		MapView mapView = mapView(activity);
		Bitmap bitmap = draw(mapView);

		// the fair's location in the middle, ground floor, zoom 16
		PointF centre = mapView.toScreenPoint(48.1360, 11.6950);
		assertEquals(mapView.getWidth() / 2f, centre.x, 1);
		assertEquals(mapView.getHeight() / 2f, centre.y, 1);
		assertEquals(16, mapView.getZoomLevel(), 0.01);
		assertEquals(0, mapView.getLevel());
		// the POI layer (Information, ground floor) and the stand areas in the fair's blue
		assertEquals(COLOR_POI, pixel(bitmap, mapView.toScreenPoint(48.1365, 11.6930), 0));
		int stand = pixel(bitmap, mapView.toScreenPoint(STAND[0], STAND[1]), 0);
		// Instead of one exact colour, the stand area only has to be clearly blue: its blue
		// channel must exceed its red channel by more than 20.
		assertTrue(Color.blue(stand) > Color.red(stand) + 20);
		// level buttons only when zoomed in
		assertEquals(View.GONE, root.findViewById(R.id.levelsCtrl).getVisibility());

		// the label of the position's source, and the marker once a position is chosen
		TextView textLocation = (TextView) root.findViewById(R.id.textLocation);
		// Before any position is chosen, the label shows the localized current-location text and
		// the map has no own location.
		assertEquals(LCIDString.getString("SBBLOCATIONPROVIDER.CURRENTLOCATION"), textLocation.getText().toString());
		assertNull(mapView.getMyLocation());
		setStartPosition(activity, new NamedGeoPoint(PosSource.Map, "Hall A1 aisle", 48.1362, 11.6960, 0));
		assertEquals("Hall A1 aisle", textLocation.getText().toString());
		assertEquals(48.1362, mapView.getMyLocation().getLatitude(), 1e-9);

		// tracking: None, Position, PositionAndCompass, None
		ImageView buttonPos = (ImageView) root.findViewById(R.id.buttonPos);
		// The button's tag holds the resource id of the drawable it shows, which is how the test
		// reads the icon.
		assertEquals(R.drawable.btn_pos1, buttonPos.getTag());
		// Three clicks run through the tracking modes and come back to None; the icon changes with
		// the mode.
		buttonPos.performClick();
		assertEquals(MapTrackingMode.Position, mapView.getTrackingMode());
		assertEquals(R.drawable.btn_pos2, buttonPos.getTag());
		buttonPos.performClick();
		assertEquals(MapTrackingMode.PositionAndCompass, mapView.getTrackingMode());
		buttonPos.performClick();
		assertEquals(MapTrackingMode.None, mapView.getTrackingMode());

		// 3DMAPS is TRUE: the button shows and tilts the map
		ImageView button3D = (ImageView) root.findViewById(R.id.button3D);
		assertEquals(View.VISIBLE, button3D.getVisibility());
		button3D.performClick();
		assertTrue(mapView.isUse3D());
		assertEquals(R.drawable.btn_2d, button3D.getTag());
	}

	@Test
	public void showInMapFromADetailsHeader() throws Exception
	{
		MainActivity activity = AppHost.start();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// A rotation vector sensor is added so the map has a compass sensor to register with; the
		// listener counts below depend on it.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		openDetailsHeaderButton(activity, "Press centre", R.id.buttonMap);

		assertTrue(FeatureScreens.top(activity) instanceof MapFragment);
		MapView mapView = mapView(activity);
		Bitmap bitmap = draw(mapView);
		// Showing the press centre switches to its floor, level 1, at zoom 19 with the POI centred
		// horizontally.
		assertEquals(1, mapView.getLevel());
		assertEquals(19, mapView.getZoomLevel(), 0.01);
		PointF pressCentre = mapView.toScreenPoint(48.1372, 11.6962);
		assertEquals(mapView.getWidth() / 2f, pressCentre.x, 1);
		// The pin is sampled 12 dp above the POI's point, where its red head must be drawn.
		assertEquals(COLOR_PIN, pixel(bitmap, pressCentre, -dp(activity, 12)));

		assertEquals(1, shadowOf(sensors).getListeners().size());

		// a tap on the POI opens it, and the compass rests; back, the map is made again and still
		// follows the position
		tap(mapView, pressCentre.x, pressCentre.y);
		assertTrue(FeatureScreens.top(activity) instanceof POIDetailsFragment);
		// With the details on top, no sensor listener is left registered; after Back there is one
		// again.
		assertEquals(0, shadowOf(sensors).getListeners().size());
		activity.onBackPressed();
		AppHost.idle();
		assertTrue(FeatureScreens.top(activity) instanceof MapFragment);
		assertEquals(1, shadowOf(sensors).getListeners().size());
		setStartPosition(activity, new NamedGeoPoint(PosSource.Map, "Gallery", 48.1371, 11.6960, 1));
		// The map view is looked up again because going back builds a new map view; the new one
		// takes the position handed in afterwards.
		assertEquals(48.1371, mapView(activity).getMyLocation().getLatitude(), 1e-9);
	}

	private static void navigateTo(MainActivity activity, String name)
	{
		openDetailsHeaderButton(activity, name, R.id.buttonNavigation);
		// The navigation button opens a popup menu; its listener is called directly with the
		// navigate-to item instead of a tap on the menu.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menuNavigateTo));
		AppHost.idle();
	}

	private static String headline(View row)
	{
		return ((TextView) row.findViewById(R.id.textHeadline)).getText().toString();
	}

	@Test
	public void navigateToAnItemListsTheRoutePartsOrTellsThatThereIsNoPath() throws Exception
	{
		MainActivity activity = AppHost.start();
		// no position chosen yet: the location assistant asks for one first
		navigateTo(activity, "Press centre");
		// Without a start position, navigating starts the location assistant for a result, titled
		// "Your position", with request code 2.
		ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LocationAssistentActivity.class.getName(), ask.intent.getComponent().getClassName());
		assertEquals(2, ask.requestCode);
		assertEquals("Your position", ask.intent.getStringExtra("TITLE"));

		GeoPosItem information = poi("Information");
		// The start is placed exactly at the Information POI, with its coordinates and level.
		setStartPosition(activity, new NamedGeoPoint(PosSource.POI, "Information", information.getPos().getLatitude(),
				information.getPos().getLongitude(), information.getPos().getLevel()));
		navigateTo(activity, "Press centre");

		assertTrue(AppHost.await(() -> FeatureScreens.top(activity) instanceof RouteFragment, 20000));
		ArrayList<TableItem> rows = FeatureScreens.rows(activity);
		// Two route parts: first climbing from level 0 to level 1, then walking to the target. The
		// last row embeds its own map view.
		assertEquals(2, rows.size());
		assertEquals(TableItemKind.RoutePart, rows.get(0).itemKind);
		View first = FeatureScreens.list(activity).getAdapter().getView(0, null, FeatureScreens.list(activity));
		View last = FeatureScreens.list(activity).getAdapter().getView(1, null, FeatureScreens.list(activity));
		assertTrue(first instanceof RoutePlayerListItem);
		assertEquals("Go up to level 1", headline(first));
		assertTrue(((TextView) first.findViewById(R.id.textSubline)).getText().toString().contains(" m on level 0"));
		assertEquals("Walk to Press centre", headline(last));
		assertTrue(((LinearLayout) last.findViewById(R.id.mapContainer)).getChildAt(0) instanceof MapView);

		// from the car park's ticket office no walkway leads to the halls
		setStartPosition(activity, new NamedGeoPoint(PosSource.Map, "Car park", 48.13950, 11.69150, 0));
		navigateTo(activity, "Press centre");
		assertTrue(AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& LCIDString.getString("CALCROUTEERR.TITLE").equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 20000));
		assertTrue(FeatureScreens.top(activity) instanceof POIDetailsFragment);
	}

	private static View levelButton(View levelsCtrl, String name)
	{
		// Checks the six level buttons in order and returns the first visible one whose label
		// matches. Hidden buttons are skipped even if their label matches, and no match fails the
		// test.
		int[] ids = { R.id.level1Ctrl, R.id.level2Ctrl, R.id.level3Ctrl, R.id.level4Ctrl, R.id.level5Ctrl, R.id.level6Ctrl };
		for (int id : ids)
		{
			View button = levelsCtrl.findViewById(id);
			if (button.getVisibility() == View.VISIBLE
					&& name.equals(((TextView) button.findViewById(R.id.textLevel)).getText().toString()))
				return button;
		}
		throw new AssertionError("no level button " + name);
	}

	private static int textColor(View levelsCtrl, String name)
	{
		// The selected floor's label is drawn in white and the others in another colour, so the
		// text colour tells which button is active.
		return ((TextView) levelButton(levelsCtrl, name).findViewById(R.id.textLevel)).getCurrentTextColor();
	}

	@Test
	public void levelButtonsAndWheelSwitchTheFloor() throws Exception
	{
		MainActivity activity = AppHost.start();
		MapTools.showOnMap(activity, poi("Press centre"));
		AppHost.idle();
		MapView mapView = mapView(activity);
		View levelsCtrl = FeatureScreens.top(activity).getView().findViewById(R.id.levelsCtrl);
		awaitBuilding(mapView);

		// Hall A1: ground floor, gallery and conference level; the gallery is shown
		assertEquals(View.VISIBLE, levelsCtrl.getVisibility());
		// Hall A1 has three levels, so the fourth button stays hidden.
		assertEquals(View.GONE, levelsCtrl.findViewById(R.id.level4Ctrl).getVisibility());
		assertEquals(Color.WHITE, textColor(levelsCtrl, "1"));
		levelButton(levelsCtrl, "2").performClick();
		draw(mapView);
		assertEquals(2, mapView.getLevel());
		assertEquals(Color.WHITE, textColor(levelsCtrl, "2"));
		assertNotEquals(Color.WHITE, textColor(levelsCtrl, "1"));

		// the wheel at the right edge: a drag of one level (60 px) upwards turns it one floor down, to 1
		float x = mapView.getWidth() - dp(activity, 30), y = mapView.getHeight() / 2f, dy = -60;
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// A draw between the events lets the view react to each one before the next arrives.
		draw(mapView);
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		draw(mapView);
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Two settle rounds give the wheel's turn time to finish before the level is read.
		settle(mapView);
		settle(mapView);
		assertEquals(1, mapView.getLevel());
		assertEquals(Color.WHITE, textColor(levelsCtrl, "1"));
	}

	@Test
	public void levelButtonsShowAboveZoom16InABuildingWithLevels() throws Exception
	{
		MainActivity activity = AppHost.start();
		MapTools.showOnMap(activity, poi("Press centre"));
		AppHost.idle();
		MapView mapView = mapView(activity);
		View levelsCtrl = FeatureScreens.top(activity).getView().findViewById(R.id.levelsCtrl);
		awaitBuilding(mapView);
		assertEquals(View.VISIBLE, levelsCtrl.getVisibility());

		// zoom 16 hides them, 17 shows them again
		new MapAnimateToCmd(mapView, new GeoPoint(48.1372, 11.6962, 1), 16).execute();
		settle(mapView);
		assertEquals(View.GONE, levelsCtrl.getVisibility());
		new MapAnimateToCmd(mapView, new GeoPoint(48.1372, 11.6962, 1), 17).execute();
		settle(mapView);
		assertEquals(View.VISIBLE, levelsCtrl.getVisibility());

		// Hall B1 has one level only
		new MapAnimateToCmd(mapView, new GeoPoint(48.1352, 11.6980, 0), 19).execute();
		settle(mapView);
		assertEquals("Hall B1", mapView.getBuilding().getName());
		assertEquals(View.GONE, levelsCtrl.getVisibility());

		// no building in sight
		new MapAnimateToCmd(mapView, new GeoPoint(48.1420, 11.6800, 0), 19).execute();
		settle(mapView);
		assertNull(mapView.getBuilding());
		assertEquals(View.GONE, levelsCtrl.getVisibility());
	}
}
