package com.calterix.android.locator.magnetic;

/**
 * Immutable holder for one magnetic value; srcType is 1 for the sensor, 3 for a simulated walk item.
 */
class Magnetic_ScanResult
{
	public final float absFieldStrengthInMicroTesla;
	public final long timeStamp;
	public final int tactID;
	public final int srcType;
	
	public Magnetic_ScanResult(float absFieldStrengthInMicroTesla, long timeStamp, int tactID, int srcType)
	{
		this.absFieldStrengthInMicroTesla=absFieldStrengthInMicroTesla;
		this.timeStamp=timeStamp;
		this.tactID=tactID;
		this.srcType=srcType;
	}
	
	/** In the form of the walk items: &lt;magnetic timestamp="ms" value="..." /&gt; */
	public String createXML()
	{
		return "<magnetic timestamp=\"" + timeStamp + "\" value=\"" + absFieldStrengthInMicroTesla + "\" />";
	}
}
