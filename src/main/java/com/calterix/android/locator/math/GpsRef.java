package com.calterix.android.locator.math;

import com.calterix.android.locator.base.Deserializer;

import java.io.IOException;

/**
 * Represents a reference point for WifiGpsPos's
 */
public class GpsRef
{
	private double latitude;
	private double longitude;
	
	/**
	 * Identifies this object type in the serialized stream and must match the writer's hash.
	 */
	private static final int OBJ_HASH_ID = MathLocator.GetHash("WifiGpsRef");
	
	// <editor-fold defaultstate="collapsed" desc=" Serializing ">
	
	// defines the version of the serialized object
	public final short THIS_SERIALIZE_VERSION = 1;
	
	/**
	 * Returns false on a hash mismatch or IOException. If the failure happens after latitude is
	 * read, latitude may already be overwritten. The version is read only to advance the stream.
	 */
	public synchronized boolean deserialize( Deserializer des)
	{
		boolean success = false;
		try
		{
			if(des.readAndTestObjectHashID(OBJ_HASH_ID))
			{
				// read the SERIALIZE_VERSION
				des.readVersion();
				latitude = des.readDouble();
				longitude = des.readDouble();
				
				success = true;
			}
		}
		catch( IOException ex)
		{
		}
		return success;
	}
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc=" Getter / Setter ">
	
	public double getLatitude(){ return this.latitude;}
	public double getLongitude(){ return this.longitude;}
	
	// </editor-fold>
	
}
