/*
 * Wraps one Android Location fix as a walk item. The Location constructor copies the fix time into
 * the inherited timestamp. parseGpsServerWalkItem rebuilds a Location from gps tag attributes.
 * toXML writes time, latitude, longitude, altitude and accuracy back as attributes.
 */
package com.calterix.android.locator.walksimu;

import android.location.Location;

public class Gps_WalkItem extends SimuWalkItem {
	private static final String TIMESTAMP = "timestamp=\"";
	private static final String LATITUDE = "latitude=\"";
	private static final String LONGITUDE = "longitude=\"";
	private static final String ALTITUDE = "altitude=\"";
	private static final String ACCURACY = "accuracy=\"";
	private static final String QUOTE_BLANK = "\" ";

	private Location scan;
	
	public Gps_WalkItem(){
		// This form leaves the inherited timestamp at 0, because the superclass constructor sets
		// it.
		scan = new Location("gps");
	}
	
	public Gps_WalkItem(Location scan){
		this.scan = scan;
		this.timestamp = scan.getTime();
	}
	
	public Location getLocation(){
		return scan;
	}
	
	@Override
	public String toXML() {
		// The time comes from the Location, not the inherited field, so calling setTimestamp does
		// not change this output.
		return "<gps " + TIMESTAMP + scan.getTime() + QUOTE_BLANK + LATITUDE
				+ scan.getLatitude() + QUOTE_BLANK + LONGITUDE
				+ scan.getLongitude() + QUOTE_BLANK + ALTITUDE
				+ scan.getAltitude() + QUOTE_BLANK + ACCURACY
				+ scan.getAccuracy() + QUOTE_BLANK + "/>";
	}

	@Override
	public String toString() {
		return toXML();
	}
	
	public static Gps_WalkItem parseGpsServerWalkItem(String s){
		s = s.replace("&gt;", ">").replace("&lt;", "<");
		Location loc = new Location("gps");
		String strTimestamp = getParamValue(s, "timestamp=\"");
		String strLongitude = getParamValue(s, "longitude=\"");
		String strLatitude = getParamValue(s, "latitude=\"");
		String strAltitude= getParamValue(s, "altitude=\"");
		String strAccuracy= getParamValue(s, "accuracy=\"");
		// All five attributes are required: a missing one yields an empty string, and the matching
		// parse call throws NumberFormatException.
		long timestamp = Long.parseLong(strTimestamp);
		double longitude = Double.parseDouble(strLongitude);
		double latitude = Double.parseDouble(strLatitude);
		double altitude = Double.parseDouble(strAltitude);
		float accuracy = Float.parseFloat(strAccuracy);
		loc.setTime(timestamp);
		loc.setLongitude(longitude);
		loc.setLatitude(latitude);
		loc.setAltitude(altitude);
		loc.setAccuracy(accuracy);
		Gps_WalkItem result = new Gps_WalkItem(loc);
		
		return result;
	}

}
