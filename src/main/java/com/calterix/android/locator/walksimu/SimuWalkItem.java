/*
 * Base class for timestamped walk items. Subclasses supply toXML, which toString returns, and
 * reuse getParamValue to read quoted attributes. parseServerWalkItem picks a subclass parser by
 * the string's leading tag name.
 */
package com.calterix.android.locator.walksimu;

public abstract class SimuWalkItem {
	
	protected long timestamp;
	
	public SimuWalkItem(){
		timestamp = 0;
	}
	
	public SimuWalkItem(long timestamp){
		this.timestamp = timestamp;
	}
	
	public void setTimestamp(long timestamp){
		this.timestamp = timestamp;
	}
	
	public long getTimestamp(){
		return timestamp;
	}
	
	public abstract String toXML();
	
	@Override
	 public String toString() {
		 return toXML();
	}
	
	protected static String getParamValue(String source, String param){
		int start, end;
		
		String result = "";
		
		start = source.indexOf(param);
		
		if(start < 0){
			return result;
		}else{
			start = start + param.length();
		}
		
		end = source.indexOf("\"", start);
		
		// Example: for source mac="x1" rssi="-5" and param rssi=" the result is -5. Only the first
		// match is read, and a missing closing quote makes substring throw.
		result = source.substring(start, end);
		
		return result;
	}
	
	 public static SimuWalkItem parseServerWalkItem(String s){
		 // The prefix check runs on the raw string, so text beginning with "<" or "&lt;" matches
		 // no branch and yields null.
		 if(s.startsWith("scan")){
			 return Wifi_WalkItem.parseServerWifiWalkItem(s);
		 }
		 else if(s.startsWith("bt_scan")){
			 return Beacon_WalkItem.parseServerBeaconWalkItem(s);
		 }
		 else if(s.startsWith("pressure")){
			 return Pressure_WalkItem.parsePressureServerWalkItem(s);
		 }
		 else if(s.startsWith("gps")){
			 return Gps_WalkItem.parseGpsServerWalkItem(s);
		 }
		 return null;
	 }
}
