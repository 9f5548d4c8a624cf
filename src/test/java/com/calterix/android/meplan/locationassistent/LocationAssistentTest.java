/*
 * Drives the location assistant's chain of screens by hand. Robolectric records each
 * startActivityForResult, the helper start checks the target class and request code and builds
 * that activity from the recorded intent, and receiveResult hands each result back to the screen
 * that opened it. The helper confirm covers the common last step, a LocationResultActivity that
 * shows the chosen name and returns STATUS "OK". Native graphics and a fixed screen size give the
 * map views dimensions, so a map point can be turned into touch coordinates. The final position is
 * read from MeplanLocationProvider and from the map screen.
 */
package com.calterix.android.meplan.locationassistent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.maps.MapView;
import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.FeatureScreens;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.MeplanLocationProvider;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.data.PosSource;
import com.calterix.android.meplan.drawer.DrawerItemKind;
import com.calterix.android.meplan.favorites.FavoriteTools;
import com.calterix.android.meplan.map.MapTools;
import com.calterix.android.meplan.tableview.TableItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The location assistant from the map screen: its rows, the choosers and the confirm screen, and
 * the chosen position as the app's location source.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LocationAssistentTest
{
	/**
	 * The row view is built from the adapter and passed to performItemClick, so handlers that use
	 * the clicked view receive one; idling then runs any work the tap posted.
	 */
	private static void tapRow(Activity activity, int position)
	{
		ListView list = (ListView) activity.findViewById(R.id.listItems);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppHost.idle();
	}

	/**
	 * Returns the first row whose object's NAME equals the name; a row without an object would
	 * throw, and a name that is not found gives an AssertionError naming it.
	 */
	private static int rowOf(Activity activity, String name)
	{
		ListView list = (ListView) activity.findViewById(R.id.listItems);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((GeoItem) ((TableItem) list.getAdapter().getItem(i)).obj).getProperty("NAME")))
				return i;
		throw new AssertionError("no row " + name);
	}

	/**
	 * Checks that the recorded intent targeted kind with requestCode, then builds the activity
	 * from that same intent and takes it through setup, so it is resumed and visible.
	 */
	private static <T extends Activity> T start(ShadowActivity.IntentForResult started, Class<T> kind, int requestCode)
	{
		assertEquals(kind.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(kind, started.intent).setup().get();
	}

	/**
	 * Confirms on the confirm screen the chooser opened, hands its result back to the chooser and
	 * returns the chooser's result.
	 */
	private static Intent confirm(Activity chooser, String display)
	{
		// Takes the next recorded start-for-result away, so it must be the confirm screen opened
		// by the chooser's last action.
		ShadowActivity.IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
		LocationResultActivity result = start(started, LocationResultActivity.class, LocationAssistentActivity.AcceptResult);
		assertEquals(display, started.intent.getStringExtra("DISPLAY"));
		assertTrue(((TextView) result.findViewById(R.id.textHint)).getText().toString().contains(display));
		result.findViewById(R.id.buttonOkay).performClick();
		assertTrue(result.isFinishing());
		// The confirm screen's result code and intent are fed to the chooser as the system would
		// deliver them; the chooser must then finish with RESULT_OK.
		shadowOf(chooser).receiveResult(started.intent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals("OK", shadowOf(chooser).getResultIntent().getStringExtra("STATUS"));
		return shadowOf(chooser).getResultIntent();
	}

	@Test
	public void blackMenuOnAnActionBarWithoutTitleView() throws Exception
	{
		MainActivity activity = AppHost.start();
		// The flag is set after the main activity has started but before the assistant is built,
		// so the assistant's creation sees it.
		MainActivity.isBlackMenu = true;
		ActivityController<LocationAssistentActivity> assistent = Robolectric.buildActivity(LocationAssistentActivity.class,
				new Intent(activity, LocationAssistentActivity.class));
		// a decor whose action bar has no title view with the framework's id
		assistent.get().setTheme(android.R.style.Theme_Material_Light);
		// setTheme runs on the activity before setup, so the decor is created with that theme; the
		// assistant must still fill its four rows.
		assertEquals(4, ((ListView) assistent.setup().get().findViewById(R.id.listItems)).getAdapter().getCount());
	}

	@Test
	public void chosenPositionBecomesTheLocationSourceOfTheMap() throws Exception
	{
		MainActivity activity = AppHost.start();
		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.Maps);
		View mapRoot = FeatureScreens.top(activity).getView();
		mapRoot.findViewById(R.id.layoutLocationAssistent).performClick();
		ShadowActivity.IntentForResult assistentIntent = shadowOf(activity).getNextStartedActivityForResult();
		// Opened from the map screen, the assistant is expected with request code 2.
		LocationAssistentActivity assistent = start(assistentIntent, LocationAssistentActivity.class, 2);
		assertEquals(4, ((ListView) assistent.findViewById(R.id.listItems)).getAdapter().getCount());

		// Auto with Wi-Fi off only asks to switch it on
		WifiManager wifi = (WifiManager) assistent.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		tapRow(assistent, 0);
		assertEquals(LCIDString.getString("ALERT.ENABLEWIFI.TITLE"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(assistent.isFinishing());
		// Wi-Fi is switched back on so that the Auto tap at the end of the test gets past this
		// alert.
		wifi.setWifiEnabled(true);

		// a point picked on the map, on the ground floor
		tapRow(assistent, 1);
		ShadowActivity.IntentForResult chooserIntent = shadowOf(assistent).getNextStartedActivityForResult();
		ChooseMapsStartActivity chooser = start(chooserIntent, ChooseMapsStartActivity.class, LocationAssistentActivity.SubResult);
		// The map is the first child of mapContainer.
		MapView mapView = (MapView) ((LinearLayout) chooser.findViewById(R.id.mapContainer)).getChildAt(0);
		// Idling first lets layout and map setup finish, so toScreenPoint returns usable pixels.
		AppHost.idle();
		PointF p = mapView.toScreenPoint(48.1362, 11.6960);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart form a tap; it counts as a single tap
		// only after the double-tap timeout passes, so the looper runs that long plus 50 ms.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
		Intent chosen = confirm(chooser, "Point on the map, level 0");

		// The chooser's confirmed result goes to the assistant, which must finish; its result is
		// then passed on to the main activity.
		shadowOf(assistent).receiveResult(chooserIntent.intent, Activity.RESULT_OK, chosen);
		assertTrue(assistent.isFinishing());
		shadowOf(activity).receiveResult(assistentIntent.intent, shadowOf(assistent).getResultCode(), shadowOf(assistent).getResultIntent());
		AppHost.idle();

		// The provider singleton now holds the chosen point, checked to within 1e-5 degrees, and
		// the map's own location must agree.
		NamedGeoPoint pos = MeplanLocationProvider.getInstance().getPosAsNamedGeoPoint();
		assertEquals(PosSource.Map, pos.getPosSource());
		assertEquals(48.1362, pos.getLatitude(), 1e-5);
		assertEquals(11.6960, pos.getLongitude(), 1e-5);
		assertEquals("Point on the map, level 0", ((TextView) mapRoot.findViewById(R.id.textLocation)).getText().toString());
		MapView map = (MapView) ((LinearLayout) mapRoot.findViewById(R.id.mapContainer)).getChildAt(0);
		assertEquals(48.1362, map.getMyLocation().getLatitude(), 1e-5);

		// the assistant opened again marks the map row and shows the position; Auto returns an Auto point
		mapRoot.findViewById(R.id.layoutLocationAssistent).performClick();
		assistentIntent = shadowOf(activity).getNextStartedActivityForResult();
		assistent = start(assistentIntent, LocationAssistentActivity.class, 2);
		// When the assistant opens again, row 1, the map row, is marked checked as the current
		// source.
		assertTrue(((TableItem) ((ListView) assistent.findViewById(R.id.listItems)).getAdapter().getItem(1))
				.getBoolean(com.calterix.android.meplan.tableview.TableItemProperty.LocationAssistent_Checked, false));
		tapRow(assistent, 0);
		// The POS extra is a string that MapTools.toGeoPoint parses back into a point carrying its
		// source.
		assertEquals(PosSource.Auto, MapTools.toGeoPoint(shadowOf(assistent).getResultIntent().getStringExtra("POS")).getPosSource());
	}

	@Test
	public void choosersReturnTheConfirmedPosition() throws Exception
	{
		MainActivity activity = AppHost.start();

		// POIs: cancelling the confirm screen keeps the chooser open
		ChoosePOIStartActivity poiChooser = Robolectric.buildActivity(ChoosePOIStartActivity.class).setup().get();
		tapRow(poiChooser, rowOf(poiChooser, "Restaurant"));
		// peek leaves the recorded start in place, so confirm below can still take it with
		// getNextStartedActivityForResult.
		ShadowActivity.IntentForResult started = shadowOf(poiChooser).peekNextStartedActivityForResult();
		// A cancelled confirm screen must leave the chooser open, so the same start can then be
		// confirmed.
		shadowOf(poiChooser).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertFalse(poiChooser.isFinishing());
		NamedGeoPoint pos = MapTools.toGeoPoint(confirm(poiChooser, "Restaurant").getStringExtra("POS"));
		assertEquals(PosSource.POI, pos.getPosSource());
		assertEquals("Restaurant", pos.getDisplayName());
		// The tight 1e-9 tolerance expects the POI's stored coordinates returned unchanged.
		assertEquals(48.1352, pos.getLatitude(), 1e-9);
		assertEquals(11.7010, pos.getLongitude(), 1e-9);
		assertEquals(0, pos.getLevel());

		// favourites: the favourite's own position and name
		for (GeoItem item : FairData.getInstance().meplanPOIs)
			if ("Press centre".equals(item.getProperty("NAME")))
				FavoriteTools.add(item);
		ChooseFavoritesStartActivity favoritesChooser = Robolectric.buildActivity(ChooseFavoritesStartActivity.class).setup().get();
		tapRow(favoritesChooser, rowOf(favoritesChooser, "Press centre"));
		pos = MapTools.toGeoPoint(confirm(favoritesChooser, "Press centre").getStringExtra("POS"));
		assertEquals(PosSource.Favorite, pos.getPosSource());
		assertEquals("Press centre", pos.getDisplayName());
		assertEquals(48.1372, pos.getLatitude(), 1e-9);
		// The level comes from the favourite's own data, 1 here against 0 for the restaurant.
		assertEquals(1, pos.getLevel());
	}
}
