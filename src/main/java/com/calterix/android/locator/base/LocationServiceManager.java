package com.calterix.android.locator.base;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.calterix.android.locator.beacon.Beacon_ActScanResultProvider;
import com.calterix.android.locator.beacon.Beacon_PositionCalcThread;
import com.calterix.android.locator.bundle.Bundle_Updater;
import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;
import com.calterix.android.locator.gps.Gps_ActScanResultProvider;
import com.calterix.android.locator.gps.Gps_PositionCalcThread;
import com.calterix.android.locator.interfaces.IGOinEventHandler;
import com.calterix.android.locator.magnetic.Magnetic_ActScanResultProvider;
import com.calterix.android.locator.orientation.Orientation_ActScanResultProvider;
import com.calterix.android.locator.pressure.Pressure_ActScanResultProvider;
import com.calterix.android.locator.walksimu.SimuWalk;
import com.calterix.android.locator.wifi.Wifi_ActScanResultProvider;
import com.calterix.android.locator.wifi.Wifi_PositionCalcThread;
import com.calterix.android.locator.world.World_Position;
import com.calterix.android.locator.world.World_PositionCalcThread;
import com.calterix.android.locator.world.World_PositionProvider;

import java.io.File;

/**
 * Singleton that starts and stops the scanners, position threads, location ID finder and
 * broadcaster, and reloads bundles when a Bundle_Updater reports back.
 */
public class LocationServiceManager implements IGOinEventHandler {

    //--- moving detection
    static final int MOVE_TIMEOUT = 20; //seconds
    //--- end
    private static LocationServiceManager instance = null;
    private LocationBroadcaster theLocationBroadcaster;

    /**
     * Read once here; BLE scanning is only set up on API level 18 and above.
     */
    private int apiLevel = 0;

    private boolean useBLE = false;
    private boolean ignoreGPS;
    private boolean ignoreScreenOff;
    private String apiKey;

    /**
     * Stays null below API level 18; every use checks for null.
     */
    private Beacon_ActScanResultProvider theBeaconActScanResultProvider = null;
    private File rootDir;
    private GOinEvent resultEvent;
    private boolean walkSimulationActive = false;

    private boolean initDone = false;

    private GlobalDataLocator globData;
    private final World_PositionProvider theWorldPositionProvider;
    private final Wifi_ActScanResultProvider theWifiActScanResultProvider;
    private final LocationServiceBundleDataProvider theLocationServiceBundleDataProvider;
    private final Pressure_ActScanResultProvider thePressureActScanResultProvider;
    private final Gps_ActScanResultProvider theGpsActScanResultProvider;
    private final Orientation_ActScanResultProvider theOrientationActScanResultProvider;
    private final Sensor_WatchMove theSensorWatchMove;

    /**
     * Only fetches the provider singletons; nothing starts scanning until init().
     */
    private LocationServiceManager() {
        globData = GlobalDataLocator.getInstance();

        // get APIlevel
        apiLevel = Build.VERSION.SDK_INT;

        // get position provider
        theWorldPositionProvider = World_PositionProvider.getInstance();

        //get theWifiActScanResultProvider
        theWifiActScanResultProvider = Wifi_ActScanResultProvider.getInstance();

        //Create LocationServiceBundleDataProvider
        theLocationServiceBundleDataProvider = LocationServiceBundleDataProvider.getInstance();

        thePressureActScanResultProvider = Pressure_ActScanResultProvider.getInstance();

        theGpsActScanResultProvider = Gps_ActScanResultProvider.getInstance();

        theOrientationActScanResultProvider = Orientation_ActScanResultProvider.getInstance();

        // BLE is available in API18+
        if (apiLevel >= 18) {
            // get theBeaconActScanResultProvider
            theBeaconActScanResultProvider = Beacon_ActScanResultProvider.getInstance();
        }

        // watchdog for Move detection
        theSensorWatchMove = new Sensor_WatchMove();

        //--- create instance of  Wifi_ActScanResultProvider
        Wifi_ActScanResultProvider.getInstance();
        //--- end

    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized LocationServiceManager getInstance() {
        if (instance == null) {
            instance = new LocationServiceManager();
        }

        return instance;
    }

    public boolean getIgnoreScreenOff() {
        return ignoreScreenOff;
    }

    public void setIgnoreScreenOff(boolean ignoreScreenOff) {
        this.ignoreScreenOff = ignoreScreenOff;
    }

    /**
     * With this property you can enable BLE (Beacon) scanning in addition to WiFi
     * <p/>
     * 1 (true)  --> BLE is used
     * 0 (false) --> BLE is not used (default)
     *
     * @return boolean - Indicate if BLE is used
     */
    public boolean getUseBLE() {
        return useBLE;
    }

    /**
     * Takes effect at the next init(); exit() uses whatever value is set at that time.
     */
    public void setUseBLE(boolean useBLE) {
        this.useBLE = useBLE;
    }

    /**
     * with this property you can enable/disable gps in location service
     * <p/>
     * 1 (true) --> not use gps
     * 0 (false) --> use gps (default)
     *
     * @param _value boolean
     */
    public void setIgnoreGPS(boolean _value) {
        // Like useBLE, read by init() and again by exit().
        ignoreGPS = _value;
    }

    public boolean getIgnoreGPS() {
        return ignoreGPS;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String value) {
        apiKey = value;
    }

    public void setRootDir(File value) {
        rootDir = value;
    }


    //*****************************************************
    //	public - Function - notify( Object sender, Object tag)
    //*****************************************************

    public void notify(Object sender, final Object tag) {
        // Only Bundle_Updater events are handled. Every tag, "done" or not and String or not,
        // leads to the same switch to the active location.
        if (sender instanceof Bundle_Updater) {
            if (tag instanceof String) {
                // done
                if (((String) tag).equalsIgnoreCase("done")) {
                    theLocationServiceBundleDataProvider.switchToLocation(globData.getActiveLocationID());
                } else {
                    theLocationServiceBundleDataProvider.switchToLocation(globData.getActiveLocationID());
                }
            } else {
                theLocationServiceBundleDataProvider.switchToLocation(globData.getActiveLocationID());
            }
        }
    }


    /**
     * start an artificial walk simulation for debugging. You can use the walk with
     * other software (like ESRI ARCgis...)
     *
     * @return always true
     */
    public synchronized boolean startWalkSimulation() {
        // Calling again while a simulation runs does nothing.
        if (walkSimulationActive == false) {
            walkSimulationActive = true;

            // switch scan to SIMULATION mode
            theWifiActScanResultProvider.switchToSimulation();
            // Wifi and beacons switch to simulation mode; pressure, GPS and orientation switch to
            // server scan.
            thePressureActScanResultProvider.switchToServerScan();
            theGpsActScanResultProvider.switchToServerScan();
            theOrientationActScanResultProvider.switchToServerScan();

            // stop scanning
            AppContextHolder ach = AppContextHolder.getInstance();
            // Relies on AppContextHolder having been set by init().
            theWifiActScanResultProvider.stopWifiScan(ach.getAppContext());

            if (theBeaconActScanResultProvider != null) {
                theBeaconActScanResultProvider.switchToSimulation();
                theBeaconActScanResultProvider.stopBeaconScan();
            }
        }

        return true;
    }

    /**
     * stop an artificial walk simulation for debugging. You can use the walk with
     * other software (like ESRI ARCgis...)
     *
     * @return always true
     */
    public synchronized boolean stopServerWalk() {
        // Does nothing unless a simulation is running; restores real or sensor mode and restarts
        // wifi and beacon scanning.
        if (walkSimulationActive == true) {
            // switch scan to REAL mode
            theWifiActScanResultProvider.switchToRealScan();
            thePressureActScanResultProvider.switchToSensorScan();
            theOrientationActScanResultProvider.switchToSensorScan();
            if (ignoreGPS == false) {
                theGpsActScanResultProvider.switchToGpsSignalScan();
            }

            walkSimulationActive = false;

            // start wifi
            AppContextHolder ach = AppContextHolder.getInstance();
            theWifiActScanResultProvider.startWifiScan(ach.getAppContext());

            if (theBeaconActScanResultProvider != null) {
                theBeaconActScanResultProvider.switchToRealScan();
                theBeaconActScanResultProvider.startBeaconScan();
            }
        }

        return true;
    }

    public synchronized int getActiveLocationID() {
        return globData.getActiveLocationID();
    }


    public World_Position getPosition() {
        return theWorldPositionProvider.getPosition();
    }

    public String createVirtualWalkFromRecorder() {
        SimuWalk wifiWalk = theWifiActScanResultProvider.createVirtualWifiWalkFromRecorder();
        SimuWalk pressureWalk = thePressureActScanResultProvider.createVirtualPressureWalkFromRecorder();
        SimuWalk gpsWalk = theGpsActScanResultProvider.createVirtualGpsWalkFromRecorder();

        // Merges wifi with pressure first, then the result with GPS.
        SimuWalk help = SimuWalk.merge(wifiWalk, pressureWalk);
        SimuWalk result = SimuWalk.merge(help, gpsWalk);

        return result.toXML();
    }

    /**
     * Switch to location.
     *
     * @param activeLocationID - Active location id
     */
    public synchronized void switchToLocation(int activeLocationID) {
        // The same ID does not reload. The ID is stored before loading so notify() switches to the
        // new location.
        if (globData.getActiveLocationID() != activeLocationID) {
            globData.setActiveLocationID(activeLocationID);

            loadBundles(activeLocationID);
        }
    }


    public synchronized void triggerWifi(int duration) {
        Context appContext = AppContextHolder.getInstance().getAppContext();

        if (appContext != null) {
            // Without an app context or PowerManager the trigger is skipped silently.
            PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = false;

            if (pm != null) {
                isScreenOn = pm.isScreenOn();

                // Scans are triggered only while the screen is on, unless ignoreScreenOff is set;
                // both watchdogs get the same duration.
                if (isScreenOn || ignoreScreenOff) {
                    theWifiActScanResultProvider.triggerScanWatchdog(duration);

                    // trigger GPS
                    theGpsActScanResultProvider.triggerScanWatchDog(duration);
                }
            }
        }

    }

    /**
     * Init the scanners and position threads to start scanning. With this call the repetitive scanning is set up.
     *
     * @param context Context of the current running android application.
     */
    public synchronized void init(Context context) {
        // Calling init again before exit() does nothing.
        if (initDone == false) {

            if (theLocationBroadcaster == null) {
                // A Thread can only be started once, so exit() drops it and the next init() builds
                // a new one.
                theLocationBroadcaster = new LocationBroadcaster(context);
            }

            // set AppContextHolder
            AppContextHolder ach = AppContextHolder.getInstance();
            // Must be set before walk simulation or triggerWifi read the app context.
            ach.init(context.getApplicationContext());

            // start Scanner
            theWifiActScanResultProvider.startWifiScan(context);
            theWifiActScanResultProvider.switchToRealScan();

            // Beacon scanning needs both the provider (API level 18+) and useBLE.
            if ((theBeaconActScanResultProvider != null) && (useBLE == true)) {
                theBeaconActScanResultProvider.startBeaconScan();
            }

            thePressureActScanResultProvider.startPressureScan();
            thePressureActScanResultProvider.switchToSensorScan();

            if (ignoreGPS == false) {
                theGpsActScanResultProvider.startGpsScan();
                theGpsActScanResultProvider.switchToGpsSignalScan();
            }

            theOrientationActScanResultProvider.startOrientationScan();
            theOrientationActScanResultProvider.switchToSensorScan();

            Magnetic_ActScanResultProvider.getInstance().startMagneticScan();

            // Start Avarage Thread for Position
            World_PositionCalcThread.getInstance().start();

            //--- create instance
            Wifi_PositionCalcThread.getInstance().start();

            if (ignoreGPS == false) {
                Gps_PositionCalcThread.getInstance().start();
            }

            // if possible, get instance
            if ((useBLE == true) && (apiLevel >= 18)) {
                Beacon_PositionCalcThread.getInstance().start();
            }


            // start the location ID finder
            LocationIDFinder.getInstance().start();

            //Watchdog for move detection
            theSensorWatchMove.start();

            //start LocationBroadcaster
            theLocationBroadcaster.start();

            // done
            initDone = true;
        }

    }

    /**
     * Stops scanning and the position threads.
     * <p/>
     * No more scanning after this call until the next init().
     *
     * @param context Context of the current running android application.
     */
    public synchronized void exit(Context context) {
        if (initDone == true) {
            if (theWifiActScanResultProvider != null) {
                theWifiActScanResultProvider.stopWifiScan(context);
            }

            LocationIDFinder.getInstance().stop();

            World_PositionCalcThread.getInstance().stop();

            Wifi_PositionCalcThread.getInstance().stop();

            if (ignoreGPS == false) {
                Gps_PositionCalcThread.getInstance().stop();
                theGpsActScanResultProvider.stopGpsScan();
            }

            // Checks useBLE only, not the API level.
            if (useBLE == true) {
                Beacon_PositionCalcThread.getInstance().stop();
            }

            if ((theBeaconActScanResultProvider != null) && (useBLE == true)) {
                theBeaconActScanResultProvider.stopBeaconScan();
            }

            thePressureActScanResultProvider.stopPressureScan();

            theOrientationActScanResultProvider.stopOrientationScan();

            Magnetic_ActScanResultProvider.getInstance().stopMagneticScan();

            theSensorWatchMove.stop();

            if (theLocationBroadcaster != null) {
                theLocationBroadcaster.stopRun();
                // Dropped so the next init() creates a fresh broadcaster thread.
                theLocationBroadcaster = null;
            }

            initDone = false;
        }
    }

    /**
     * Loads the Bundles from the Server.
     *
     * @param _locationID - ID of the Location
     */
    private void loadBundles(int _locationID) {
        // The event is created once and reused; register replaces this handler's entry, so
        // repeated loads do not add duplicates.
        if (resultEvent == null) {
            resultEvent = new GOinEvent();
        }

        // Registered without a context, so notify() runs on whatever thread the updater fires
        // from.
        resultEvent.register(this);

        // Two bundles are queued for this location and loaded asynchronously; completion comes
        // back through notify().
        Bundle_Updater bundleUpdater = new Bundle_Updater(resultEvent, rootDir);

        // define WifiRefMap Bundle
        bundleUpdater.add(LocationServiceBundleDataProvider.WIFI_MAP_DIR, 1, _locationID);

        // define BeaconRefMap Bundle
        bundleUpdater.add(LocationServiceBundleDataProvider.BEACON_MAP_DIR, 1, _locationID);

        // start load
        bundleUpdater.startAsync();
    }

    // set the refresh flag of the broadcaster
    public synchronized void setBroadcasterRefreshFlag() {
        if (theLocationBroadcaster != null) {
            theLocationBroadcaster.setRefreshFlag();
        }
    }

    /**
     * get passive time
     *
     * @return long - Passive time
     */
    public long getPassiveTimeInSeconds() {
        return theSensorWatchMove.passiveTimeInSeconds();
    }

    /**
     * get moving flag
     *
     * @return boolean - Indicates whether there was a move
     */
    public boolean isMoving() {
        // Moving means passive for less than 20 s, e.g. 19 s counts as moving and 20 s does not.
        return (theSensorWatchMove.passiveTimeInSeconds() < MOVE_TIMEOUT);
    }
}
