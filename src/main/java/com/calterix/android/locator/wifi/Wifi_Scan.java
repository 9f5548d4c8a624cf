/*
 * Holds one Wi-Fi scan as access point records kept in a TreeMap keyed by MAC address, plus a
 * working list that the getters sort on demand by signal strength or by a quality value from the
 * table the bundle data provider supplies. addAP writes into both collections and resets the sort
 * state, so the next sorted getter sorts the list again; when the list is null it is rebuilt from
 * the map. getScanCompcact builds a compact MAC-to-strength map once and then keeps it. serialize
 * writes a hash ID, version, UUID, timestamp, count and then each record, and deserialize reads
 * them back in the same order.
 */
package com.calterix.android.locator.wifi;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.MathLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class Wifi_Scan implements ISerialize {
	
	/**
	 * Puts records with a higher table quality first. When there is no table, or both qualities
	 * are equal, it puts the higher signal strength first.
	 */
	private class AccessPointInfQuality1Comparator implements Comparator<AccessPointInfo> {
		private ApQuality1Table apQuality1Table;  

		public AccessPointInfQuality1Comparator(ApQuality1Table table) {
			super();
			this.apQuality1Table = table;
		}

		@Override
		public int compare(AccessPointInfo ap1, AccessPointInfo ap2) {
			int s1 = ap1.getSignalStrength();
			int s2 = ap2.getSignalStrength();
			if (apQuality1Table != null) {
				// The strength is narrowed to short for the lookup, so the quality depends on both
				// the MAC and the current strength.
				int q1 = apQuality1Table.GetQuality(ap1.getMacAddress(), (short)s1);				
				int q2 = apQuality1Table.GetQuality(ap2.getMacAddress(), (short)s2);				
				if (q1 != q2) {
					// The subtraction order gives descending order: q1=3 and q2=5 return 2, so ap2
					// sorts before ap1.
					return q2 - q1;
				}
			}
			return s2 - s1;						
		}
	}

	private class AccessPointInfSignalStrengthComparator implements Comparator<AccessPointInfo> {

		@Override
		public int compare(AccessPointInfo ap1, AccessPointInfo ap2) {
			// Sorts in descending order: strengths 40 and 70 return 30, which puts the 70 record
			// first.
			return (ap2.getSignalStrength() - ap1.getSignalStrength());

		}
	}

	/**
	 * Records which comparator last sorted accessPointInfosSorted; SORTED_NOT makes the next
	 * sorted getter sort.
	 */
	private final int SORTED_NOT = 0;
	private final int SORTED_BY_RSSI = 1;
	private final int SORTED_BY_QUALITY1 = 2;

	/**
	 * Written first by serialize and checked first by deserialize, so a stream holding some other
	 * object kind is rejected.
	 */
	private static final int OBJ_HASH_ID = MathLocator.GetHash("WifiScan");
	public final short THIS_SERIALIZE_VERSION = 1;

	private int sortState = SORTED_NOT;

	/**
	 * Holds one record per MAC. A later addAP with the same MAC replaces the map entry, and
	 * getNumAps counts from here.
	 */
	private TreeMap<MacAddress, AccessPointInfo> accessPointInfosByMacAdr;
	/**
	 * The sorted getters reorder this list in place and return it directly, so callers share it.
	 * addAP appends even for a MAC that is already present, so this list can hold more records
	 * than the map.
	 */
	private ArrayList<AccessPointInfo> accessPointInfosSorted;
	/**
	 * Random for each new instance and replaced by deserialize.
	 */
	private UUID uid;
	final AccessPointInfSignalStrengthComparator compRssi = new AccessPointInfSignalStrengthComparator();
	private AccessPointInfQuality1Comparator compQuality1 = null;
	private Wifi_ScanCompact scanCompact = null;
	/**
	 * Creation time in seconds since 2000; serialize writes it and deserialize overwrites it.
	 */
	private long timeStamp = MathLocator.getTimeNowInSecondsSince2000();

	public Wifi_Scan() {
		uid = UUID.randomUUID();
	}

	/**
	 * Built only while scanCompact is null, keyed by each MAC's long value. Later addAP calls
	 * leave the cached result as it is.
	 */
	public Wifi_ScanCompact getScanCompcact() {
		if (scanCompact == null) {
			TreeMap<Long, Integer> signalStrengthByMacAdr = new TreeMap<Long, Integer>();
			MacAddress macAdr;
			AccessPointInfo ai;
			TreeMap<MacAddress, AccessPointInfo> help = getAccessPointInfoByMacAdr();
			Set<MacAddress> macAlist = help.keySet();
			for (Iterator<MacAddress> it = macAlist.iterator(); it.hasNext();) {
				macAdr = it.next();
				ai = help.get(macAdr);
				signalStrengthByMacAdr.put(macAdr.getLongVal(), ai.getSignalStrength());
			}
			scanCompact = new Wifi_ScanCompact(signalStrengthByMacAdr);
		}
		return scanCompact;
	}

	/**
	 * 
	 * @param ap
	 *            element to be appended to this list.
	 */
	synchronized public void addAP(AccessPointInfo ap) {
		// The first add creates both collections. Later adds append to the list only if it exists;
		// otherwise the list is rebuilt from the map when it is next needed.
		if (this.accessPointInfosByMacAdr == null) {
			this.accessPointInfosByMacAdr = new TreeMap<MacAddress, AccessPointInfo>();
			this.accessPointInfosSorted = new ArrayList<AccessPointInfo>();
			this.accessPointInfosByMacAdr.put(ap.getMacAddress(), ap);
			this.accessPointInfosSorted.add(ap);
		} else {
			this.accessPointInfosByMacAdr.put(ap.getMacAddress(), ap);
			if (this.accessPointInfosSorted != null) {
				this.accessPointInfosSorted.add(ap);
			}
		}
		// Any add invalidates the current order, because the new record was appended at the end.
		this.sortState = SORTED_NOT;
	}

	public UUID getUID() {
		return uid;
	}

	@Override
	public short getSerializeVersion() {
		return THIS_SERIALIZE_VERSION;
	}

	// *******************************************************************************************************
	// /Getters und Setters
	// ********************************************************************************************************

	synchronized public int getNumAps() {
		// Returns 0 before the first add; a MAC added twice counts once.
		return (this.accessPointInfosByMacAdr == null) ? 0
				: this.accessPointInfosByMacAdr.size();
	}

	/**
	 * Returns the keys in MacAddress order, or an empty array before any add.
	 */
	synchronized public MacAddress[] getUsedMacAdr() {
		MacAddress[] result;
		if (this.accessPointInfosByMacAdr == null) {
			result = new MacAddress[0];
		} else {
			Set<MacAddress> set = this.accessPointInfosByMacAdr.keySet();
			result = new MacAddress[set.size()];
			result = set.toArray(result);
		}
		return result;
	}

	/**
	 * Returns the live map itself, so a caller that changes it bypasses the list and the sort
	 * state.
	 */
	synchronized public TreeMap<MacAddress, AccessPointInfo> getAccessPointInfoByMacAdr() {
		if (this.accessPointInfosByMacAdr == null) {
			this.accessPointInfosByMacAdr = new TreeMap<MacAddress, AccessPointInfo>();
		}
		return this.accessPointInfosByMacAdr;
	}

	/**
	 * When the list is null it is rebuilt from the map in key order. The array then follows
	 * whatever order the last sort or insertion left.
	 */
	synchronized public AccessPointInfo[] getAccessPointInfos() {
		if (this.accessPointInfosSorted == null) {
			this.sortState = SORTED_NOT;
			this.accessPointInfosSorted = new ArrayList<AccessPointInfo>();
			if (accessPointInfosByMacAdr == null) {
				this.accessPointInfosByMacAdr = new TreeMap<MacAddress, AccessPointInfo>();
			}
			Collection<AccessPointInfo> col = accessPointInfosByMacAdr.values();
			for (Iterator<AccessPointInfo> it = col.iterator(); it.hasNext();) {
				this.accessPointInfosSorted.add(it.next());
			}
		}
		AccessPointInfo[] result;
		if (this.accessPointInfosSorted == null) {
			result = new AccessPointInfo[0];
		} else {
			result = new AccessPointInfo[accessPointInfosSorted.size()];
			result = accessPointInfosSorted.toArray(result);
		}
		return result;
	}

	/**
	 * Does the same rebuild as getAccessPointInfos without its own lock; it relies on the
	 * synchronized callers.
	 */
	private void FillAccessPointInfosSorted() {
		if (this.accessPointInfosSorted == null) {
			this.sortState = SORTED_NOT;
			accessPointInfosSorted = new ArrayList<AccessPointInfo>();
			if (accessPointInfosByMacAdr == null) {
				accessPointInfosByMacAdr = new TreeMap<MacAddress, AccessPointInfo>();
			}
			Collection<AccessPointInfo> col = accessPointInfosByMacAdr.values();
			for (Iterator<AccessPointInfo> it = col.iterator(); it.hasNext();) {
				accessPointInfosSorted.add(it.next());
			}
		}
	}

	/**
	 * Sorts in place only when the last sort was not by RSSI, and returns the internal list.
	 */
	synchronized public ArrayList<AccessPointInfo> getSortedAccessPointInfosByRSSIMaxFirst() {
		FillAccessPointInfosSorted();
		if (this.sortState != SORTED_BY_RSSI) {
			Collections.sort(this.accessPointInfosSorted, this.compRssi);
			this.sortState = SORTED_BY_RSSI;
		}

		return this.accessPointInfosSorted;
	}

	synchronized public ArrayList<AccessPointInfo> getSortedAccessPointInfosByQuality1MaxFirst() {
		FillAccessPointInfosSorted();
		// The table is looked up again on each call until the provider returns one, and the
		// comparator is then kept.
		if (compQuality1 == null) {
			ApQuality1Table table = LocationServiceBundleDataProvider.getInstance()
					.getApQuality1Table();
			if (table != null) {
				compQuality1 = new AccessPointInfQuality1Comparator(table);
			}
		}
		if ((this.sortState != SORTED_BY_QUALITY1) && (compQuality1 != null)) {
			Collections.sort(this.accessPointInfosSorted, this.compQuality1);
			this.sortState = SORTED_BY_QUALITY1;
		}
		// The state is still SORTED_NOT only when no table was ever available, so the list falls
		// back to RSSI order.
		ArrayList<AccessPointInfo> result = (this.sortState == SORTED_NOT) ? this
				.getSortedAccessPointInfosByRSSIMaxFirst()
				: this.accessPointInfosSorted;
		return result;
	}

	synchronized public String[] scanListToString() {

		String[] result;
		int i = 0;
		// Reads only the list, so it returns an empty array while the list was never built, even
		// if the map holds records.
		if (accessPointInfosSorted == null) {
			result = new String[0];
		} else {
			result = new String[accessPointInfosSorted.size()];
			for (Iterator<AccessPointInfo> it = accessPointInfosSorted
					.iterator(); it.hasNext();) {
				AccessPointInfo api = it.next();
				result[i] = api.forDisplay();
				i++;
			}
		}
		return result;
	}

	@Override
	synchronized public boolean serialize(Serializer ser) {
		boolean bOk = true;
		bOk &= ser.writeObjectHashID(OBJ_HASH_ID);
		bOk &= ser.writeVersion(THIS_SERIALIZE_VERSION);
		bOk &= ser.writeUUID(uid);
		bOk &= ser.writeDateAsLong(timeStamp);
		// The count comes from the map, so it matches the number of records iterated.
		Collection<AccessPointInfo> values = getAccessPointInfoByMacAdr()
				.values();
		int count = values.size();
		bOk &= ser.writeCount(count);
		for (Iterator<AccessPointInfo> it = values.iterator(); it.hasNext();) {
			AccessPointInfo ap = it.next();
			// Each record's own serialize result is not added to bOk. An exception from one record
			// is caught and the loop goes on with the next.
			try {
				ap.serialize(ser);
			} catch (Exception e) {
				e.getMessage();
			}
		}
		return bOk;
	}

	@Override
	synchronized public boolean deserialize(Deserializer des) {
		boolean bOk = false;
		// The map is emptied before reading, so a hash mismatch leaves it empty and returns false.
		if (this.accessPointInfosByMacAdr == null) {
			this.accessPointInfosByMacAdr = new TreeMap<MacAddress, AccessPointInfo>();
		} else {
			this.accessPointInfosByMacAdr.clear();
		}
		try {
			if (des.readAndTestObjectHashID(OBJ_HASH_ID)) {
				// The version is read to advance the stream, but it is not checked.
				des.readVersion();
				this.uid = des.readUUID();
				this.timeStamp = des.readDateAsLong();
				int count = des.readCount();
				for (int i = 0; i < count; i++) {
					AccessPointInfo ap = new AccessPointInfo();
					ap.deserialize(des);
					// Hidden records are dropped, so getNumAps can be lower than the stored count.
					if (!ap.getHidden()) {
						this.accessPointInfosByMacAdr.put(ap.getMacAddress(),
								ap);
					}
				}
				bOk = true;
			}
		} catch (IOException e) {
		}
		// Returns false on a hash mismatch or an IOException; records read before the exception
		// stay in the map.
		return bOk;
	}

}
