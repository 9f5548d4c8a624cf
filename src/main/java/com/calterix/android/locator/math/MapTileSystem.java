package com.calterix.android.locator.math;

public class MapTileSystem
{
	//Earth's equatorial radius is 6,378,137 m @ sea level
	private final static double EarthRadius = 6378137;
	/**
	 * Latitude at which the Mercator projection becomes square. Clipping keeps the log in
	 * latLongToCartesianPos finite near the poles.
	 */
	private final static double MinLatitude = -85.05112878;
	private final static double MaxLatitude = 85.05112878;
	private final static double MinLongitude = -180;
	private final static double MaxLongitude = 180;
	private final static double radiusEquator = 6378137;
	private final static double radiusPol = 6356752.314d;
	
	/// <summary>
	/// Clips a number to the specified minimum and maximum values.
	/// </summary>
	/// <param name="n">The number to clip.</param>
	/// <param name="minValue">Minimum allowable value.</param>
	/// <param name="maxValue">Maximum allowable value.</param>
	/// <returns>The clipped value.</returns>
	private static double clip(double n, double minValue, double maxValue)
	{
		return Math.min(Math.max(n, minValue), maxValue);
	}
	/// <summary>
	/// Converts a pos is in degrees to cartesian cordiantions in range [0,1].
	/// </summary>
	/// <param name="latitude">Latitude in degrees.</param>
	/// <param name="longitude">Longitude in degrees.</param>
	/// <returns>Cartesian cordiantions that the pos is converted to.</returns>
	public static CartesianPos latLongToCartesianPos(double latitude, double longitude)
	{
		latitude = MapTileSystem.clip(latitude, MinLatitude, MaxLatitude);
		longitude = MapTileSystem.clip(longitude, MinLongitude, MaxLongitude);
		
		// Longitude 0 gives x 0.5, and latitude 0 gives y 0.5. y grows toward the south.
		double cartesianPosX = (longitude + 180) / 360;
		
		double sinLatitude = Math.sin(latitude * Math.PI / 180);
		double cartesianPosY = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);
		
		return new CartesianPos(cartesianPosX, cartesianPosY);
	}

	/// <summary>
	/// Converts a cartesian cordiantions in range [0,1] to pos is in degrees.
	/// </summary>
	/// <param name="cartesianPosX">Cartesian x cordinate.</param>
	/// <param name="cartesianPosY">Cartesian y cordinate.</param>
	/// <returns>Pos is in degrees.</returns>
	public static Gps_Pos cartesianPosToLatLong(double cartesianPosX, double cartesianPosY)
	{
		// Inverse of latLongToCartesianPos. Inputs are not clipped.
		double x = (cartesianPosX) - 0.5;
		double y = 0.5 - (cartesianPosY);

		double latitude = 90 - 360 * Math.atan(Math.exp(-y * 2 * Math.PI)) / Math.PI;
		double longitude = 360 * x;

		return new Gps_Pos(latitude, longitude);
	}
	
	/**
	 * Transforms a location position back to a Gps_Pos.
	 * The locationCentre is at 5000 / 5000 in the location coordinate system.
	 */
	public static Gps_Pos locationPosToLatLong( double posX, double posY, Gps_Pos locationCentre)
	{
		// Inverse of MathLocator.TransformToLocationPos: metres on a local flat plane centred at
		// 5000/5000, with y growing southward. The values named diameter are circumferences
		// (2*PI*r). The equator value is scaled by the cosine of the centre latitude, so east-west
		// metres per degree match that latitude. For example, posX 5100 is 100 m east of the
		// centre.
		Gps_Pos result = new Gps_Pos();
		
		// Diameter
		double diameterPol = 2.0d * Math.PI * radiusPol;
		double diameterEquator = 2.0d * Math.PI * Math.cos(Math.PI * (locationCentre.latitude) / 180.0d) * radiusEquator;
		
		// centre
		double centreX = (locationCentre.longitude * diameterEquator) / 360.0d;
		double centreY = (locationCentre.latitude * diameterPol) / 360.0d;
		
		result.longitude = ((posX - 5000.0d + centreX) * 360.0d) / diameterEquator;
		result.latitude = ((5000.0d - posY + centreY) * 360.0d) / diameterPol;
		
		return result;
	}
	
}
