/*
 * Hands out one shared manager that keeps a list of listener registrations and runs a background
 * thread. Every two seconds the thread checks the Locator's counter and gives a copy of any new
 * position to each listener whose minimum interval has passed. While listeners exist, the same
 * loop either binds to the service or asks it to locate. Removing the last listener switches the
 * service off and lets the thread end.
 */
package com.calterix.android.locator;

import android.app.Activity;
import android.content.Context;

import com.calterix.android.locator.base.AppContextHolder;
import com.calterix.android.locator.base.DevelopInterface;

import java.util.ArrayList;
import java.util.Date;

public class LocationManager {

    //#############################################################
    // attributes

    private static LocationManager instance = null;

    private LocationListener helpListener;
    private Location helpLocation;

    private boolean doRun = true;

    private Runnable runnable = new Runnable() {

        // This field lives in the single shared Runnable, so it survives thread restarts. It
        // starts at -1 while the Locator's counter starts at 0, so the first poll always counts as
        // new and fires whatever getLocation returns, even the empty initial Location.
        private int tactID = -1;

        @Override
        public void run() {
            doRun = true;

            // A thread that is no longer the manager's current one ends, even if a newer thread has
            // set the shared flag again.
            while(doRun && thread == Thread.currentThread()) {
                try {
                    Thread.sleep(2000); // sleep 2 sec

                    int newTactID = locator.getTactID();

                    if( newTactID != tactID) {
                        // we have a new position

                        Location locHelp = locator.getLocation();
                        if (locHelp != null) {
                            // Each poll hands out a new Location object whose extras Bundle is
                            // cloned, so listeners never hold the Locator's own instance.
                            Location loc = (Location) locHelp.clone();
                            if (loc != null) {
                                fireNewLocation(loc);
                            }
                        }

                        tactID = newTactID;
                    }

                    if(list.size() > 0 ) {
                        if (locator.isBindDone()) {
                            // With a connection, each pass renews a five-second locate; without
                            // one, it asks to bind, which doBind ignores while a binding is
                            // already registered.
                            locator.startLocate(5);
                        } else {
                            locator.doBind();
                        }
                    }



                } catch (Exception e) {
                }
            } // while
        }
    };

    private class ListenerItem {
        public LocationListener listener;
        public float minDistance;
        public long minTime;
        public Activity activity;
        public long nextFire;

        public Location oldLocation;
    }

    Locator locator;
    private ArrayList<ListenerItem> list = new ArrayList<ListenerItem>();
    private volatile Thread thread;

    //#############################################################
    // public methods
    public static LocationManager getService(Context context) {
        // Not synchronized: the first call creates the manager with its context, and later calls
        // ignore their context.
        if (instance == null){
            instance = new LocationManager(context);
        }

        return instance;
    }

    private LocationManager(Context context){
        AppContextHolder.getInstance().init(context);
        locator = new Locator(AppContextHolder.getInstance().getAppContext());

        thread = null;

        DevelopInterface.getInstance().setLocator(locator);
    }

    public synchronized void requestLocationUpdates(Activity activity, long minTime, float minDistance, LocationListener listener){
        // startLocate and serviceWorkOn send nothing while no service connection exists; the
        // polling loop does the binding.
        locator.startLocate(10);

        // A repeat registration of an equal listener replaces the old entry and resets nextFire to
        // 0, so it fires on the next new position.
        removeUpdatesBeforeRequest(listener);

        ListenerItem item = new ListenerItem();
        item.minTime = minTime;
        item.minDistance = minDistance;
        item.listener = listener;
        item.activity = activity;

        list.add(item);

        if(thread == null) {
            thread = new Thread(runnable);
            thread.start();
        }

        locator.serviceWorkOn();
    }

    public synchronized void removeUpdates(LocationListener listener){
        ListenerItem removeItem = null;

        for (ListenerItem item : list) {
            if(item.listener.equals(listener)){
                removeItem = item;
                break;
            }
        }

        if(removeItem != null){
            list.remove(removeItem);
        }

        // This runs even when the listener was not found, so an empty list always switches the
        // service off.
        if(list.size() < 1){
            locator.serviceWorkOff();

            if(thread != null) {
                // The loop is not interrupted; it exits at its next check, after the current sleep
                // and pass.
                doRun = false;
                thread = null;
            }
        }
    }

    private synchronized void removeUpdatesBeforeRequest(LocationListener listener){
        ListenerItem removeItem = null;

        for (ListenerItem item : list) {
            if(item.listener.equals(listener)){
                removeItem = item;
                break;
            }
        }

        if(removeItem != null){
            list.remove(removeItem);
        }

    }

    public synchronized Location getLastKnownLocation(){
        return locator.getLastKnownLocation();
    }

    //#############################################################
    // private methods

    private synchronized void fireNewLocation(ListenerItem item, Location location) {
        helpListener = item.listener;

        if(item.activity != null) {
            // capture the values, the fields may change before the UI thread runs
            final LocationListener listener = item.listener;
            final Location firedLocation = location;
            item.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    listener.onLocationChanged(firedLocation);
                }
            });
        }else{
            // The listener runs on the polling thread while the manager's lock is held, so
            // register or remove calls from other threads wait until it returns.
            helpListener.onLocationChanged(location);
        }
    }

    private synchronized void fireNewLocation(Location location){
        helpLocation = location;

        // check if we have to fire now
        long now = new Date().getTime();

        for (ListenerItem item : list) {
            // nextFire starts at 0, so a new item fires on the first position. After a fire,
            // nextFire = now + minTime, so the next fire comes minTime later at the earliest.
            if (now >= item.nextFire) {
                fireNewLocation(item, location);
                item.nextFire = item.minTime + now;
            }
        }

        return;
    }

}
