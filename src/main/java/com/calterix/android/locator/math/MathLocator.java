package com.calterix.android.locator.math;

import android.graphics.PointF;
import android.text.format.Time;

public class MathLocator
{
	/**
	 * Subtracted from Unix seconds so results count from the 2000 epoch.
	 */
	private static final long OFFSET_IN_SEC_1970_TO_2000 = 946684800;
	
	// h-factor from pressure to height
	private static final float METER_PRO_HPASCAL = 8.2297f;
	private static final float FEETS_PRO_HPASCAL = 27.0f;
	private static final float FEETS_PRO_METER = 3.2808f;
	
	// radius in meter
	private static double radiusEquator = 6378137;
	private static double radiusPol = 6356752.314d;
	
	/**
	 * Calculate a possitive angle in radians between
	 * two angles in radians
	 * @param startAngleInRadians
	 * @param endAngleInRadians
	 * @return 
	 */
	public static double getPositiveAngleBetween(double startAngleInRadians, double endAngleInRadians)
	{
		double help = endAngleInRadians - startAngleInRadians;
		
		// Maps the difference into [0, 2*PI). For example, start 3*PI/2 and end PI/2 gives PI.
		double possitiveAngleInRadians = (help < 0)?((2d*Math.PI)+help):help;
		return possitiveAngleInRadians;
	}
	
	/**
	 * Calculate a negative angle in radians between
	 * two angles in radians
	 * @param startAngleInRadians
	 * @param endAngleInRadians
	 * @return 
	 */
	public static double getNegativeAngleBetween(double startAngleInRadians, double endAngleInRadians)
	{
		double possitiveAngleInRadians = getPositiveAngleBetween(startAngleInRadians, endAngleInRadians);
		
		// The complement of the positive angle. Equal angles give 2*PI here but 0 from the
		// positive variant.
		double restAngleInRadians = (2d*Math.PI) - possitiveAngleInRadians;
		
		return restAngleInRadians;
	}
	
	/**
	 * Calculates a positive Angle in radians between
	 * two Line. The first line has the begin of startPos
	 * and the end at centre. The second line has the begin
	 * at center and the end at endPos
	 * @param startPos
	 * @param centre
	 * @param endPos
	 * @return an angle between 0 and 2*PI radians.
	 */
	public static double getPositiveAngleBetween(PointF startPos, PointF centre, PointF endPos)
	{
		// The y difference is negated so angles are measured with y growing downward, as in screen
		// coordinates.
		double startAngleInRadians = Math.atan2(-(centre.y-startPos.y), centre.x-startPos.x);
		double endAngleInRadians = Math.atan2(-(centre.y-endPos.y), centre.x-endPos.x);
		
		return getPositiveAngleBetween(startAngleInRadians,endAngleInRadians);
	}
	/**
	 * Calculates a positive Angle in radians between
	 * two Line. The first line has the begin of startPos
	 * and the end at centre. The second line has the begin
	 * at center and the end at endPos
	 * @param startPos
	 * @param centre
	 * @param endPos
	 * @return an angle between 0 and 2*PI radians.
	 */
	public static double getPositiveAngleBetween(Pos2D startPos, Pos2D centre, Pos2D endPos)
	{
		double startAngleInRadians = Math.atan2(-(centre.y-startPos.y), centre.x-startPos.x);
		double endAngleInRadians = Math.atan2(-(centre.y-endPos.y), centre.x-endPos.x);
		
		return getPositiveAngleBetween(startAngleInRadians,endAngleInRadians);
	}
	
	/**
	 * Gets the actual time as formated string
	 * @return the "dd.MM.yyyy HH:mm" formated time.
	 */
	public static String getTimeNow()
	{
		Time now = new Time();
		now.setToNow();
		String nowString = now.format("%d.%m.%Y %H:%M");
		
		return nowString;
	}
	/**
	 * Gets the actual time in milliseconds
	 * @return the actual time in milliseconds
	 */
	public static long getTimeNowInMs()
	{
		Time now = new Time();
		now.setToNow();
		return now.toMillis(false);
	}
	
	/**
	 * returns the actual time in seconds, counting from
	 * 01.01.2000 00:00
	 * @return 
	 */
	public static long getTimeNowInSecondsSince2000()
	{
		Time now = new Time();
		now.setToNow();
		// Integer division drops the milliseconds before the offset is subtracted.
		return (now.toMillis(false)/1000)-OFFSET_IN_SEC_1970_TO_2000;
	}
	
	private static final int PRIME = 37;
	private static final int SEED = 173;
	
	public static int GetHash(int startHash, char aChar)
	{
		int retval = 0;
		
		// int overflow wraps silently. Results must stay stable because serialized object ids, as
		// in GpsRef, are compared against them.
		retval = (startHash * PRIME) + (int)aChar;
		
		return retval;
	}
	
	public static int GetHash(int startHash, char[] aChar)
	{
		if( aChar == null)
		{
			// A null array gives 0, not startHash.
			return 0;
		}
		int retval = startHash;
		int count = aChar.length;
		char actChar;
		for( int i=0; i<count; i++)
		{
			actChar = aChar[i];
			retval = GetHash( retval, actChar);
		}
		
		return retval;
	}
	/**
	 * Gets the Hashcode of the lower case string text.
	 * 
	 * @param text is the string value which gets hashed
	 * @return the hash code
	 */
	public static int GetHash(String text)
	{
		// make a lower case
		String lowerCase = text.toLowerCase();
		char[] chars = lowerCase.toCharArray();
		int retval = MathLocator.GetHash( SEED, chars);
		return retval;
	}
	
	public static int frequToChannel(int frequency)
	{
		// Works for 2.4 GHz channel spacing. For example, 2412 gives 1 and 2437 gives 6.
		return (frequency - 2407)/5;
	} 
	
	public static int transformWifiSignalStrengthToPercentage(float rawRssi)
	{
		// <editor-fold defaultstate="collapsed" desc=" linear function calculation ">
		float k = 1f;
		float c = 75.833f;
		// The cast truncates toward zero before 15 is added, and the result is clamped to 0..100.
		// For example, -60 gives 30 and -90 gives 1; 100 is reached at about +9.2.
		float retval = (int)((k*rawRssi+c))+15;
		retval = (retval<0)?0:retval;
		retval = (retval>100)?100:retval;
		// </editor-fold>
		
		// eliminate comma
		return (int)retval;
	}
	
	public static int transformBeaconSignalStrengthToPercentage(float rawRssi)
	{
		// <editor-fold defaultstate="collapsed" desc=" linear function calculation ">
		float k = 1.5f;
		float c = 160f;
		// Clamped to 0..100. For example, -70 gives 55, -40 gives 100, and anything at or below
		// about -106.7 gives 0.
		float retval = (int)((k*rawRssi+c));
		retval = (retval<0)?0:retval;
		retval = (retval>100)?100:retval;
		// </editor-fold>
		
		// eliminate comma
		return (int)retval;
	}
	
	// <editor-fold defaultstate="collapsed" desc=" pressure conversion ">
	
	 /**
     * calculate height from absolute pressure
     * @param absolutPressureInHPascal absolute Pressure in HPascal
     * @return return hight in meter
     */
    public static float absPressureToHeight(double absolutPressureInHPascal)
    {
        // Uses 1013.25 hPa as the zero-height reference. For example, 1000 hPa gives about 109 m.
        return (float)(MathLocator.METER_PRO_HPASCAL * (1013.25 - absolutPressureInHPascal));
    }
    
    /**
     * calculate height from relativ pressure
     * @param relPressureInHPascal relative Pressure in HPascal
     * @return return hight in meter
     */
    public static float relPressureToHeight(double relPressureInHPascal)
    {
        // Rising pressure gives negative height. For example, +1 hPa gives about -8.23 m.
        return (float)(MathLocator.METER_PRO_HPASCAL * -relPressureInHPascal);
    }
	
	
	// </editor-fold>
	
	/**
	 * Transform a Gps_Pos to a location position
	 * @param locationCenter is set as reference to 5000 / 5000
	 * @param gpsPos is the pos which is compared to locationCenter
	 * @return the position in location coordinate system
	 */
	public static Pos2D TransformToLocationPos( Gps_Pos locationCenter, Gps_Pos gpsPos)
	{
		// Projects onto a local flat plane in metres with the centre at 5000/5000, x east and y
		// south. For example, a point 0.001 degrees north of the centre gets posY of about 4889.
		Pos2D retval = new Pos2D();
		
		// Diameter
		double diameterPol = 2.0d* Math.PI * radiusPol;
		double diameterEquator = 2d* Math.PI * Math.cos(Math.PI*(locationCenter.latitude)/180.0d) * radiusEquator;
		// center degree
		double centerX = (diameterEquator * locationCenter.longitude)/360.0d;
		double centerY = (diameterPol * locationCenter.latitude)/360.0d;
		
		// pos
		double posX = 5000.0d + (diameterEquator * gpsPos.longitude)/360.0d - centerX;
		double posY = -((gpsPos.latitude/360.0d) * diameterPol - 5000.0d - centerY);
		
		retval.x = (float)posX;
		retval.y = (float)posY;
		
		return retval;
	}
	
	// <editor-fold defaultstate="collapsed" desc=" Measure Distance by RSSI and TX_POWER ">  
	
	/**
	 * Calculates the accuracy in meter from the signal strenth (rssi) and the configured TxPower
	 * @param txPower the configured TxPower for the beacon
	 * @param rssi the signal strength (rssi) actually measured
	 * @return the accuracy, measured in meter.
	 */
	public static double calculateAccuracy( int txPower, double rssi)
	{
		final double a = 0.89976;
		final double b = 7.7095;
		final double c = 0.111;
		double distance;
		
		if (rssi == 0) {
			// An rssi of exactly 0 is treated as no reading.
			return -1.0; // if we cannot determine distance, return -1.
		}
		
		// rssi and txPower are both dBm, usually negative, so a ratio below 1 means a signal
		// stronger than txPower. For example, rssi equal to txPower gives ratio 1 and about 1.01
		// m.
		double ratio = rssi*1.0/txPower;
		if (ratio < 1.0) 
		{
			distance =  Math.pow(ratio, 10.0f);
		}
		else {
			distance =  (a)*Math.pow(ratio,b) + c;    
		}
		
		return distance;
	}
	// </editor-fold>
}
