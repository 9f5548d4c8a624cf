package com.calterix.android.locator.interfaces;

/**
 * Command ids and parameter keys exchanged with the location service. Interface fields are
 * implicitly public static final, and both sides compare the literal values, so changing a number
 * or a string breaks the exchange even when the Java name stays the same. Command ids fall into
 * three groups: 1 to 15 for location, area, wifi and walk control, 100 to 104 for scan collection
 * and recorder walks, and 200 to 201 for switching work on and off. For parameters, the string
 * value is the key, not the constant name. PAR_WIFI_SCAN_ALIVE is sent as
 * "PAR_WIFI_LAST_WIFI_SCAN_ALIVE", and PAR_WIFI_AREA_LIST_NR is sent as "PAR_WIFI_AREA_LIST_N".
 * Any new key must be unique among these strings.
 */
public interface ILocationService
{
	// <editor-fold defaultstate="collapsed" desc=" String WifiAreaServiceInterface Contents ">
	
	/**
	 * The command int
	 * id is: 1
	 */
	int CMD_GET_LOCATION = 1;
	
	/**
	 * The command int
	 * id is: 2
	 */
	int CMD_GET_AREA = 2;
	
	/**
	 * The command int
	 * id is: 3
	 */
	int CMD_TRIGGER_WIFI = 3;
	
	/**
	 * The command int
	 * id is: 4
	 */
	int CMD_SET_LOCATION_ID = 4;
	
	/**
	 * The command int
	 * id is: 5
	 */
	int CMD_GET_LOCATION_ID = 5;
	
	/**
	 * The command int
	 * id is: 6
	 */
	int CMD_START_VIRTUAL_WALK = 6;
	
	/**
	 * The command int
	 * id is: 7
	 */
	int CMD_STOP_VIRTUAL_WALK = 7;
	
	/**
	 * The command int
	 * id is: 8
	 */
	int CMD_SUSPEND_VIRTUAL_WALK = 8;
	
	/**
	 * The command int
	 * id is: 9
	 */
	int CMD_RESUME_VIRTUAL_WALK = 9;
	
	/**
	 * The command int
	 * id is: 10
	 */
	int CMD_START_WALK_SIMULATION = 10;
	
	/**
	 * The command int
	 * id is: 11
	 */
	int CMD_STOP_WALK_SIMULATION = 11;
	
	/**
	 * The command int
	 * id is: 12
	 */
	int CMD_GET_WIFI_SCAN_STATE = 12;
	
	/**
	 * The command int
	 * id is: 13
	 */
	int CMD_REFRESH_WIFI_SCAN_STATE = 13;
	
	/**
	 * The command int
	 * id is: 15
	 */
	int CMD_GET_RAW_DATA = 15;
	
	/**
	 * The command int
	 * id is: 100
	 */
	int CMD_START_GET_SCANS = 100;
	
	/**
	 * The command int
	 * id is: 101
	 */
	int CMD_START_GET_SCANS_AFTER = 101;
	
	/**
	 * The command int
	 * id is: 102
	 */
	int CMD_START_GET_SCANS_BOTH = 102;
	
	/**
	 * The command int
	 * id is: 103
	 */
	int CMD_CREATE_VIRTUAL_WALK_FROM_RECORDER = 103;
	
	/**
	 * The command int
	 * id is: 104
	 */
	int CMD_START_GET_BEACON_SCANS = 104;
	
	/**
	 * The command int
	 * id is: 200
	 */
	int CMD_WORK_ON = 200;
	
	/**
	 * The command int
	 * id is: 201
	 */
	int CMD_WORK_OFF = 201;
	
	/**
	 * The parameter string
	 * id is: PAR_REQUEST_TIME_STAMP
	 */
	String PAR_REQUEST_TIME_STAMP = "PAR_REQUEST_TIME_STAMP";
	
	/**
	 * The parameter string
	 * id is: PAR_WIFI_LAST_WIFI_SCAN_ALIVE
	 */
	String PAR_WIFI_SCAN_ALIVE = "PAR_WIFI_LAST_WIFI_SCAN_ALIVE";
	
	/**
	 * The parameter string
	 * id is: PAR_WIFI_LAST_WIFI_SCAN_TIMESTAMP
	 */
	String PAR_WIFI_LAST_SCAN_TIMESTAMP = "PAR_WIFI_LAST_WIFI_SCAN_TIMESTAMP";
	
	/**
	 * The parameter string
	 * id is: PAR_LATITUDE
	 */
	String PAR_LATITUDE = "PAR_LATITUDE";
	
	/**
	 * The parameter string
	 * id is: PAR_LONGITUDE
	 */
	String PAR_LONGITUDE = "PAR_LONGITUDE";
	
	/**
	 * The parameter string
	 * id is: PAR_LEVEL
	 */
	String PAR_LEVEL = "PAR_LEVEL";
	
	/**
	 * The parameter string
	 * id is: PAR_ORIENTATION
	 */
	String PAR_ORIENTATION = "PAR_ORIENTATION";
	
	/**
	 * The parameter string
	 * id is: PAR_WIFI_TRIGGER_DURATION
	 */
	String PAR_WIFI_TRIGGER_DURATION = "PAR_WIFI_TRIGGER_DURATION";
	
	/**
	 * The parameter string
	 * id is: PAR_LOCATION_ID
	 */
	String PAR_LOCATION_ID = "PAR_LOCATION_ID";
	
	/**
	 * The parameter string
	 * id is: PAR_WIFI_AREA_LIST
	 */
	String PAR_WIFI_AREA_LIST = "PAR_WIFI_AREA_LIST";
	
	/**
	 * The parameter string
	 * id is: PAR_WIFI_AREA_LIST_N
	 */
	String PAR_WIFI_AREA_LIST_NR = "PAR_WIFI_AREA_LIST_N";
	
	/**
	 * The parameter string
	 * id is: PAR_TIME_ACCELERATION
	 */
	String PAR_TIME_ACCELERATION = "PAR_TIME_ACCELERATION";
	
	/**
	 * The parameter string
	 * id is: PAR_VIRTUAL_WALK
	 */
	String PAR_VIRTUAL_WALK = "PAR_VIRTUAL_WALK";
	
	/**
	 * The parameter string
	 * id is: PAR_SLOPE
	 */
	String PAR_SLOPE = "PAR_SLOPE";
	
	/**
	 * The parameter string
	 * id is: PAR_TIME_STAMP
	 */
	String PAR_TIME_STAMP = "PAR_TIME_STAMP";
	
	/**
	 * The parameter string
	 * id is: PAR_SOURCE_KIND
	 */
	String PAR_SOURCE_KIND = "PAR_SOURCE_KIND";
	
	/**
	 * The parameter string
	 * id is: PAR_QUALITY
	 */
	String PAR_QUALITY = "PAR_QUALITY";
	
	/**
	 * The parameter string
	 * id is: PAR_LEVEL_QUALITY
	 */
	String PAR_LEVEL_QUALITY = "PAR_LEVEL_QUALITY";
	
	/**
	 * The parameter string
	 * id is: PAR_ACCURACY
	 */
	String PAR_ACCURACY = "PAR_ACCURACY";
	
	/**
	 * The parameter string
	 * id is: PAR_RAW_DATA
	 */
	String PAR_RAW_DATA = "PAR_RAW_DATA";
	
	/**
	 * The parameter string
	 * id is: PAR_WIFI_SCAN_LIST
	 */
	String PAR_WIFI_SCAN_LIST = "PAR_WIFI_SCAN_LIST";
	
	/**
	 * The parameter string
	 * id is: PAR_BEACON_SCAN_LIST
	 */
	String PAR_BEACON_SCAN_LIST = "PAR_BEACON_SCAN_LIST";
	
	/**
	 * The parameter string
	 * id is: PAR_SET_USER_CALIB_DATA
	 */
	String PAR_SET_USER_CALIB_DATA = "PAR_SET_USER_CALIB_DATA";
	
	/**
	 * The parameter string
	 * id is: PAR_CREATE_VIRTUAL_WALK_FROM_RECORDER
	 */
	String PAR_CREATE_VIRTUAL_WALK_FROM_RECORDER = "PAR_CREATE_VIRTUAL_WALK_FROM_RECORDER";
	
	// </editor-fold> 
	
}
