/*
 * Periodically works out which location the device is in from the latest Wi-Fi scan and switches
 * LocationServiceManager to it. Every five seconds run asks both the local database and the server
 * for a location ID that matches the scan's MAC addresses. Each lookup gives -1 when there is no
 * scan or the scan is older than SCAN_VALID_TIMEOUT_IN_SEC. A positive server result that differs
 * from the active location wins; otherwise a positive, differing database result is used. start
 * spawns a new thread for the single instance, and stop ends the loop after its current pass.
 */
package com.calterix.android.locator.base;

import com.calterix.android.locator.bundle.Bundle_WifiServices;
import com.calterix.android.locator.wifi.Wifi_ActScanResultProvider;
import com.calterix.android.locator.wifi.Wifi_ScanResult;

import java.util.Date;

class LocationIDFinder implements Runnable {

    private static final int SCAN_VALID_TIMEOUT_IN_SEC = 300;
    private static LocationIDFinder instance;

    private boolean stopFlag;
    private Thread thread;

    
    /**
     * Any nonzero value is returned by both lookups without reading a scan.
     */
    private int LOCAION_OVERRIDE = 0;

    private Wifi_ActScanResultProvider actScanResultProvider;

    private LocationIDFinder() {
        stopFlag = false;
        actScanResultProvider = Wifi_ActScanResultProvider.getInstance();
    }

    public static LocationIDFinder getInstance() {
        if (instance == null) {
            instance = new LocationIDFinder();
        }

        return instance;
    }

    public void start() {
        thread = new Thread(this);
        if (GlobalDataLocator.getInstance().isDebug()) {
            thread.setName("LocationIDFinder");
        }

        thread.start();
    }

    public void stop() {
        stopFlag = true;
    }

    private int testLocationIdByDatabase() {
        int result = -1;

        if (LOCAION_OVERRIDE != 0) {
            result = LOCAION_OVERRIDE;
        } else {
            // read current wifi scan result
            Wifi_ScanResult wsr = actScanResultProvider.getActScanResult();

            if (wsr == null) {
                result = -1;
            } else {
                // get time
                long timeNowInSec = new Date().getTime() / 1000;
                // timeStamp is in milliseconds; for example, a scan at 1,000,000 ms gives 1000 +
                // 300 = 1300, so the scan counts as valid while the current time is below 1300 s.
                long timeoutScanInSec = SCAN_VALID_TIMEOUT_IN_SEC + (wsr.timeStamp / 1000);

                if (timeoutScanInSec > timeNowInSec) {
                    // query local database
                    MacAddress[] macAdrs = wsr.getScan().getUsedMacAdr();
                    // Needs the helper from GlobalDataLocator.createLocationDatabase to exist
                    // first, since getDB returns it as stored.
                    result = GlobalDataLocator.getInstance().getDB().findLocation(macAdrs);
                } else {
                    result = -1;
                }
            }
        }

        return result;
    }

    private int testLocationByServer() {
        int result = -1;

        if (LOCAION_OVERRIDE != 0) {
            result = LOCAION_OVERRIDE;
        } else {
            Bundle_WifiServices service = new Bundle_WifiServices();

            // read current wifi scan result
            Wifi_ScanResult wsr = actScanResultProvider.getActScanResult();

            if (wsr == null) {
                result = -1;
            } else {
                // get time
                long timeNowInSec = new Date().getTime() / 1000;
                long timeoutScanInSec = SCAN_VALID_TIMEOUT_IN_SEC + (wsr.timeStamp / 1000);

                if (timeoutScanInSec > timeNowInSec) {
                    // query server
                    MacAddress[] macAdrs = wsr.getScan().getUsedMacAdr();
                    GOinError error = new GOinError();
                    // Makes a server request on every loop pass in which the scan is still fresh.
                    result = service.getLocationID(macAdrs, error);
                } else {
                    result = -1;
                }
            }
        }

        return result;
    }

    public void run() {
        final int SLEEP_IN_MILLI_SEC = 5 * 1000;


        LocationServiceManager theLocationServiceManager;

        // get helper inst
        theLocationServiceManager = LocationServiceManager.getInstance();

        // check the location periodically until stopped
        while (stopFlag == false) {
            // The first check happens five seconds after start; any exception, an interrupt
            // included, only cuts the wait short, and the loop continues.
            try {
                // sleep
                Thread.sleep(SLEEP_IN_MILLI_SEC);
            } catch (Exception e) {
            }

            // Both lookups run on every pass, even when the override is set.
            int resultDB = testLocationIdByDatabase();
            int resultServer = testLocationByServer();
            int activeLocationId = theLocationServiceManager.getActiveLocationID();

            // server result takes precedence over local database
            if ((resultServer > 0) && (resultServer != activeLocationId)) {
                // Results of 0 or less count as no location, so a failed lookup never switches
                // away from the active one.
                theLocationServiceManager.switchToLocation(resultServer);
            } else if ((resultDB > 0) && (resultDB != activeLocationId)) {
                theLocationServiceManager.switchToLocation(resultDB);
            }
        }

        // Clearing the flag on exit lets a later start run a fresh loop.
        stopFlag = false;
    }

}
