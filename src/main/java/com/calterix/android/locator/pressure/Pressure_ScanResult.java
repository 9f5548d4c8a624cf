package com.calterix.android.locator.pressure;

/**
 * Immutable holder for one pressure value; srcType is 1 for the sensor, 3 for a simulated walk item.
 */
class Pressure_ScanResult
{
	public final float pressureInHPascal;
	public final long timeStamp;
	public final int tactID;
	public final int srcType;
	
	public Pressure_ScanResult(float pressureInHPascal, long timeStamp, int tactID, int srcType)
	{
		this.pressureInHPascal=pressureInHPascal;
		this.timeStamp=timeStamp;
		this.tactID=tactID;
		this.srcType=srcType;
	}
	
	/** In the form of the walk items: &lt;pressure timestamp="ms" value="..." /&gt; */
	public String createXML()
	{
		return "<pressure timestamp=\"" + timeStamp + "\" value=\"" + pressureInHPascal + "\" />";
	}
	
	public double getAbsolutPressureInHPascal()
	{
		return pressureInHPascal;
	}
}
