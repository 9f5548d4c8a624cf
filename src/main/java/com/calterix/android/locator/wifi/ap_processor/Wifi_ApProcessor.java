/*
 * Passes a Wifi_Scan through an ordered chain of functions, each receiving the previous output;
 * init installs a single function that drops access points by SSID.
 */
package com.calterix.android.locator.wifi.ap_processor;

import com.calterix.android.locator.wifi.Wifi_Scan;

public class Wifi_ApProcessor {
	private Wifi_ApProcessorFunction[] functions;
	
	public Wifi_ApProcessor(){
		init();
	}
	
	private void init(){
		this.functions = new Wifi_ApProcessorFunction[1];
		functions[0] = new Wifi_ApProcessorFunctionRemoveSsid();
	}
	
	public Wifi_Scan doApProcessing(Wifi_Scan scanInput){
		Wifi_Scan scan = scanInput;
		for (Wifi_ApProcessorFunction func : functions) {
			scan = func.apply(scan);
		}
		
		return scan;
	}
}
