/*
 * Holds the timetable's shared layout metrics as static state: pixel sizes from screen density,
 * the visible minute range and the row width derived from it. TimeTableFragment calls
 * setTimeRangeFrom before building rows and headers, and later widths and positions read the
 * stored values.
 */
package com.calterix.android.meplan.timetable;

import android.content.res.Resources;
import android.util.TypedValue;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.data.FairData;

public class TimeTableTools {

	private static boolean timeTableEnabled = false;
	private static int fromMin = 0;
	private static int toMin = (24*60);
	private static int rowWidth;
	
	public static int xPerMin() {
		// 5dp is truncated to whole pixels before doubling, so at density 1.5 the result is 7 * 2
		// = 14px, not 15.
		int xPerMin = dpToPx(5); // 10dp pro Minute
		return (2*xPerMin);
	}
	
	public static int rowScrollContentWidthInclHeader() {
		return rowWidth;
	}
	
	public static int rowScrollContentWidthExclHeader() {
		return rowWidth - TimeTableTools.rowHeaderWidth();
	}
	
	public static int rowHeight() {
		return dpToPx(65);
	}
	
	public static int columnHeaderHeight() {
		return rowHeight() / 2;
	}
	
	public static int rowHeaderWidth() {
		return dpToPx(67);
	}
	
	public static int dpToPx(int dp) {
		Resources r = MainActivity.getInstance().getResources();
		int px = (int) TypedValue.applyDimension(
		                            TypedValue.COMPLEX_UNIT_DIP, 
		                            dp, 
		                            r.getDisplayMetrics());
		return px;
	}
	
	/**
	 * At density 2 the offset is 134 / 20 = 6 minutes, applied only when the start exceeds it, so
	 * 480–1080 becomes 474–1095 and rowWidth is 621 * 20 = 12420.
	 */
	public static void setTimeRangeFrom(int minFrom, int minTo) {
		fromMin = minFrom;
		toMin = minTo;
		
		// Platz für Location Anzeige lassen
		int offsetFrom = TimeTableTools.rowHeaderWidth() / TimeTableTools.xPerMin();
		if (fromMin > offsetFrom) {
			fromMin -= offsetFrom;
		}
		
		// 15 min Puffer am Ende
		toMin += 15; 
		
		// RowWidth 
		rowWidth = (toMin - fromMin) * TimeTableTools.xPerMin();
	}
	
	public static int fromMin() {
		return fromMin;
	}
	
	public static int toMin() {
		return toMin;
	}
	
	public static boolean isTimeTableEnabled() {
		return timeTableEnabled;
	}
	
	public static void initTimeTableEnabledWithAppConfig() {
		timeTableEnabled = FairData.getInstance().appConfig.getProperty("TIMETABLE_VIEW").equalsIgnoreCase("TRUE");
	}
	
	public static String keyStart(GeoItem item) {
		
		// Items of kind MEPLAN_SESSIONS, ignoring case, keep their times under the event-time
		// keys; all others use TS_START and TS_END.
		if (item.hasProperty("KIND") && item.getProperty("KIND").equalsIgnoreCase("MEPLAN_SESSIONS")) {
			return "TS_START_EVENT_TIME";
		}
		else {
			return "TS_START";
		}
	}
	
	public static String keyEnd(GeoItem item) {
		
		if (item.hasProperty("KIND") && item.getProperty("KIND").equalsIgnoreCase("MEPLAN_SESSIONS")) {
			return "TS_END_EVENT_TIME";
		}
		else {
			return "TS_END";
		}
	}
}
