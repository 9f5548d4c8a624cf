/*
 * Represents one beacon reference measurement in two parts. The UUID and the list of contained
 * beacon MACs come from a compact record through deserialize. The scans themselves sit in a
 * separate file, "Measure_bt_<uid>.dat", under the location directory and mapDir. That file is
 * read only when getScans is first called. fileSyncState starts as NEED_LOAD and becomes OK only
 * after the file parses; a failed load leaves it unchanged, so the next getScans retries.
 */
package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.FileDirs;
import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.MathLocator;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

/**
 * This class contains a reference measure for beacon route calibration.
 *
 */
class Beacon_MeasureRef implements ISerialize 
{
	public final int OBJ_HASH_ID = MathLocator.GetHash("BeaconMeasureRef");
	public final int OBJ_HASH_ID_FILE = MathLocator.GetHash("BeaconMeasureFile");
	public final short THIS_SERIALIZE_VERSION = 1;
	public final short THIS_FILE_SERIALIZE_VERSION = 1;
	
	private final int SYNC_STATE_OK = 0;
	private final int SYNC_STATE_NEED_LOAD = 1;
	
	private final String mapDir;
	private final int locationID;
	
	private UUID uid;
	private MacAddress[] containingBeacons;
	private boolean nameAvailable = false;
	
	/**
	 * This value decides whether getScans reads the file or returns the cached scanList.
	 */
	private int fileSyncState;
	private Beacon_Scan[] scanList;
	
	public Beacon_MeasureRef(String mapDir, int locationID)
	{
		this.mapDir = mapDir;
		this.locationID = locationID;
		
		fileSyncState = SYNC_STATE_NEED_LOAD;
		containingBeacons = null;
		scanList = null;
	}
	
	public boolean isNameAvailable()	{ return this.nameAvailable; }
	
	public synchronized boolean isLoaded()
	{
		return this.fileSyncState == SYNC_STATE_OK;
	}
	
	public synchronized MacAddress[] getContainingBeacons()
	{
		return this.containingBeacons;
	}
	
	public synchronized UUID getUID()
	{
		return this.uid;
	}
	
	/**
	 * While the state is NEED_LOAD, every call retries the file load. It returns null while the
	 * file is missing or unreadable.
	 */
	public synchronized Beacon_Scan[] getScans()
	{
		Beacon_Scan[] scans = null;
		switch (fileSyncState) {
		case SYNC_STATE_NEED_LOAD:
			// load needs uid to be set by deserialize first; with a null uid, getMeasureFileName
			// throws NullPointerException on toString.
			if(this.load(locationID)) 
			{
				scans = this.scanList;
			}
			break;
		default: 
			scans = this.scanList;
			break;
		}
		return scans;
	}
	
	public synchronized short getSerializeVersion() {
		return THIS_SERIALIZE_VERSION;
	}
	
	public synchronized boolean serialize(Serializer ser) {
		return true;
	}
	
	public synchronized boolean deserialize(Deserializer des) 
	{
		boolean bOk = false;
		try {
			if(des.readAndTestObjectHashID(OBJ_HASH_ID)) 
			{						
				 short version = des.readVersion();
				 this.uid = des.readUUID();
				 int count = des.readCount();
				 // A zero or negative count yields an empty array rather than null, so callers can
				 // iterate after a successful deserialize. Before that call, getContainingBeacons
				 // returns null.
				 if(count > 0)
				 {
					 this.containingBeacons = new MacAddress[count];
					 for(int i = 0; i < count; i++)
					 {
						 MacAddress macAdr = new MacAddress();
						 macAdr.deserialize(des);
						 this.containingBeacons[i] = macAdr;
					 }
				 }
				 else
				 {
					 this.containingBeacons = new MacAddress[0];
				 }
				 bOk = true;
			}
		} 
		catch (IOException e) {}
		
		return bOk;	 
	}
	
	
	 public String getFileName()
	 {
	  return getMeasureFileName(uid);
	 }
	 
	 
	 /**
	 * Returns the file name to safe a reference measurement.
	 * @param measureId
	 * @return
	 */
	 public static String getMeasureFileName(UUID measureId)
	 {
	  // For a UUID u this yields "Measure_bt_" + u + ".dat", which is the file getDeserializer
	  // looks for.
	  return "Measure_bt_" + measureId.toString() + ".dat";
	 }
	 
	/**
	 * Tries to find the file and returns a deserializer object.
	 * @param measureId
	 * @param mapDir
	 * @param locationID
	 * @return
	 */
	private static Deserializer getDeserializer(UUID measureId, String mapDir, int locationID) 
	{
		Deserializer deserializer = null;
		
		// Get the Location Dir
		File fileLoc = FileDirs.getInstance().getLocationDir(locationID);
		
		// Get the location/map Dir
		File fileBeaconMapDir = new File(fileLoc, mapDir);

		// Get the location/map/Measure... Dir
		String fileName = getMeasureFileName(measureId);
		File fileMeas = new File(fileBeaconMapDir, fileName);
		// A missing file returns a null deserializer, which load treats as failure, leaving the
		// state at NEED_LOAD.
		if(fileMeas.exists())
		{
			FileInputStream din;
			try {
				din = new FileInputStream(fileMeas);
				deserializer = new Deserializer(new DataInputStream(din));
			} catch (FileNotFoundException e) {
			}
		}
		
		return deserializer;
	}
	
	private synchronized boolean load(int locationID)
	{
		boolean bOk = false;
		Deserializer des = getDeserializer(this.uid, this.mapDir, locationID);

		if(des != null)
		{
			if(deserializeFileData(des))
			{
				this.fileSyncState = SYNC_STATE_OK;
				bOk = true;
			}
		}
		
		return bOk;
	}
	
	private synchronized boolean deserializeFileData(Deserializer des)
	{
		boolean bOk = false;
		Beacon_Scan[] myScanList = null;

		try {
			if(des.readAndTestObjectHashID(OBJ_HASH_ID_FILE)) 
			{						
				 short version = des.readVersion();
				 int scanCount = des.readCount(); 
				 // A scan count of 0 leaves myScanList null. The load then still counts as
				 // successful, but getScans returns null instead of an empty array.
				 if(scanCount > 0)
				 {
					 myScanList = new Beacon_Scan[scanCount];
				 }
				 for(int i = 0; i < scanCount; i++)
				 {
					 Beacon_Scan scan = new Beacon_Scan();
					 scan.deserialize(des);
					 myScanList[i] = scan;
				 }
				 this.scanList = myScanList;
				 
				 bOk = true;
				 this.fileSyncState = SYNC_STATE_OK;
			}
		} 
		catch (IOException e) {}
		
		return bOk;	 
	}
}
