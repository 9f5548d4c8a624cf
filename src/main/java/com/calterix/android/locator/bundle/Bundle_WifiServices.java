package com.calterix.android.locator.bundle;

import com.calterix.android.locator.base.GOinError;
import com.calterix.android.locator.base.LocationServiceManager;
import com.calterix.android.locator.base.MacAddress;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the locator server which venue the given access points belong to. Request:
 * GET .../GetLocationID.aspx?macs=xx:xx:xx:xx:xx:xx,...&amp;apiKey=...; reply: &lt;location id="42" /&gt;
 * (id 0 or less when no venue matches).
 */
public class Bundle_WifiServices
{
	static final String SERVICE_URL = "http://services.example/LocatorServices/";
	
	public Bundle_WifiServices()
	{
	}
	
	/** Returns the venue id, or -1 on failure (then error tells why). */
	public int getLocationID(MacAddress[] macs, GOinError error)
	{
		int result = -1;
		try
		{
			StringBuilder macList = new StringBuilder();
			for (MacAddress mac : macs)
			{
				if (macList.length() > 0) macList.append(',');
				macList.append(mac.toString());
			}
			String apiKey = LocationServiceManager.getInstance().getApiKey();
			URL url = new URL(SERVICE_URL + "GetLocationID.aspx?macs=" + macList
					+ "&apiKey=" + URLEncoder.encode(apiKey == null ? "" : apiKey, "UTF-8"));
			InputStream in = url.openConnection().getInputStream();
			try
			{
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(in, "UTF-8");
				int parserEvent = parser.getEventType();
				while (parserEvent != XmlPullParser.END_DOCUMENT)
				{
					if (parserEvent == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("location"))
					{
						result = Integer.parseInt(parser.getAttributeValue(null, "id"));
						break;
					}
					parserEvent = parser.next();
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception ex)
		{
			error.set(1, String.valueOf(ex.getMessage()));
			result = -1;
		}
		return result;
	}
}
