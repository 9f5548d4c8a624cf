package com.calterix.android.locator.orientation;

/**
 * Immutable holder for one orientation value; srcType is 1 for the sensor, 3 for a simulated walk item.
 */
class Orientation_ScanResult
{
	public final float orientationInDegree;
	public final long timeStamp;
	public final int tactID;
	public final int srcType;
	
	public Orientation_ScanResult(float orientationInDegree, long timeStamp, int tactID, int srcType)
	{
		this.orientationInDegree=orientationInDegree;
		this.timeStamp=timeStamp;
		this.tactID=tactID;
		this.srcType=srcType;
	}
	
	/** In the form of the walk items: &lt;orientation timestamp="ms" value="..." /&gt; */
	public String createXML()
	{
		return "<orientation timestamp=\"" + timeStamp + "\" value=\"" + orientationInDegree + "\" />";
	}
}
