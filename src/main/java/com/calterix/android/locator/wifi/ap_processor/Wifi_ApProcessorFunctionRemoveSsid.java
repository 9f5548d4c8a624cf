/*
 * Filters a scan's access points against an SSID exclude table that it fetches lazily from the
 * shared bundle data provider, and returns a new scan holding only the access points it keeps.
 */
package com.calterix.android.locator.wifi.ap_processor;

import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;
import com.calterix.android.locator.wifi.AccessPointInfo;
import com.calterix.android.locator.wifi.ApExcludeTable;
import com.calterix.android.locator.wifi.Wifi_Scan;

class Wifi_ApProcessorFunctionRemoveSsid extends Wifi_ApProcessorFunction {
	private ApExcludeTable apExcludeTable;
	
	public Wifi_ApProcessorFunctionRemoveSsid(){
		super();
		apExcludeTable = null;
	}
	
	@Override
	public Wifi_Scan apply(Wifi_Scan scan){
		// The provider is asked again on every call until it returns a table, and the table is
		// then kept for later calls.
		if(this.apExcludeTable == null){
			this.apExcludeTable = LocationServiceBundleDataProvider.getInstance().getApExcludeTable();
		}
		// With no table available, the input scan is returned unchanged.
		if (this.apExcludeTable != null) {
			Wifi_Scan result = new Wifi_Scan();
			AccessPointInfo[] apInfos = scan.getAccessPointInfos();
			for (AccessPointInfo apInfo : apInfos) {
				String ssid = apInfo.getSsid();
				if (!this.apExcludeTable.excludeSsid(ssid)) {
					result.addAP(apInfo);
				}
			}
			scan = result;
		}
		return scan;
	}
}
