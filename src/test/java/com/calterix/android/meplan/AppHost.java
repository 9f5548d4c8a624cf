package com.calterix.android.meplan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.calterix.android.locator.LocationManager;
import com.calterix.android.locator.LocatorService;
import com.calterix.android.meplan.data.FairData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/**
 * The host's part of a start under Robolectric: the local server for every outside host, the bound
 * locator service, Wi-Fi scan results, the launcher intent, and the main looper run until the fair
 * data has loaded. Everything else is the app's own code.
 */
public class AppHost
{
	/**
	 * Starts the local server and registers the bound locator service.
	 */
	public static void prepare()
	{
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// the service runs in the app's process, whose locator client holds the app context
		LocationManager.getService(app);
		Intent intent = new Intent(app, LocatorService.class);
		LocatorService service = Robolectric.buildService(LocatorService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocatorService.class), service.onBind(intent));
	}

	/**
	 * What the Wi-Fi stand-in finds from now on; every scan the locator starts delivers these
	 * results at once, so an empty list ends the scanning.
	 */
	public static void giveScanResults(List<ScanResult> scanResults)
	{
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		shadowOf(wifi).setScanResults(scanResults);
	}

	/**
	 * A scan result of the access point with the given MAC address.
	 */
	public static ScanResult accessPoint(String ssid, String mac, int rssi)
	{
		return ShadowScanResult.newInstance(ssid, mac, "[ESS]", rssi, 2437);
	}

	/**
	 * prepare() without scan results, launch, and wait for the data.
	 */
	public static MainActivity start() throws InterruptedException
	{
		prepare();
		MainActivity activity = launch().get();
		if (!awaitLoaded(activity, 30000))
			throw new AssertionError("the fair data did not load");
		return activity;
	}

	/**
	 * Launches MainActivity the way the launcher does.
	 */
	public static ActivityController<MainActivity> launch()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup();
	}

	/**
	 * Lets 10 ms pass on the main looper's clock and runs the tasks then due (a bounded number, as
	 * scan results keep coming).
	 */
	public static void idle()
	{
		ShadowSystemClock.advanceBy(Duration.ofMillis(10));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 500 && !looper.isIdle(); i++)
			looper.runOneTask();
	}

	/**
	 * Runs the main looper until the data has loaded and the activity has shown it (or gives up
	 * after the time out); true when loaded.
	 */
	public static boolean awaitLoaded(MainActivity activity, long timeoutMs) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end)
		{
			idle();
			FairData fairData = FairData.getInstance();
			if (fairData != null && fairData.isLoaded() && activity.getActionBar().isShowing())
			{
				idle();
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/**
	 * Runs the main looper until the condition holds or the time is out.
	 */
	public static boolean await(java.util.concurrent.Callable<Boolean> condition, long timeoutMs) throws Exception
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end)
		{
			idle();
			if (condition.call())
				return true;
			Thread.sleep(20);
		}
		return false;
	}
}
