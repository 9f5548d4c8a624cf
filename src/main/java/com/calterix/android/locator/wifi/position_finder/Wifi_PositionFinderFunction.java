package com.calterix.android.locator.wifi.position_finder;

import com.calterix.android.locator.wifi.Wifi_RefPointCompact;
import com.calterix.android.locator.wifi.Wifi_Scan;

/**
 * Scores how well a scan matches a ref point; factor is the weight in Wifi_PositionFinder's mean.
 */
public abstract class Wifi_PositionFinderFunction
{
	private final String name;
	private float factor=1.0f;
	
	public Wifi_PositionFinderFunction(String name)
	{
		this.name=name;
	}
	
	public abstract double calcCompact(Wifi_RefPointCompact refPoint, Wifi_Scan scan);
	
	public abstract void restart();
	
	public float getFactor()
	{
		return factor;
	}
	
	public void setFactor(float factor)
	{
		this.factor=factor;
	}
}
