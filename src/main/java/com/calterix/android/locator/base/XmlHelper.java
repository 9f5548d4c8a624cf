/*
 * Builds XML text from the current sensor readings: createMeasureXml wraps whatever the Wi-Fi,
 * pressure, magnetic and orientation provider singletons currently hold inside one measure
 * element, and createXMLProperty formats a single name-value attribute.
 */
package com.calterix.android.locator.base;

import com.calterix.android.locator.magnetic.Magnetic_ActScanResultProvider;
import com.calterix.android.locator.orientation.Orientation_ActScanResultProvider;
import com.calterix.android.locator.pressure.Pressure_ActScanResultProvider;
import com.calterix.android.locator.wifi.Wifi_ActScanResultProvider;
import com.calterix.android.locator.wifi.Wifi_ScanResult;

public class XmlHelper
{
	public XmlHelper()
	{

	}

	/**
	 * Joins name and value as an attribute, e.g. ("id", "5") gives id="5".
	 */
	public static String createXMLProperty(String strName, String strValue)
	{
		String strRet = "";

		strRet += strName;
		strRet += "=";
		strRet += "\"";
		strRet += strValue;
		strRet += "\"";

		return strRet;
	}

	public static String createMeasureXml()
	{
		Wifi_ActScanResultProvider actScanResultProvider = Wifi_ActScanResultProvider.getInstance();
		Wifi_ScanResult currScanResult = actScanResultProvider.getActScanResult();

		StringBuilder builder = new StringBuilder();
		builder.append("<measure>");

		// The Wi-Fi part is skipped when no scan result exists yet.
		if (currScanResult != null)
		{
			builder.append(currScanResult.createXml());
		}

		// Sensor blocks follow in fixed order, each only if its provider reports the sensor
		// available.
		if(Pressure_ActScanResultProvider.getInstance().isPressureAvailable()) 
		{
			builder.append(Pressure_ActScanResultProvider.getInstance().creatXml());
		}
		
		if(Magnetic_ActScanResultProvider.getInstance().isMagneticFieldAvailable())
		{
			builder.append(Magnetic_ActScanResultProvider.getInstance().creatXml());
		}
		
		if(Orientation_ActScanResultProvider.getInstance().isOrientationAvailable())
		{
			builder.append(Orientation_ActScanResultProvider.getInstance().creatXml());
		}
		
		builder.append("</measure>");

		return builder.toString();
	}

}
