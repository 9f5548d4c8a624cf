package com.calterix.android.meplan.parse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.FeatureScreens;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.exhibitors.ExhibitorDetailsFragment;
import com.calterix.android.meplan.live.LiveFragment;
import com.calterix.android.meplan.map.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Push messages as Parse delivers them (a broadcast to the manifest's receiver): the alert, its
 * command on OK, and the rules for commands and for a dialog left open or closed.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsePushReceiverTest
{
	private static MainActivity start() throws Exception
	{
		MainActivity activity = AppHost.start();
		ShadowAlertDialog.reset();
		return activity;
	}

	private static AlertDialog push(MainActivity activity, String json)
	{
		ShadowAlertDialog.reset();
		Intent intent = new Intent("com.parse.push.intent.RECEIVE");
		intent.setPackage(activity.getPackageName());
		intent.putExtra("com.parse.Data", json);
		activity.sendBroadcast(intent);
		try {
			AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static GeoItem exhibitor(String name)
	{
		for (GeoItem item : FairData.getInstance().exhibitors)
			if (item.getProperty("NAME").equals(name))
				return item;
		throw new AssertionError(name);
	}

	@Test
	public void showMapsAndNaviCommandsRunOnOk() throws Exception
	{
		MainActivity activity = start();
		String uid = exhibitor("Voltstore AG").getUid().toString();
		AlertDialog dialog = push(activity, "{\"alert\":\"Visit Voltstore\",\"cmd\":\"SHOW:" + uid + "\"}");
		assertEquals(LCIDString.getString("PUSH.ALERT.TITLE"), shadowOf(dialog).getTitle().toString());
		assertEquals("Visit Voltstore", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(FeatureScreens.top(activity) instanceof ExhibitorDetailsFragment);
		assertEquals("Voltstore AG", activity.getActionBar().getTitle().toString());

		// MAPS shows the exhibitor's first stand on the map; NAVI without a stand says so.
		push(activity, "{\"alert\":\"Map\",\"cmd\":\"MAPS:" + uid + "\"}").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(FeatureScreens.top(activity) instanceof MapFragment);
		String apex = exhibitor("Apex Inverters").getUid().toString();
		push(activity, "{\"alert\":\"Route\",\"cmd\":\"NAVI:" + apex + "\"}").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(activity.getString(R.string.NOT_AVAILABLE), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void commandRulesAndAnOpenOrClosedDialog() throws Exception
	{
		MainActivity activity = start();
		String uid = exhibitor("Voltstore AG").getUid().toString();

		// A command that is not NAME:UUID drops the whole push.
		assertNull(push(activity, "{\"alert\":\"Broken\",\"cmd\":\"SHOW:" + uid + ":x\"}"));

		// Without a command there is only the cancel button.
		AlertDialog plain = push(activity, "{\"alert\":\"Welcome\"}");
		assertEquals("Welcome", shadowOf(plain).getMessage().toString());
		assertFalse(plain.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
		plain.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();

		// While a command alert is open, further pushes are dropped.
		AlertDialog first = push(activity, "{\"alert\":\"One\",\"cmd\":\"SHOW:" + uid + "\"}");
		assertNull(push(activity, "{\"alert\":\"Two\",\"cmd\":\"SHOW:" + uid + "\"}"));

		// Closing it with Back lets the next one through.
		first.cancel();
		AppHost.idle();
		AlertDialog third = push(activity, "{\"alert\":\"Three\",\"cmd\":\"SHOW:" + uid + "\"}");
		assertNotNull(third);
		assertEquals("Three", shadowOf(third).getMessage().toString());
		third.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();

		// A second part that is no UUID names no item: OK does nothing.
		push(activity, "{\"alert\":\"Stand\",\"cmd\":\"SHOW:B2.110\"}").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(FeatureScreens.top(activity) instanceof LiveFragment);
	}
}
