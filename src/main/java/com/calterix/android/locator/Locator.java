/*
 * Client side of a Messenger link to LocatorService: it binds to the service, sends command
 * messages carrying a reply Messenger, and stores what the replies carry. A
 * NEW_LOCATION_AVAILABLE_ACTION broadcast triggers a CMD_GET_LOCATION request. Its reply is
 * decoded into a Location, stored as the last position (and as the last known one if it has a
 * timestamp), and raises tactID so pollers notice it. Wifi scans, beacon scans and raw data take
 * the same request and reply path into their own fields. The send methods do nothing and return
 * false until onServiceConnected has set mService, so doBind must come first.
 */
package com.calterix.android.locator;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.calterix.android.locator.interfaces.ILocationService;

import java.lang.ref.WeakReference;
import java.util.Date;

final public class Locator {

    // ##################### attributes

    private Location lastPosition = new Location();     // is overwritten with each received position
    private Location lastKnownPosition = new Location(); //is only set if a valid position was received, otherwise it
                    // keeps the empty initial location

    // Messenger for communicating with the service.
    private Messenger mService = null;

    /** Flag indicating whether we have called bind on the service. */
    private boolean mBound;

    /**
     * Counts bindService calls that succeeded and have not been unbound. doBind keeps it at most
     * 1, and doUnbind calls unbindService only while it is above 0.
     */
    private int registerCount = 0;

    private boolean pendingBind = false;

    /**
     * Raised by one on every decoded location reply, valid or not. Callers compare it between
     * polls to learn that a reply arrived, not that the position moved.
     */
    private int tactID = 0;

    private String[] wifiScanResult = null;
    private String[] beaconScanResult = null;
    private String rawData = "";

    final Context appContext;

    // ##################### intialization

    /**
     * Handler of incoming messages from service.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler(this));

    /**
     * Built with Handler's no-argument constructor during field initialization, so replies are
     * handled on the looper of the thread that constructs the Locator, which must have a Looper.
     * Each case decodes the message Bundle and passes the result to a synchronized setter.
     */
    private class IncomingHandler extends Handler {
        private final Locator parent;

        public IncomingHandler(Locator parent){
            this.parent = parent;
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {


                case ILocationService.CMD_START_GET_SCANS:
                // Both wifi scan requests answer into the same field, so a later reply of either
                // kind replaces the earlier one.
                case ILocationService.CMD_START_GET_SCANS_AFTER: {
                    String[] scanList = decodeCmdGetWifiScans(msg.getData());

                    parent.setWifiScanResult(scanList);

                    break;
                }
                case ILocationService.CMD_START_GET_BEACON_SCANS: {
                    String[] scanList = decodeCmdGetBeaconScans(msg.getData());

                    parent.setBeaconScanResult(scanList);

                    break;
                }
                case ILocationService.CMD_GET_RAW_DATA: {
                    String data = decodeCmdGetRawData(msg.getData());

                    parent.setRawData(data);

                    break;
                }
                case ILocationService.CMD_GET_LOCATION: {
                    Location posHelp = decodeResultCmdGetPosition(msg.getData());
                    // The decoder always returns a Location, so every location reply reaches
                    // setLastPosition and raises tactID, even one without a timestamp.
                    if (posHelp != null) {
                        parent.setLastPosition(posHelp);
                    }

                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Holds its Locator weakly: the application context keeps the receiver, and a strong reference
     * would keep the Locator from ever being finalized.
     */
    private static class MyBroadcastReceiver extends BroadcastReceiver {
        private final WeakReference<Locator> parent;

        public MyBroadcastReceiver(Locator parent){
            this.parent = new WeakReference<Locator>(parent);
        }

        @Override
        public void onReceive(android.content.Context context,
                              android.content.Intent intent) {
            Locator locator = parent.get();
            // The request goes out only while a connection exists; otherwise
            // serviceStartGetPosition returns false and this broadcast has no effect.
            if (locator != null && intent.getAction().equalsIgnoreCase(LocatorService.NEW_LOCATION_AVAILABLE_ACTION)) {


                //the service has determined a new location for us - fetch it
                locator.serviceStartGetPosition();
            }

        }
    }

    /**
     * Missing keys fall back to defaults: 0 for position, level, orientation, timestamp, source
     * kind and location ID, and 50 for accuracy. A missing timestamp therefore gives a Location
     * whose isValid is false. Quality values use -1000 as the missing marker and are kept only
     * above -100. Raw data is kept only when non-empty and the location ID only when non-zero. If
     * nothing qualifies, the Bundle stays null. For example, a reply carrying only quality 0.8
     * gets extras holding just QUALITY = 0.8.
     */
    private static Location decodeResultCmdGetPosition(Bundle dataHelp){

        // ##################### decode informations
        double latitude = dataHelp.getDouble(ILocationService.PAR_LATITUDE, 0d);
        double longitude = dataHelp.getDouble(ILocationService.PAR_LONGITUDE, 0d);
        int levelNo = dataHelp.getInt(ILocationService.PAR_LEVEL, 0);
        double orientationInDegree = dataHelp.getDouble(ILocationService.PAR_ORIENTATION);
        long ts = dataHelp.getLong(ILocationService.PAR_TIME_STAMP, 0);
        float accuracyInMeters = dataHelp.getFloat(ILocationService.PAR_ACCURACY, 50);
        int posSourceKindHelp = dataHelp.getInt(ILocationService.PAR_SOURCE_KIND, 0);
        int locationID = dataHelp.getInt(ILocationService.PAR_LOCATION_ID,0);

        // get extra data
        Bundle extraHelp = null;

        // QUALITY
        float positionQuality = dataHelp.getFloat(ILocationService.PAR_QUALITY, -1000);
        if(positionQuality > -100) {
            if(extraHelp == null){
                extraHelp = new Bundle();
            }
            extraHelp.putFloat("QUALITY", positionQuality);
        }

        // LEVEL_QUALITY
        float levelQuality = dataHelp.getFloat(ILocationService.PAR_LEVEL_QUALITY, -1000);
        if(levelQuality > -100) {
            if(extraHelp == null){
                extraHelp = new Bundle();
            }
            extraHelp.putFloat("LEVEL_QUALITY", levelQuality);
        }

        // RAW_DATA
        String rawData = dataHelp.getString(ILocationService.PAR_RAW_DATA);
        if((rawData != null) && (rawData.length() > 0)) {
            if(extraHelp == null){
                extraHelp = new Bundle();
            }
            extraHelp.putString("RAW_DATA", rawData);
        }

        // LOCATION_ID
        if(locationID != 0) {
            if(extraHelp == null){
                extraHelp = new Bundle();
            }
            extraHelp.putInt("LOCATION_ID", locationID);
        }

        Location posHelp = new Location(latitude, longitude, levelNo, orientationInDegree, accuracyInMeters, posSourceKindHelp, ts, extraHelp);

        // ##################### set position
        return posHelp;
    }

    /**
     * Returns null when the reply lacks the list, and that null then overwrites any earlier scan
     * result.
     */
    private static String[] decodeCmdGetWifiScans(Bundle dataHelp){
        String[] scanList = dataHelp.getStringArray(ILocationService.PAR_WIFI_SCAN_LIST);

        return scanList;
    }

    private static String[] decodeCmdGetBeaconScans(Bundle dataHelp){
        String[] scanList = dataHelp.getStringArray(ILocationService.PAR_BEACON_SCAN_LIST);

        return scanList;
    }

    private static String decodeCmdGetRawData(Bundle dataHelp){
        String data = dataHelp.getString(ILocationService.PAR_RAW_DATA);

        return data;
    }



    // ##################### public methods

    public Locator(Context context){
        // Registering and binding go through the application context, so no Activity is held. The
        // receiver registered here is removed only in finalize.
        appContext = context.getApplicationContext();

        appContext.registerReceiver(broadCastReceiver, new IntentFilter(LocatorService.NEW_LOCATION_AVAILABLE_ACTION));
    }

    public synchronized int getTactID() {
        return tactID;
    }

    /**
     * lastPosition takes every reply; lastKnownPosition takes only replies with a non-zero
     * timestamp. For example, a reply without PAR_TIME_STAMP replaces lastPosition, but
     * getLastKnownLocation keeps returning the previous valid fix.
     */
    private synchronized void setLastPosition(Location value){
        lastPosition = value;

        if(value.isValid()){
            lastKnownPosition = value;
        }

        tactID++;
    }

    private synchronized void setWifiScanResult(String[] value){
        wifiScanResult = value;
    }

    private synchronized void setBeaconScanResult(String[] value){
        beaconScanResult = value;
    }

    private synchronized void setRawData(String value){
        rawData = value;
    }

    @Override
    protected void finalize() throws Throwable {
        // Unbinding goes through doUnbind, so unbindService is called only for a bind that
        // succeeded.
        appContext.unregisterReceiver(broadCastReceiver);

        if(mService != null) {
            doUnbind();
        }
        super.finalize();
    }

    //---------------
    public synchronized Location getLocation(){
        return lastPosition;
    }

    public synchronized Location getLastKnownLocation(){
        return lastKnownPosition;
    }

    public synchronized String[] getWifiScanResult(){
        return wifiScanResult;
    }

    public synchronized String[] getBeaconScanResult(){
        return beaconScanResult;
    }

    public synchronized String getRawData(){
        return rawData;
    }


    private MyBroadcastReceiver broadCastReceiver = new MyBroadcastReceiver(this);


    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        // Android calls this on the main thread once the bind connects. From then on, the send
        // methods can reach the service.
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the object we can use to
            // interact with the service.  We are communicating with the
            // service using a Messenger, so here we get a client-side
            // representation of that from the raw IBinder object.
            mService = new Messenger(service);
            mBound = true;

            pendingBind = false;
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService = null;
            mBound = false;
        }
    };

    /**
     * Stamps the request with the current time in milliseconds, keeps that time in
     * getPositionRequest, and sends it along. The reply goes to mMessenger and is handled as
     * CMD_GET_LOCATION. Returns false if no connection exists or the send throws.
     */
    private boolean serviceStartGetPosition() {
        boolean result = true;

        if(mService != null){
            // seek service
            Message msg = Message.obtain(null,
                    ILocationService.CMD_GET_LOCATION, 0, 0);

            Date now = new Date();
            getPositionRequest = now.getTime();

            Bundle b = new Bundle();
            b.putLong(ILocationService.PAR_REQUEST_TIME_STAMP, getPositionRequest);
            msg.setData(b);
            msg.replyTo = mMessenger;

            try {
                mService.send(msg);

                result = true;
            } catch (RemoteException e) {
                e.printStackTrace();

                result = false;
            }
        }else{
            result = false;
        }

        return result;
    }

    private long getPositionRequest = 0;

    /**
     * Sends CMD_TRIGGER_WIFI with the duration in seconds: 10 when a listener registers and 5 on
     * each LocationManager poll. No reply Messenger is attached, so nothing comes back through
     * IncomingHandler.
     */
    private boolean startLocateIntern(int durationInSeconds) {
        boolean result = false;

        if(mService != null){
            // trigger the locator
            Message msg = Message.obtain(null,
                    ILocationService.CMD_TRIGGER_WIFI, 0, 0);

            Bundle data = new Bundle();
            data.putInt(ILocationService.PAR_WIFI_TRIGGER_DURATION, durationInSeconds);
            msg.setData(data);

            try {
                mService.send(msg);

                result = true;
            } catch (RemoteException e) {
                e.printStackTrace();

                result = false;
            }
        }

        return result;
    }

    public boolean startLocate(int durationInSeconds) {
        boolean result = false;

        if (mService != null) {
            result = startLocateIntern(durationInSeconds);
        }

        return result;
    }

    public boolean serviceStartGetWifiScans(){
        boolean result = false;

        if(mService != null){
            // seek service
            Message msg = Message.obtain(null,
                    ILocationService.CMD_START_GET_SCANS, 0, 0);

            msg.replyTo = mMessenger;

            try {
                mService.send(msg);

                result = true;
            } catch (RemoteException e) {
                e.printStackTrace();

                result = false;
            }
        }

        return result;
    }

    /**
     * Works like serviceStartGetWifiScans but sends CMD_START_GET_SCANS_AFTER; its reply fills the
     * same wifiScanResult.
     */
    public boolean serviceStartGetWifiScansAfterAp(){
        boolean result = false;

        if(mService != null){
            // seek service
            Message msg = Message.obtain(null,
                    ILocationService.CMD_START_GET_SCANS_AFTER, 0, 0);

            msg.replyTo = mMessenger;

            try {
                mService.send(msg);

                result = true;
            } catch (RemoteException e) {
                e.printStackTrace();

                result = false;
            }
        }

        return result;
    }

    public boolean serviceStartGetBeaconScans(){
        boolean result = false;

        if(mService != null){
            // seek service
            Message msg = Message.obtain(null,
                    ILocationService.CMD_START_GET_BEACON_SCANS, 0, 0);

            msg.replyTo = mMessenger;

            try {
                mService.send(msg);

                result = true;
            } catch (RemoteException e) {
                e.printStackTrace();

                result = false;
            }
        }

        return result;
    }

    public boolean serviceStartGetRawData(){
        boolean result = false;

        if(mService != null){
            // seek service
            Message msg = Message.obtain(null,
                    ILocationService.CMD_GET_RAW_DATA, 0, 0);

            msg.replyTo = mMessenger;

            try {
                mService.send(msg);

                result = true;
            } catch (RemoteException e) {
                e.printStackTrace();

                result = false;
            }
        }

        return result;
    }

    /**
     * True from onServiceConnected until a disconnect or doUnbind clears the Messenger.
     */
    public boolean isBindDone(){
        return (mService != null);
    }

    public void doUnbind() {
        // If we have bound to the service, connected yet or not, then now is the time to unbind.
        if(registerCount > 0) {
            // Detach our existing connection.
            appContext.unbindService(mConnection);

            // Counting down keeps registerCount in step with bindService, so doBind may bind again
            // afterwards.
            registerCount--;
        }
        // No onServiceDisconnected follows an unbind, so the next doBind must find these cleared.
        mService = null;
        mBound = false;
    }

    public void doBind() {
        Intent intent = new Intent(appContext, LocatorService.class);

        // we haven't bound to the service yet, so let's start and initially bind to service.
        if (!pendingBind && mService == null && !mBound && (registerCount < 1)) {
            // Binding is requested only when there is no connection, no bound flag and no
            // registered bind, so repeated calls from the poll loop do nothing while a bind is
            // still pending. BIND_AUTO_CREATE creates the service if it is not running.
            boolean ok = appContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            // A failed bindService leaves registerCount at 0, so the next call tries again.
            if(ok) {
                registerCount++;
            }
        }
    }

    public boolean serviceWorkOn() {
        boolean result = false;

        // Without a connection, no CMD_WORK_ON is sent and false is returned; the call is not
        // queued for later.
        if(mService != null) {
            // activate service listener
            Message msg = Message.obtain(null,
                    ILocationService.CMD_WORK_ON, 0, 0);

            msg.replyTo = mMessenger;

            try {
                mService.send(msg);

                result = true;
            } catch (RemoteException e) {
                e.printStackTrace();

                result = false;
            }
        }

        return  result;
    }

    /**
     * LocationManager sends this when its last listener is removed. Like serviceWorkOn, it needs a
     * connection, and it leaves the binding in place.
     */
    public boolean serviceWorkOff() {
        boolean result = false;

        if(mService != null) {
            // deactivate service listener
            Message msg = Message.obtain(null,
                    ILocationService.CMD_WORK_OFF, 0, 0);

            msg.replyTo = mMessenger;

            try {
                mService.send(msg);

                result = true;
            } catch (RemoteException e) {
                e.printStackTrace();

                result = false;
            }
        }

        return  result;
    }


}
