/*
 * Holds one Wifi reference measurement, loaded in two steps. deserialize reads the header: the uid
 * and the access point MACs. The scans and the SSID-hash table come from the file
 * Measure_<uid>.dat under the location's mapDir directory, read lazily on the first getScans. Call
 * expandSSID after a successful load to write SSID names into the scans' access point entries.
 * When the static reduceAreaRefMeasure flag is set and mapDir equals "WifiReferenceAreaMap"
 * (ignoring case), the MAC list and the scans are replaced with empty arrays.
 */
package com.calterix.android.locator.wifi;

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
import java.util.TreeMap;
import java.util.UUID;

class Wifi_MeasureRef implements ISerialize {
	/**
	 * Static, so it affects every instance created in this process.
	 */
	public static boolean reduceAreaRefMeasure=false;

	public final int OBJ_HASH_ID = MathLocator.GetHash("WifiMeasureRef");
	public final int OBJ_HASH_ID_FILE = MathLocator.GetHash("WifiMeasureFile");
	public final short THIS_SERIALIZE_VERSION = 1;
	public final short THIS_FILE_SERIALIZE_VERSION = 1;

	private final int SYNC_STATE_OK = 0;
	/**
	 * fileSyncState starts at this value and changes to SYNC_STATE_OK only after the file data is
	 * read successfully.
	 */
	private final int SYNC_STATE_NEED_LOAD = 1;
	private final String mapDir;
	private int fileSyncState;

	private UUID uid;
	private MacAddress[] containingAPs;
	private Wifi_Scan[] scanList;
	private final int locationID;
	private boolean ssidAvailable = false;
	public boolean isSsidAvailable() {
		return ssidAvailable;
	}
	public synchronized boolean isLoaded() {
		return fileSyncState == SYNC_STATE_OK;
	}
	private TreeMap<Integer, String> hashToSsid;

	public TreeMap<Integer, String> getHashToSsid() {
		return hashToSsid;
	}

	/**
	 * Only the map directory and location are fixed here; uid stays null until deserialize, which
	 * must run before any file load.
	 */
	public Wifi_MeasureRef(String mapDir, int locationID) {
		this.mapDir = mapDir;
		this.locationID=locationID;
		this.fileSyncState = SYNC_STATE_NEED_LOAD;

		this.containingAPs = null;
		this.scanList = null;
		this.hashToSsid = null;
	}

	public synchronized MacAddress[] getContainingAPs() {
		return containingAPs;
	}

	public synchronized UUID getUID() {
		return uid;
	}

	/**
	 * On the first call the file is loaded. A failed load leaves the state at NEED_LOAD, so every
	 * later call retries and returns null until the load succeeds.
	 */
	public synchronized Wifi_Scan[] getScans() {
		switch (fileSyncState) {
		case SYNC_STATE_NEED_LOAD:
			if (load(locationID))
				return scanList;
			else
				return null;
		default:
			return scanList;
		}
	}

	@Override
	public synchronized short getSerializeVersion() {
		return THIS_SERIALIZE_VERSION;
	}

	@Override
	public synchronized boolean serialize(Serializer ser) {
		return true;
	}

	@Override
	public synchronized boolean deserialize(Deserializer des) {
		try {
			// The stream must start with the hash of "WifiMeasureRef"; otherwise nothing is read
			// and false is returned.
			if (!des.readAndTestObjectHashID(OBJ_HASH_ID))
				return false;
			des.readVersion();
			uid = des.readUUID();
			int count = des.readCount();
			// A count of zero or less gives an empty array rather than null.
			if (count > 0) {
				containingAPs = new MacAddress[count];
				for (int i = 0; i < count; i++) {
					MacAddress macAdr = new MacAddress();
					macAdr.deserialize(des);
					containingAPs[i] = macAdr;
				}
			} else {
				containingAPs = new MacAddress[0];
			}
			
			if(reduceAreaRefMeasure && mapDir.equalsIgnoreCase("WifiReferenceAreaMap"))
			{
				containingAPs = new MacAddress[0];
			}

			return true;
		} catch (IOException e) {
		}
		return false;
	}

	public String getFileName() {
		return getMeasureFileName(uid);
	}

	public static String getMeasureFileName(UUID measureId) {
		// The name is "Measure_" followed by the UUID's standard text form and ".dat".
		String fileName = "Measure_" + measureId.toString() + ".dat";
		return fileName;
	}

	/**
	 * Returns null when the file is missing or cannot be opened, and load treats that as not
	 * loaded.
	 */
	private static Deserializer getDeserializer(UUID measureId, String mapDir, int locationID) {
		Deserializer deserializer = null;
		File fileLoc = FileDirs.getInstance().getLocationDir(locationID);
		File fileWifiMapDir = new File(fileLoc, mapDir);
		String fileName = getMeasureFileName(measureId);
		File fileMeas = new File(fileWifiMapDir, fileName);
		if (fileMeas.exists()) {
			try {
				FileInputStream din = new FileInputStream(fileMeas);
				deserializer = new Deserializer(new DataInputStream(din));
			} catch (FileNotFoundException e) {
			}
		}
		return deserializer;
	}

	private synchronized boolean load(int locationID) {
		boolean loaded = false;
		Deserializer des = getDeserializer(uid, mapDir, locationID);
		if (des != null) {
			if (deserializeFileData(des)) {
				fileSyncState = SYNC_STATE_OK;
				loaded = true;
			}
			// The deserializer is closed whether or not the data parsed.
			des.close();
		}
		return loaded;
	}

	private synchronized boolean deserializeFileData(Deserializer des) {
		// Results go into temporaries first, so an IOException partway through leaves the previous
		// scanList and hashToSsid unchanged.
		Wifi_Scan[] tmpScanList = null;
		TreeMap<Integer, String> tmpHashToSsid = new TreeMap<Integer, String>();
		int i, hashCode, scanCount, ssidCount;
		String ssid;
		Wifi_Scan scan;
		try {
			if (!des.readAndTestObjectHashID(OBJ_HASH_ID_FILE))
				return false;
			des.readVersion();

			ssidCount = des.readCount();

			for (i = 0; i < ssidCount; i++) {
				hashCode = des.readInt();
				ssid = des.readUnicodeString();
				tmpHashToSsid.put(hashCode, ssid);
			}

			scanCount = des.readCount();

			// A scan count of zero leaves tmpScanList null. scanList then becomes null while the
			// state is OK, so getScans returns null and expandSSID does nothing.
			if (scanCount > 0) {
				tmpScanList = new Wifi_Scan[scanCount];
			}
			for (i = 0; i < scanCount; i++) {
				scan = new Wifi_Scan();
				scan.deserialize(des);
				tmpScanList[i] = scan;
			}
			scanList=tmpScanList;
			// scanList and hashToSsid are assigned together, so whenever scanList is non-null,
			// expandSSID can rely on hashToSsid being set.
			this.hashToSsid=tmpHashToSsid;
			if(reduceAreaRefMeasure && mapDir.equalsIgnoreCase("WifiReferenceAreaMap"))
			{
				scanList = new Wifi_Scan[0];
			}
			fileSyncState = SYNC_STATE_OK;
			return true;

		} catch (IOException e) {
		}
		return false;
	}

	public synchronized void expandSSID() {

		// With no scans loaded, ssidAvailable stays false.
		if (scanList != null) {
			int hCode;

			for (Wifi_Scan wScan : scanList) {
				AccessPointInfo[] apInfos = wScan
						.getAccessPointInfos();
				for (AccessPointInfo apInfo : apInfos) {

					hCode = apInfo.getSsidHash();
					// An access point whose hash is not in the table keeps its current SSID.
					if (hashToSsid.containsKey(hCode))
						apInfo.setSsid(hashToSsid.get(hCode));
				}
			}
			ssidAvailable = true;
		}
	}

}
