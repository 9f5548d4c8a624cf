/*
 * Runs a background loop that polls the wifi, GPS and beacon position providers every 200 ms and
 * picks one source. It passes that source's new position through a post-processor and publishes it
 * to the shared World_PositionProvider. findSignalType makes the choice from tact IDs, timestamp
 * freshness and the GPS affinity. run publishes only when the chosen source's tact ID differs from
 * the one it last published. start launches the thread, and stop clears the flag so the loop ends
 * at its next check.
 */
package com.calterix.android.locator.world;

import android.util.Log;

import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.base.LocationServiceManager;
import com.calterix.android.locator.beacon.Beacon_PositionProvider;
import com.calterix.android.locator.gps.Gps_Position;
import com.calterix.android.locator.gps.Gps_PositionProvider;
import com.calterix.android.locator.wifi.Wifi_PositionProvider;

import java.util.Date;
import java.util.UUID;

public class World_PositionCalcThread implements Runnable {

	private static World_PositionCalcThread instance = null;
	/**
	 * findSignalType ignores wifi and GPS fixes older than these limits in milliseconds (30 s for
	 * wifi, 20 s for GPS).
	 */
	private static int TIMEOUT_VALID_POSITION_WIFI = 30 * 1000;
	private static int TIMEOUT_VALID_POSITION_GPS = 20 * 1000;

	/**
	 * Holds the thread the loop belongs to; a running loop exits once this no longer refers to it.
	 */
	private volatile Thread threadLocPos;
	private volatile boolean doRun = false;

	/**
	 * Creates the single instance on the first call and returns it on every later call.
	 */
	public static World_PositionCalcThread getInstance() {
		if (instance == null) {
			instance = new World_PositionCalcThread();
		}
		return instance;
	}

	protected World_PositionCalcThread() {
	}

	/**
	 * Each call creates and starts a new thread and replaces threadLocPos, so a loop started by an
	 * earlier call stops at its next check.
	 */
	public synchronized void start() {
		threadLocPos = new Thread(this);
		if (GlobalDataLocator.getInstance().isDebug()) {
			threadLocPos.setName("LocPositionCalc");
		}
		doRun = true;
		threadLocPos.start();
	}

	public synchronized void stop() {
		doRun = false;
	}

	/**
	 * Result codes of findSignalType, used as the switch cases in run.
	 */
	private static final int USE_NONE = 0;
	private static final int USE_GPS = 1;
	private static final int USE_WIFI = 2;
	private static final int USE_BEACON = 3;

	/**
	 * A beacon wins if its tact ID is non-zero and its timestamp is under 10 s old. Otherwise, if
	 * wifi and GPS are both present and fresh, a GPS affinity below 0.5 picks wifi. For example,
	 * affinity 0.7 gives USE_GPS, and the initial -1 gives USE_WIFI. A single fresh source is used
	 * alone.
	 */
	private int findSignalType(int actWifiTactID, long timeStampWifi,
			int actGpsTactID, long timeStampGps, int actBeaconTactID,
			long timeStampBeacon) {
		// With no source at all the result is USE_NONE.
		if (actWifiTactID == 0 && actGpsTactID == 0 && actBeaconTactID == 0)
			return USE_NONE;
		else {

			int signalType = USE_NONE;
			boolean existWifi = (actWifiTactID != 0);
			boolean existGps = (actGpsTactID != 0);
			boolean existBeacon = (actBeaconTactID != 0);

			// Ages are measured against wall-clock time, so the provider timestamps are compared
			// as epoch milliseconds.
			long actTime = new Date().getTime();
			long deltaWifi = actTime - timeStampWifi;
			if (timeStampWifi == 0 || deltaWifi > TIMEOUT_VALID_POSITION_WIFI) {
				existWifi = false;
			}
			long deltaGps = actTime - timeStampGps;
			if (timeStampGps == 0 || deltaGps > TIMEOUT_VALID_POSITION_GPS) {
				existGps = false;
			}
			long deltaBeacon = actTime - timeStampBeacon;
			double gpsAffinity = World_PositionProvider.getInstance()
					.getGpsAffinity();

			// A beacon timestamp of 0 gives a huge delta and so fails the 10 s limit, much like
			// the explicit zero checks for wifi and GPS.
			if (existBeacon && deltaBeacon < 10 * 1000)
				signalType = USE_BEACON;
			else if (existWifi && existGps) {
				if (gpsAffinity < 0.5)
					signalType = USE_WIFI;
				else
					signalType = USE_GPS;

			} else if (existWifi) {
				signalType = USE_WIFI;
			} else if (existGps) {
				signalType = USE_GPS;
			}

			return signalType;
		}

	}

	public void run() {

		// The last* IDs remember the tact ID last published per source. They start at 0, so the
		// first non-zero ID counts as new.
		int wifiPositionTactID, gpsPositionTactID, lastWifiPositionTactID = 0, lastGpsPositionTactID = 0, beaconPositionTactID, lastBeaconPositionTactID = 0;
		long timeStampWifi, timeStampGps, timeStampBeacon;

		World_PositionProvider theLocationPositionProvider = World_PositionProvider
				.getInstance();
		Wifi_PositionProvider theWifiPositionProvider = Wifi_PositionProvider
				.getInstance();
		Gps_PositionProvider theGpsPositionProvider = Gps_PositionProvider
				.getInstance();
		Beacon_PositionProvider theBeaconPositionProvider = Beacon_PositionProvider
				.getInstance();

		// One post-processor serves the whole loop, so state kept by its functions carries across
		// iterations. Pressure availability is checked only when it is built here.
		World_PositionPostProcessor positionPostProcessor = new World_PositionPostProcessor();

		try {
			// A thread replaced by a later start ends, even though that start set the flag again.
			while (doRun && threadLocPos == Thread.currentThread()) {
				try {
					wifiPositionTactID = theWifiPositionProvider.getTactID();
					gpsPositionTactID = theGpsPositionProvider.getTactID();
					beaconPositionTactID = theBeaconPositionProvider.getTactID();

					timeStampWifi = theWifiPositionProvider.getLastTimeStamp();
					timeStampGps = theGpsPositionProvider.getLastTimeStamp();
					timeStampBeacon = theBeaconPositionProvider
							.getLastTimeStamp();
					int posType = findSignalType(wifiPositionTactID,
							timeStampWifi, gpsPositionTactID, timeStampGps,
							beaconPositionTactID, timeStampBeacon);

					switch (posType) {
					case USE_GPS:
						// Publishes only when the GPS tact ID has changed, so repeated polls of
						// the same fix do not call setPosition again.
						if (gpsPositionTactID != lastGpsPositionTactID) {
							int locationID = LocationServiceManager
									.getInstance().getActiveLocationID();
							lastGpsPositionTactID = gpsPositionTactID;
							Gps_Position gpsPosition = theGpsPositionProvider
									.getGpsPosition();
							UUID dummyBuilding = new UUID(0, 0);
							World_Position pos = new World_Position(
									1,
									locationID, gpsPosition.x,
									gpsPosition.y, 0.0, 0,
									dummyBuilding,
									gpsPosition.orientationInDegree,
									new Date(), 0.5f, 0.5f);

							// Source code 1 marks a GPS fix; World_SignalKindDecisionPostProcessor
							// files positions by this field (1 GPS, 2 wifi, 3 beacon).
							pos.posSource = 1;
							pos.accuracyInMeters = gpsPosition.accuracyInMeters;
							pos.levelQuality = 0;

							World_Position newPosition = positionPostProcessor
									.apply(pos);
							theLocationPositionProvider.setPosition(newPosition);
						}
						break;
					case USE_BEACON:
						if (beaconPositionTactID != lastBeaconPositionTactID) {
							lastBeaconPositionTactID = beaconPositionTactID;
							World_Position pos = theBeaconPositionProvider
									.getWorldPos();
							LocationServiceManager.getInstance()
									.getActiveLocationID();

							// A null from the provider publishes nothing, but its tact ID is
							// already recorded, so that update is not retried.
							if (pos != null) {
								World_Position newPosition = positionPostProcessor
										.apply(pos);
								theLocationPositionProvider
										.setPosition(newPosition);
							}
						}
						break;
					case USE_WIFI:
						if (wifiPositionTactID != lastWifiPositionTactID) {
							lastWifiPositionTactID = wifiPositionTactID;
							World_Position pos = theWifiPositionProvider
									.getWorldPos();
							LocationServiceManager.getInstance()
									.getActiveLocationID();

							if (pos != null) {
								World_Position newPosition = positionPostProcessor
										.apply(pos);
								theLocationPositionProvider
										.setPosition(newPosition);
							}
						}
					// The wifi case continues into this case, which only breaks.
					case USE_NONE:
						break;
					}

					// The 200 ms pause sets the polling rate. It sits inside the inner try, so an
					// exception skips it and the loop repeats at once.
					Thread.sleep(200);
				} catch (Exception err) {
					err.getMessage();
					// The inner guard keeps any failure while logging from ending the loop.
					try {
						Log.d("FEHLER", err.getMessage());
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception err) {
			// Reached only if an exception escapes the inner handler, which ends the loop.
			Log.d("FEHLER", err.getMessage());
		}
	}

}
