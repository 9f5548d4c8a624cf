package com.calterix.android.locator.wifi.ap_processor;

import com.calterix.android.locator.wifi.Wifi_Scan;

/**
 * One step of Wifi_ApProcessor; returns the processed scan.
 */
public abstract class Wifi_ApProcessorFunction
{
	public Wifi_ApProcessorFunction()
	{
	}
	
	public abstract Wifi_Scan apply(Wifi_Scan scan);
}
