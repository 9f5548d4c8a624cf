package com.calterix.android.locator.base;

import android.content.Context;
import android.content.Intent;

import com.calterix.android.locator.LocatorService;
import com.calterix.android.locator.wifi.Wifi_ActScanResultProvider;
import com.calterix.android.locator.world.World_PositionProvider;

/**
 * Polls the position provider once a second and sends a broadcast whenever its tact ID changes or
 * a refresh was asked for.
 */
class LocationBroadcaster extends Thread {
    boolean oldIsWifiEnabled;
    boolean oldIsScanAlive;

    Intent intentNewPosition;
    World_PositionProvider theLocPositionProvider;
    Wifi_ActScanResultProvider theWifiActScanResultProvider;

    /**
     * Cleared by stopRun or an interrupt and never set again, so a stop made before run begins holds.
     */
    private volatile boolean doRun = true;
    /**
     * Starting at -1 makes the first poll broadcast unless the provider's tact ID is also -1.
     */
    private int oldTactIDPos = -1;

    private Context appContext;
    private boolean needRefresh;

    public LocationBroadcaster(Context context) {
        oldIsWifiEnabled = false;
        oldIsScanAlive = false;

        if (GlobalDataLocator.getInstance().isDebug()) {
            super.setName("LocationBroadcast");
        }

        // Keeps the application context rather than the caller's, so no Activity is held by this
        // thread.
        appContext = context.getApplicationContext();
        intentNewPosition = new Intent();
        intentNewPosition.setAction(LocatorService.NEW_LOCATION_AVAILABLE_ACTION);

        theLocPositionProvider = World_PositionProvider.getInstance();
        theWifiActScanResultProvider = Wifi_ActScanResultProvider.getInstance();

        oldIsScanAlive = theWifiActScanResultProvider.isAlive();
    }

    public synchronized void setRefreshFlag() {
        needRefresh = true;
    }

    /**
     * Returns true at most once for each call to setRefreshFlag.
     */
    synchronized boolean getRefreshFlagAndReset() {
        boolean refresh = false;

        if (needRefresh == true) {
            refresh = true;
            needRefresh = false;
        }

        return refresh;
    }

    public void run() {
        int newTactIDPos;

        while (doRun == true) {
            newTactIDPos = theLocPositionProvider.getTactID();
            if ((newTactIDPos != oldTactIDPos) || getRefreshFlagAndReset()) {
                oldTactIDPos = newTactIDPos;

                // we have new Position - send broadcast
                appContext.sendBroadcast(intentNewPosition);
            }

            // sleep 1000ms
            // 1000 = 1sec
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt during sleep ends the loop just like stopRun.
                doRun = false;
            }
        }
    }

    public void stopRun() {
        // The loop notices this within about one second, after its current sleep.
        doRun = false;
    }
}
