/*
 * Turns platform scan-result broadcasts into Wifi_Scan objects handed to the provider's
 * setRealScan, and keeps requesting scans while the device is moving. startWifiScan registers the
 * receiver and requests the first scan, onReceive converts and records each result list and asks
 * for the next scan, and stopWifiScan unregisters and cancels the timer. A one-second timer lowers
 * aliveCount, and triggerScanWatchdog raises it again and restarts scanning when it or the timeout
 * counter runs out. The timer thread and the broadcasts share state through synchronized methods.
 */
package com.calterix.android.locator.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.base.LocationServiceManager;
import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.math.MathLocator;
import com.calterix.android.locator.walksimu.SimuWalk;
import com.calterix.android.locator.walksimu.Wifi_WalkItem;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

//Broadcast receiver for the results of a wifi scan.
//The broadcast is handled inside the onReceive-method.

class Wifi_Scanner extends BroadcastReceiver {

	/**
	 * onReceive drops this many consecutive empty result lists before it passes an empty scan on.
	 */
	private final int MAX_SKIP_EMPTY_SCAN = 10;
	/**
	 * The timer lowers aliveCount by one each second; once it reaches 0, restartScanIfNeeded
	 * requests a scan while moving.
	 */
	private static final int MAX_ALIVE = 5;
	private static final int TIMEOUT = 5; // maximal timer count which must be reached
											// during scanning 
	public static final int MAX_RECORDER_COUNT = 100;

	private boolean isWifiEnabled = false;
	private boolean running = false;
	private int aliveCount = MAX_ALIVE;
	/**
	 * Lowered once per triggerScanWatchdog call, and reset by each broadcast, startWifiScan and a
	 * watchdog restart.
	 */
	private int timeOut = TIMEOUT;
	private Timer watchDogTimer;
	private Wifi_ActScanResultProvider theWifiActScanResultProvider;
	private WifiManager wifiManager;
	boolean doRecord;
	/**
	 * Keyed by receive time in milliseconds and capped at MAX_RECORDER_COUNT by dropping the
	 * oldest entry.
	 */
	private TreeMap<Long, List<ScanResult>> recorder;
	private int skipEmptyScan = MAX_SKIP_EMPTY_SCAN;

	/**
	 * The timer starts here, so aliveCount counts down even before startWifiScan; it has a name
	 * only in debug mode.
	 */
	public Wifi_Scanner(Wifi_ActScanResultProvider parent) {
		super();
		if (GlobalDataLocator.getInstance().isDebug())
			watchDogTimer = new Timer("Timer DecWifiScanAlive");
		else
			watchDogTimer = new Timer();
		watchDogTimer.schedule(new TimerTask() { 
			@Override
			public void run() {
				decrementAlive();
			}
		}, 1000, 1000);
		theWifiActScanResultProvider = parent;
	}

	synchronized public boolean isWifiEnabled() {
		return isWifiEnabled;
	}
	
	/**
	 * Stops at zero, so the counter never goes negative; it runs on the timer thread.
	 */
	private synchronized int decrementAlive() {
		if (aliveCount > 0)
			aliveCount--;
		return aliveCount;
	}

	private synchronized int decrementTimeout() {
		if (timeOut > 0)
			timeOut--;
		return timeOut;
	}

	private Context registeredContext;

	synchronized int getAliveCount() {
		return aliveCount;
	}

	/**
	 * The timeout is reset on every call, even while already running. The manager is looked up
	 * once and kept until stopWifiScan.
	 */
	synchronized public void startWifiScan(Context context) {
		timeOut = TIMEOUT;
		if (wifiManager == null) {
			wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
		}
		// The running flag stops the receiver from being registered a second time.
		if ((!running) && (wifiManager != null)) {
			isWifiEnabled = wifiManager.isWifiEnabled();
			running = true;
			registeredContext = context;
			context.registerReceiver(this, new IntentFilter(
					WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			// A refused scan is checked against the real enabled state; an accepted one implies
			// Wi-Fi is enabled.
			boolean ok = wifiManager.startScan();
			if (!ok)
				isWifiEnabled = wifiManager.isWifiEnabled();
			else
				isWifiEnabled = true;
			// stopWifiScan cancels the timer and nulls it, so a restart needs a new one.
			if (watchDogTimer == null) {
				watchDogTimer = new Timer("Timer DecWifiScanAlive");
				watchDogTimer.schedule(new TimerTask() { 
					@Override
					public void run() {
						decrementAlive();
					}
				}, 1000, 1000);
			}
		}
	}

	synchronized public void triggerScanWatchdog(int actAlive) {
		restartScanIfNeeded(actAlive);
	}

	/**
	 * Does nothing unless scanning runs; unregisters on the context the receiver was registered on.
	 */
	synchronized public void stopWifiScan(Context context) {
		if (!running)
			return;
		registeredContext.unregisterReceiver(this);
		// A cancelled Timer cannot schedule again, so it is nulled for startWifiScan to replace.
		watchDogTimer.cancel();
		watchDogTimer = null;
		wifiManager = null;
		running = false;
	}

	/**
	 * Trace: with aliveCount at 0 and the device moving, a scan is requested and the timeout
	 * reset. The timeout is then lowered, and at 0 another scan is requested while moving. A
	 * triggerCount above the current count raises it, so alive 1 with trigger 5 becomes 5.
	 */
	private void restartScanIfNeeded(int triggerCount) {
		int help = aliveCount;
		if (running) {
			if ((wifiManager != null) && (help < 1)) {
				if (LocationServiceManager.getInstance().isMoving()) {
					wifiManager.startScan();
					timeOut = TIMEOUT;
				}
			}
			int actTimeout = decrementTimeout();
			if ((actTimeout < 1) && (LocationServiceManager.getInstance().isMoving())) {
				wifiManager.startScan();
			}
			if (triggerCount > help) {
				aliveCount = triggerCount;
			}
			isWifiEnabled = wifiManager.isWifiEnabled();
		}
	}

	/**
	 * Entries received in the same millisecond replace each other, and the 101st entry evicts the
	 * oldest.
	 */
	private void record(List<ScanResult> scanList) {
		if (recorder == null) {
			recorder = new TreeMap<Long, List<ScanResult>>();
		}
		long timestamp = new Date().getTime();
		recorder.put(timestamp, scanList);
		if (recorder.size() > MAX_RECORDER_COUNT) {
			recorder.remove(recorder.firstKey());
		}		
	}

	/**
	 * Walk items come out in ascending time order because TreeMap iterates its keys in order.
	 */
	synchronized public SimuWalk createVirtualWalkFromRecorder() {
		SimuWalk walk = new SimuWalk();
		if (recorder != null) {
			Set<Long> keys = recorder.keySet();
			for (Iterator<Long> it = keys.iterator(); it.hasNext();) {
				Long key = it.next();
				List<ScanResult> scanList = recorder.get(key);
				Wifi_WalkItem walkItem = new Wifi_WalkItem(key.longValue(), scanList);
				walk.add(walkItem);
			}
		}
		return walk;
	}

	@Override
	synchronized public void onReceive(Context context, Intent intent) {
		// Any broadcast counts as scanner activity and resets the timeout before the action is
		// checked.
		timeOut = TIMEOUT;
		// Taken at entry, so the follow-up scan decision uses the count from before this call.
		int helpAliveCount = aliveCount;
		if (intent.getAction().equalsIgnoreCase(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			if (wifiManager == null) {
				wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
			}
			List<ScanResult> aps = wifiManager.getScanResults();
			if (aps != null) {
				int size = aps.size();
				// Trace: skipEmptyScan starts at 10 and each empty list lowers it, so the eleventh
				// empty list in a row is delivered as an empty scan and the count is reset.
				if ((size > 0) || skipEmptyScan < 1) {
					Wifi_Scan scan = new Wifi_Scan();
					for (int i = 0; i < size; i++) {
						try {
							ScanResult sr = aps.get(i);
							AccessPointInfo wsr = new AccessPointInfo();
							wsr.setChannel(MathLocator.frequToChannel(sr.frequency));
							wsr.setApMode(AccessPointInfo.ApMode.INFRASTRUCTURE
									.getCode());
							wsr.setHidden(false);
							wsr.setSignalStrength(MathLocator
									.transformWifiSignalStrengthToPercentage(sr.level));
							wsr.setSsid(sr.SSID);
							wsr.setWeb(true);
							// The raw level is kept as rssi, while the signal strength holds its
							// percentage form.
							int rssi = sr.level;
							wsr.setRssi(rssi);
							wsr.setSignalStrength(MathLocator
									.transformWifiSignalStrengthToPercentage(rssi));
							MacAddress ma = new MacAddress(sr.BSSID);
							wsr.setMacAddress(ma);
							try {
								scan.addAP(wsr);
							} catch (Exception e1) {
								e1.getMessage();
							}
						} catch (Exception e) {
							// Any failure stops the loop, and the records added so far are still
							// delivered.
							break;
						}
					}
					skipEmptyScan = MAX_SKIP_EMPTY_SCAN;
					// Each delivered scan is also stored raw in the recorder for
					// createVirtualWalkFromRecorder.
					theWifiActScanResultProvider.setRealScan(scan);
					record(aps);
				} else if (skipEmptyScan > 0) {
					skipEmptyScan--;
				} else
					skipEmptyScan = 0;
				// A follow-up scan is requested only while running, with a positive alive count at
				// entry and the device moving; otherwise the watchdog restarts scanning.
				if (running) {
					if (helpAliveCount > 0) {
						try {
							if (LocationServiceManager.getInstance().isMoving()) {
								boolean ok = wifiManager.startScan();
								if (!ok)
									isWifiEnabled = wifiManager.isWifiEnabled();
								else
									isWifiEnabled = true;
							}
						} catch (Exception e) {
							e.getMessage();
						}
					}
				}
			}
		}
	}
}
