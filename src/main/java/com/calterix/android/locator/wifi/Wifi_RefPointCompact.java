/*
 * Reduced copy of a reference point: its ID, the compact form of its scan, and its z truncated to
 * an int plane.
 */
package com.calterix.android.locator.wifi;

import java.util.UUID;

public class Wifi_RefPointCompact 
{
	public Wifi_RefPointCompact(Wifi_RefPoint refPoint)
	{
		// Any exception, such as a missing ref scan, is swallowed; fields not yet assigned keep
		// their defaults (a null scan and plane 0).
		try
		{
			this.uid=refPoint.getUid();
			this.refScan=refPoint.getRefScan().getScanCompcact();
			this.plane=(int)refPoint.z;
		}
		catch(Exception err)
		{
			err.getMessage();
		}
	}
	
	private int plane;
	
	public int getPlane()
	{
		return this.plane;
	}
	private UUID uid;

	private Wifi_ScanCompact refScan;

	public UUID getUid() 
	{
		return uid;
	}

	public void setUid(UUID uid) 
	{
		this.uid = uid;
	}

	public Wifi_ScanCompact getRefScan()
	{
		return refScan;
	}

	public void setRefScan(Wifi_ScanCompact refScan) 
	{
		this.refScan = refScan;
	}
}
