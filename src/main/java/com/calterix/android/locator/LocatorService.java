/*
 * Runs a bound Android service that gives client apps access to a location engine through a
 * Messenger. On creation it reads the package's provider authority and the service's manifest
 * meta-data into the LocationServiceManager and GlobalDataLocator singletons, sets up global data
 * and the location database, then starts the manager with the app's files directory. It also sends
 * the package name and provider authority to a remote registration service once, on a background
 * thread. Clients bind, receive the Messenger's binder and send command messages. IncomingHandler
 * dispatches each message by its what code, and where it builds a reply it answers on msg.replyTo
 * with the same what code.
 */
package com.calterix.android.locator;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.calterix.android.locator.base.DebugHolder;
import com.calterix.android.locator.base.FileDirs;
import com.calterix.android.locator.base.GOinsideLocatorServiceInitializer;
import com.calterix.android.locator.base.GlobalDataLocator;
import com.calterix.android.locator.base.LocationServiceManager;
import com.calterix.android.locator.base.MyUrlCall;
import com.calterix.android.locator.base.XmlHelper;
import com.calterix.android.locator.beacon.Beacon_Scan;
import com.calterix.android.locator.interfaces.ILocationService;
import com.calterix.android.locator.math.Gps_Pos;
import com.calterix.android.locator.math.MapTileSystem;
import com.calterix.android.locator.wifi.Wifi_ActScanResultProvider;
import com.calterix.android.locator.wifi.Wifi_Scan;
import com.calterix.android.locator.wifi.Wifi_ScanResult;
import com.calterix.android.locator.world.World_Position;

import java.io.File;
import java.util.Date;

public final class LocatorService extends Service {
	
	public static final String NEW_LOCATION_AVAILABLE_ACTION = "goinside.android.locator.LOCATION_RESULTS_AVAILABLE_ACTION";
	
	//Inits the service environment
	private void initServiceEnvironment(){
		// Global data is created from this service's context before the getInstance call below
		// reads it.
		GOinsideLocatorServiceInitializer.createGlobData(this);
		GlobalDataLocator gd = GlobalDataLocator.getInstance();
		//Init location id
		gd.setActiveLocationID(-1);
		
		// The active location id is reset to -1 before the location database is created.
		gd.createLocationDatabase(this);
	}
	
	
	/**
	 * Incremented for CMD_GET_LOCATION and CMD_CREATE_VIRTUAL_WALK_FROM_RECORDER requests.
	 */
	private int responseCounter = 0;
	/**
	 * Incremented only by CMD_GET_LOCATION_ID, which sends no reply.
	 */
	private int testCounter = 0;
	
	/* BEGIN read content provider related data
	 */
    private String packageName = "";
    /**
     * Authority of the WalkItemsProvider declared in this package, left empty if no such provider
     * is found; sent with packageName to the registration call in onCreate.
     */
    private String authority = "";
    /* END read content provider related data */

	private void readMetaData() {
		// If anything in this block throws, every later setting is skipped and the singletons keep
		// their previous values. This includes the case where the service declares no meta-data at
		// all, because si.metaData is then null.
		try {
			PackageInfo packageInfo = null;
			packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_PROVIDERS);

			this.packageName = packageInfo.packageName;
			this.authority = "";
			if (packageInfo.providers != null) {
				for (int i = 0; i < packageInfo.providers.length; i++) {
					ProviderInfo providerInfo = packageInfo.providers[i];
					// Providers are matched by class name, ignoring case, and the first match
					// wins.
					if (providerInfo.name.equalsIgnoreCase(
							"com.calterix.android.locator.WalkItemsProvider")) {
						this.authority = providerInfo.authority;
						break;
					}
				}
			}
			
		    PackageManager packageManager = getPackageManager();
		    ComponentName cn = null;

		    // The service's own component is looked up so that its manifest meta-data entries can
		    // be read.
		    cn = new ComponentName(getPackageName(), "com.calterix.android.locator.LocatorService");

		    ServiceInfo si = packageManager.getServiceInfo(cn, PackageManager.GET_META_DATA);
		    Object value = si.metaData.get("apiKey");
		    // The API key is applied only when the entry is a String; otherwise the manager's key
		    // is left unchanged.
		    if (value instanceof String) {
		    	String apiKey = (String) value;
					LocationServiceManager.getInstance().setApiKey(apiKey);
		    }
		    
		    // Each boolean flag follows the same rule: a missing or non-Boolean entry becomes
		    // false. For example, a string value such as "yes" yields false, while
		    // android:value="true" is parsed as a Boolean and yields true.
		    Object helpIgnoreScreenOff = si.metaData.get("ignoreScreenOff");
		    if (helpIgnoreScreenOff == null) {
				LocationServiceManager.getInstance().setIgnoreScreenOff(false);
		    } else if (helpIgnoreScreenOff instanceof Boolean) {
		    	Boolean valIgnoreScreenOff = (Boolean) helpIgnoreScreenOff;
				LocationServiceManager.getInstance().setIgnoreScreenOff(valIgnoreScreenOff);
		    } else {
		    	LocationServiceManager.getInstance().setIgnoreScreenOff(false);
		    }
		    
		    Object helpIgnoreGPS = si.metaData.get("ignoreGPS");
		    if (helpIgnoreGPS == null) {
		    	LocationServiceManager.getInstance().setIgnoreGPS(false);
		    } else if (helpIgnoreGPS instanceof Boolean) {
		    	Boolean valIgnoreGPS = (Boolean) helpIgnoreGPS;
				LocationServiceManager.getInstance().setIgnoreGPS(valIgnoreGPS);
		    } else {
		    	LocationServiceManager.getInstance().setIgnoreGPS(false);
		    }
		    
		    Object helpUseBLE = si.metaData.get("useBLE");
		    if (helpUseBLE == null) {
		    	LocationServiceManager.getInstance().setUseBLE(false);
		    } else if (helpUseBLE instanceof Boolean) {
		    	Boolean valUseBLE = (Boolean) helpUseBLE;
				LocationServiceManager.getInstance().setUseBLE(valUseBLE);
		    } else {
		    	LocationServiceManager.getInstance().setUseBLE(false);
		    }
		    
		    // The debug flag goes to GlobalDataLocator, unlike the other flags, which go to the
		    // manager.
		    Object helpIsDebug = si.metaData.get("isDebug");
		    if (helpIsDebug == null) {
		    	GlobalDataLocator.getInstance().setDebug(false);
		    } else if (helpIsDebug instanceof Boolean) {
		    	Boolean valIsDebug = (Boolean) helpIsDebug;
		    	GlobalDataLocator.getInstance().setDebug(valIsDebug);
		    } else {
		    	GlobalDataLocator.getInstance().setDebug(false);
		    }
		    
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
    private LocationServiceManager theLocationServiceManager;
	
    

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Meta-data is read first, so the API key and flags are already set on the singletons when
		// the environment and manager are initialized below.
		readMetaData();
		
		initServiceEnvironment();
		
		theLocationServiceManager = LocationServiceManager.getInstance();
		theLocationServiceManager.init(this);
		
		// The app-private files directory is shared by FileDirs and the manager as their root.
		File rootDir = getFilesDir();
		FileDirs.getInstance().setRootDir(rootDir);
		theLocationServiceManager.setRootDir(rootDir);
		
	    // Register the content provider authority of this package once
	    if (thread == null) 
	    {
	        // The thread field is null only on this instance's first onCreate. The registration
	        // runs off the main thread and sends packageName and authority, which may be empty, as
	        // set by readMetaData.
	        thread = new Thread ( new Runnable()
	        {
	        	public void run()
	        	{
	                String s = "http://services.example/RegisterContentProvider.aspx?package=" + packageName + "&provider=" + authority ;
	                MyUrlCall uc = new MyUrlCall();
	                uc.doCall(s);
	        	}
	           } 
	        ); 
	        
	        thread.start();
	    } // end of if statement

	}
	
	/**
	 * Returns the service as a Context for the inner handler, where this refers to the handler.
	 */
	private Context getParent(){
		return this;
	}
	
	
	private Thread thread;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
 		// The base Service implementation returns a sticky restart mode, so the system may
 		// recreate the service after it is killed.
 		return super.onStartCommand(intent, flags, startId); 
	}

	public void onDestroy() {
		super.onDestroy();
		
		// The manager may already have been stopped through CMD_WORK_OFF; exit is called here
		// again in any case.
		if (theLocationServiceManager != null)
			theLocationServiceManager.exit(this);
		theLocationServiceManager = null;
	} 

    /**
     * Created without a Looper argument while the service is constructed, so it runs on the main
     * thread and handles messages one at a time.
     */
    class IncomingHandler extends Handler {
    	@Override
        public void handleMessage(Message msg) {
    		// The singleton is fetched again for each message, so handling does not depend on the
    		// service field that onDestroy clears.
    		final LocationServiceManager theLocationServiceManager = LocationServiceManager.getInstance();
    		
			Bundle dataTrigWifi;
			Bundle dataGetLocationID;
			int duration;
			int locationId;
			
    		switch (msg.what) {
	            case ILocationService.CMD_GET_LOCATION:
		            	responseCounter++;
		            	//Message back the position information
		            	World_Position position = 
			            		theLocationServiceManager.getPosition();

	            		
	            		// With no fix, a position at the cartesian origin with timestamp 0 is
	            		// returned, so clients can recognize the missing fix by PAR_TIME_STAMP
	            		// being 0.
	            		if (position == null){
	            			position = new World_Position(0.0, 0.0);
	            			position.timestamp = new Date(0);
	            		}
	            		
	            		// Positions are held as cartesian x/y and converted to latitude/longitude
	            		// only for the reply.
	            		Gps_Pos gpsPos = MapTileSystem.cartesianPosToLatLong(position.x, position.y);
	            		
    					Message resultMsg = new Message();
    					Bundle result = new Bundle();

    					result.putDouble(ILocationService.PAR_LATITUDE, gpsPos.latitude);
    					result.putDouble(ILocationService.PAR_LONGITUDE, gpsPos.longitude);
    					result.putInt(
    							ILocationService.PAR_LEVEL, 
    							position.level);
    					
    					result.putDouble(ILocationService.PAR_ORIENTATION, position.orientationInDegree);
    					result.putFloat(ILocationService.PAR_ACCURACY, position.accuracyInMeters);
    					result.putInt(ILocationService.PAR_SOURCE_KIND, position.posSource);
    					
    					result.putLong(ILocationService.PAR_TIME_STAMP, position.timestamp.getTime());
    					result.putFloat(ILocationService.PAR_QUALITY, position.quality);
    					result.putFloat(ILocationService.PAR_LEVEL_QUALITY, position.levelQuality);
    					int locationID = position.locationID;
    					result.putInt(
    							ILocationService.PAR_LOCATION_ID, 
    							locationID);

    					// The raw measurement XML is attached to every location reply as well as
    					// to CMD_GET_RAW_DATA.
    					String getRawDataResult = XmlHelper.createMeasureXml();
    					result.putString(ILocationService.PAR_RAW_DATA, getRawDataResult);

    					resultMsg.setData(result);
    					resultMsg.what = ILocationService.CMD_GET_LOCATION;
    					// A reply is sent only if the client set replyTo; a RemoteException from a
    					// client that has gone away is dropped.
    					if (msg.replyTo != null) {
    						try {
    							msg.replyTo.send(resultMsg);
    						} catch (RemoteException e) {
    							// Unable to reach client
    						}
    					}
            		break;
	            // The braces scope this case's locals so their names do not clash with the other
	            // cases.
	            case ILocationService.CMD_GET_RAW_DATA: {
		            	String rawDataResult = XmlHelper.createMeasureXml();
						Message resultMsgGetRawData = new Message();
						Bundle resultGetRawData = new Bundle();

						resultGetRawData.putString(ILocationService.PAR_RAW_DATA, rawDataResult);

						resultMsgGetRawData.setData(resultGetRawData);
						resultMsgGetRawData.what = ILocationService.CMD_GET_RAW_DATA;
						if (msg.replyTo != null) {
							try {
								msg.replyTo.send(resultMsgGetRawData);
							} catch (RemoteException e) {
								// Unable to reach client
							}
						}
            		break;
	            }
	            case ILocationService.CMD_TRIGGER_WIFI:
	            		dataTrigWifi = msg.getData();

						// Bundle.getInt returns 0 when the key is missing, so a request without a
						// duration calls triggerWifi(0).
						duration = dataTrigWifi.getInt(ILocationService.PAR_WIFI_TRIGGER_DURATION);
	            	
	            		theLocationServiceManager.triggerWifi(duration);
	            		break;
	            case ILocationService.CMD_SET_LOCATION_ID:
	            		dataGetLocationID = msg.getData();

	            		// A missing location id likewise reads as 0 and switches to location 0.
	            		locationId = dataGetLocationID.getInt(ILocationService.PAR_LOCATION_ID);
	            	
	            		theLocationServiceManager.switchToLocation(locationId);
	            		break;
	            case ILocationService.CMD_GET_LOCATION_ID:
	            		testCounter++;
	            		break;
	            case ILocationService.CMD_STOP_WALK_SIMULATION:
	            		theLocationServiceManager.stopServerWalk();
	            		break;
	            case ILocationService.CMD_START_WALK_SIMULATION:
	            		theLocationServiceManager.startWalkSimulation();
	            		break;
	            case ILocationService.CMD_START_GET_SCANS_AFTER:
		            	// A null scan is replaced by an empty array, so the client always receives
		            	// a non-null list.
		            	Wifi_Scan scan = DebugHolder.getInstance().getWifiScan().getScanAfterAP();
		            	
		            	String[] scanResultAfter;
		            	
		            	if (scan != null)
		            		scanResultAfter = scan.scanListToString();
		            	else
		            		scanResultAfter = new String[0];
		            	
						Message resultMsgGetScansAfter = new Message();
						Bundle resultGetScansAfter = new Bundle();

						resultGetScansAfter.putStringArray(ILocationService.PAR_WIFI_SCAN_LIST, scanResultAfter);

						resultMsgGetScansAfter.setData(resultGetScansAfter);
						resultMsgGetScansAfter.what = ILocationService.CMD_START_GET_SCANS_AFTER;
						if (msg.replyTo != null) {
							try {
								msg.replyTo.send(resultMsgGetScansAfter);
							} catch (RemoteException e) {
								// Unable to reach client
							}
						}
	            	
	            	break;
	            case ILocationService.CMD_START_GET_SCANS:
		            	//Message back the actual wifi scans
		            	theActScanResultProvider = Wifi_ActScanResultProvider.getInstance();
		            	
		            	// The provider is kept in the theActScanResultProvider field, which
		            	// CMD_GET_WIFI_SCAN_STATE also assigns. When there is no current result,
		            	// an empty list is sent.
		            	Wifi_ScanResult wsr = theActScanResultProvider.getActScanResult();
		            	String[] scanResult;
		            	
		            	if (wsr != null)
		            		scanResult = wsr.getScan().scanListToString();
		            	else
		            		scanResult = new String[0];
		            	
						Message resultMsgGetScansOrg = new Message();
						Bundle resultGetScans = new Bundle();

						resultGetScans.putStringArray(ILocationService.PAR_WIFI_SCAN_LIST, scanResult);

						resultMsgGetScansOrg.setData(resultGetScans);
						resultMsgGetScansOrg.what = ILocationService.CMD_START_GET_SCANS;
						if (msg.replyTo != null) {
							try {
								msg.replyTo.send(resultMsgGetScansOrg);
							} catch (RemoteException e) {
								// Unable to reach client
							}
						}
	            	break;
	            case ILocationService.CMD_GET_WIFI_SCAN_STATE:
					//Message back the timestamp of the last happened wifi scan
					
	            	theActScanResultProvider = 
	            	Wifi_ActScanResultProvider.getInstance();
	            	
	            	// The alive count and the timestamp of the last scan are both returned as
	            	// longs under separate keys.
	            	long alive = 
	            	theActScanResultProvider.getAliveCount();
		            	long lastScanTimeStamp = 
		            	theActScanResultProvider.getTimeStampLastScan();
		    		
		    		
					Message resultMsgScanState = new Message();
					Bundle resultScanState = new Bundle();

					resultScanState.putLong(ILocationService.PAR_WIFI_SCAN_ALIVE, alive);
					resultScanState.putLong(ILocationService.PAR_WIFI_LAST_SCAN_TIMESTAMP, lastScanTimeStamp);

					resultMsgScanState.setData(resultScanState);
					resultMsgScanState.what = ILocationService.CMD_GET_WIFI_SCAN_STATE;
					if (msg.replyTo != null) {
						try {
							msg.replyTo.send(resultMsgScanState);
						} catch (RemoteException e) {
							// Unable to reach client
						}
					}
		    		break;
	            case ILocationService.CMD_REFRESH_WIFI_SCAN_STATE:
	            	// Only sets a flag on the manager and sends no reply.
	            	theLocationServiceManager.setBroadcasterRefreshFlag();
		            		
	            	break;
	            case ILocationService.CMD_CREATE_VIRTUAL_WALK_FROM_RECORDER:
	            	responseCounter++;
	            	// The manager's string result is returned unchanged under
	            	// PAR_CREATE_VIRTUAL_WALK_FROM_RECORDER.
	            	String resultPar = theLocationServiceManager.createVirtualWalkFromRecorder();
					
					Message resultMsgVirtualWalk = new Message();
					Bundle resultVirtualWalk = new Bundle();
					
					resultVirtualWalk.putString(ILocationService.PAR_CREATE_VIRTUAL_WALK_FROM_RECORDER, resultPar);

					resultMsgVirtualWalk.setData(resultVirtualWalk);
					resultMsgVirtualWalk.what = ILocationService.CMD_CREATE_VIRTUAL_WALK_FROM_RECORDER;
					if (msg.replyTo != null) {
						try {
							msg.replyTo.send(resultMsgVirtualWalk);
						} catch (RemoteException e) {
							// Unable to reach client
						}
					}
		    		break;
	            case ILocationService.CMD_START_GET_BEACON_SCANS:
	            	// Same pattern as the Wifi scan cases: a null beacon scan becomes an empty
	            	// array.
	            	Beacon_Scan beaconScan = DebugHolder.getInstance().getBeaconScan().getScan();
	            	
	            	String[] beaconScanResult;
	            	
	            	if (beaconScan != null)
	            		beaconScanResult = beaconScan.scanListToString();
	            	else
	            		beaconScanResult = new String[0];
	            	
					Message resultMsgGetBeaconScans = new Message();
					Bundle resultGetBeaconScans = new Bundle();

					resultGetBeaconScans.putStringArray(ILocationService.PAR_BEACON_SCAN_LIST, beaconScanResult);

					resultMsgGetBeaconScans.setData(resultGetBeaconScans);
					resultMsgGetBeaconScans.what = ILocationService.CMD_START_GET_BEACON_SCANS;
					if (msg.replyTo != null) {
						try {
							msg.replyTo.send(resultMsgGetBeaconScans);
						} catch (RemoteException e) {
							// Unable to reach client
						}
					}
	            	break;
	            case ILocationService.CMD_WORK_OFF:
            		// CMD_WORK_OFF and CMD_WORK_ON stop and restart the manager with the service
            		// as context, while the service and its binding stay alive.
            		theLocationServiceManager.exit(getParent());
	            	break;   
	            case ILocationService.CMD_WORK_ON:
            		theLocationServiceManager.init(getParent());
	            	break;  
	            default:
	                // Unknown codes go to the base Handler, which ignores them.
	                super.handleMessage(msg);
    		}
        }
    }
    
    /**
     * Holds the Wifi scan provider most recently fetched by the handler.
     */
    private Wifi_ActScanResultProvider theActScanResultProvider;
 
    /**
     * When binding to the service, we return an interface to our messenger
     * for sending messages to the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
    
    	// Every bind returns the binder of the same Messenger, so all clients share one handler.
    	return mMessenger.getBinder();
    }
    
    /**
     * Built when the service object is constructed, which happens on the main thread.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
}
