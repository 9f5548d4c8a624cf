/*
 * Collects one beacon scan: a timestamp and random UUID set at construction, and BeaconInfo
 * entries keyed by MAC address in a TreeMap, mirrored by a list that can be sorted by RSSI or by a
 * quality table. sortState records the list's current order, and every add resets it so the next
 * sorted getter sorts again. The list is built from the map on demand when null. serialize and
 * deserialize handle hash ID, version, UUID, timestamp, count and each entry in that order, and a
 * compact per-address signal-strength form is built once and cached.
 */
package com.calterix.android.locator.beacon;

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
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class Beacon_Scan implements ISerialize{

private static final int OBJ_HASH_ID = MathLocator.GetHash("BeaconScan");
	
	final private int SORTED_NOT = 0;
	final private int SORTED_BY_RSSI = 1;
	final private int SORTED_BY_QUALITY1 = 2;
	/**
	 * The serialization version. Increment, if another information is added or changed.
	 */
	public final short THIS_SERIALIZE_VERSION = 1;
	
	/**
	 * One of the SORTED_ constants; the sorted getters skip sorting when it already matches, so
	 * any change to the list must set it back to SORTED_NOT.
	 */
	private int sortState = SORTED_NOT;
	
	final BeaconInfoSignalStrengthComparator compRssi = new BeaconInfoSignalStrengthComparator();
	/**
	 * Built on the first quality sort, and only if the bundle data provider has a quality table;
	 * while it stays null, that lookup repeats on each call.
	 */
	private BeaconInfoQuality1Comparator compQuality1 = null;
	
	private TreeMap<MacAddress, BeaconInfo> beaconInfosByMacAdr;
	
	/**
	 * Same entries as the map's values, in whatever order the last sort left; null until the first
	 * add or a getter builds it.
	 */
	private ArrayList<BeaconInfo> beaconInfosSorted;

	private Beacon_ScanCompact scanCompact = null;
	
	private long timeStamp;
	private UUID uid;
	
	public Beacon_Scan(){
		this.timeStamp = MathLocator.getTimeNowInSecondsSince2000();
		this.uid = UUID.randomUUID();
	}
	
	/**
	 * Keys the compact form by each MAC's long value; built on the first call, after which the
	 * same object is returned until deserialize clears it.
	 */
	public Beacon_ScanCompact getScanCompcact(){
		if (scanCompact == null){
			TreeMap<Long, Integer> signalStrengthByMacAdr = new TreeMap<Long, Integer>();
			TreeMap<MacAddress, BeaconInfo> help = getBeaconInfoByMacAdr();
			Set<MacAddress> keys = help.keySet();
			for (MacAddress macAdr: keys){
				BeaconInfo ai = help.get(macAdr);
				signalStrengthByMacAdr.put(macAdr.getLongVal(), ai.getSignalStrength());
			}
			scanCompact = new Beacon_ScanCompact(signalStrengthByMacAdr);
		}
		return scanCompact;
	}
	
	public synchronized void addBeaconInfo(BeaconInfo beaconInfo){
		// The first add creates both collections together.
		if (beaconInfosByMacAdr == null){
			beaconInfosByMacAdr = new TreeMap<MacAddress, BeaconInfo>();
			beaconInfosSorted = new ArrayList<BeaconInfo>();
			beaconInfosByMacAdr.put(beaconInfo.getMacAddress(), beaconInfo);
			beaconInfosSorted.add(beaconInfo);
		}
		else{
			beaconInfosByMacAdr.put(beaconInfo.getMacAddress(), beaconInfo);
			// The list can be null here after a deserialize into a fresh scan; it is then built
			// from the map on demand.
			if (beaconInfosSorted != null)
				beaconInfosSorted.add(beaconInfo);
		}
		sortState = SORTED_NOT;
	}

	public UUID getUID(){
		return uid;
	}
	/**
	 * Returns the serialization version, which is used for the Serializer/Deserializer
	 */
	@Override
	public short getSerializeVersion() {
		return THIS_SERIALIZE_VERSION;
	}

	public synchronized int getNumBeacons(){
		return beaconInfosByMacAdr == null ? 0 : beaconInfosByMacAdr.size();
	}
	
	/**
	 * Returns a copy of the access point addresses, which have been used for recording this scan.
	 * @return
	 */
	public synchronized MacAddress[]getUsedMacAdr(){
		MacAddress[] result;
		
		if (beaconInfosByMacAdr == null)
			result = new MacAddress[0];
		else{
			Set<MacAddress> set = beaconInfosByMacAdr.keySet();
			result = new MacAddress[set.size()];
			set.toArray(result);
		}
		
		return result;
	}
	

	/**
	 * Returns the live map, not a copy, so changes made through it reach this scan.
	 */
	public synchronized TreeMap<MacAddress, BeaconInfo> getBeaconInfoByMacAdr(){
		if (beaconInfosByMacAdr == null)
			beaconInfosByMacAdr = new TreeMap<MacAddress, BeaconInfo>();
		return beaconInfosByMacAdr;
	}

	/**
	 * Builds the list from the map if needed, then returns a new array in the list's current
	 * order, unsorted or as last sorted.
	 */
	public synchronized BeaconInfo[]getBeaconInfos(){
		if (beaconInfosSorted == null){
			sortState = SORTED_NOT;
			beaconInfosSorted = new ArrayList<BeaconInfo>();
			if (beaconInfosByMacAdr == null)
				beaconInfosByMacAdr = new TreeMap<MacAddress, BeaconInfo>();
			
			Collection<BeaconInfo> col = beaconInfosByMacAdr.values();
			for (BeaconInfo bi : col)
				beaconInfosSorted.add(bi);
		}
		
		BeaconInfo[] result;
		
		if (beaconInfosSorted == null)
			result = new BeaconInfo[0];
		else{
			result = new BeaconInfo[beaconInfosSorted.size()];
			beaconInfosSorted.toArray(result);
		}
		
		return result;
	}
	
	/**
	 * Same steps as the start of getBeaconInfos; it takes no lock itself, and both of its callers
	 * are synchronized.
	 */
	private void FillBeaconInfosSorted(){
		if (beaconInfosSorted == null){
			sortState = SORTED_NOT;
			beaconInfosSorted = new ArrayList<BeaconInfo>();
			if (beaconInfosByMacAdr == null)
				beaconInfosByMacAdr = new TreeMap<MacAddress, BeaconInfo>();
			
			Collection<BeaconInfo> col = beaconInfosByMacAdr.values();
			for (BeaconInfo bi : col)
				beaconInfosSorted.add(bi);
		}
	}
	
	
	public synchronized ArrayList<BeaconInfo> getSortedBeaconInfosByRSSIMaxFirst(){
		
		if (beaconInfosSorted == null)
			FillBeaconInfosSorted();
		
		if (sortState != SORTED_BY_RSSI){
			Collections.sort(beaconInfosSorted, compRssi);
			sortState = SORTED_BY_RSSI;
		}
		// Returns the internal list itself, so a later sort by the other getter reorders what the
		// caller holds.
		return beaconInfosSorted;
	}

	public synchronized ArrayList<BeaconInfo> getSortedBeaconInfosByQuality1MaxFirst(){
		
		if (beaconInfosSorted == null)
			FillBeaconInfosSorted();
		
		if (compQuality1 == null){
			Beacon_Quality1Table beaconQTable = LocationServiceBundleDataProvider.getInstance().getBeaconQuality1Table();
			if (beaconQTable != null)
				compQuality1 = new BeaconInfoQuality1Comparator(beaconQTable);
		}
		
		if (sortState != SORTED_BY_QUALITY1 && compQuality1 != null){
			Collections.sort(beaconInfosSorted, compQuality1);
			sortState = SORTED_BY_QUALITY1;
		}
		
		// Without a quality table nothing was sorted here, so the result falls back to RSSI order;
		// a list already sorted by RSSI is returned as is.
		return (sortState == SORTED_NOT)? getSortedBeaconInfosByRSSIMaxFirst() :beaconInfosSorted;
	}
	
	/**
	 * Returns an array of strings, containing the user readable Beacon information.
	 * @return
	 */
	public synchronized String[] scanListToString(){
		String[] result;
		
		// Reads only the list, so it returns an empty array while the list is unbuilt, even if the
		// map holds entries.
		if (beaconInfosSorted == null)
			result = new String[0];
		else{
			result = new String[beaconInfosSorted.size()];
			int i = 0;
			for (BeaconInfo api : beaconInfosSorted)
				result[i++] = api.forDisplay();
		}
		
		return result;
	}
	
	/**
	 * Writes the beacon scan data into a serializer.
	 * @param ser
	 */
	@Override
	public synchronized boolean serialize(Serializer ser){
		
		boolean bOk = true;
		
		// write object hash code
		bOk &= ser.writeObjectHashID(OBJ_HASH_ID);
					
		// write serialization version
		bOk &= ser.writeVersion(THIS_SERIALIZE_VERSION);

		bOk &= ser.writeUUID(uid);
		
		bOk &= ser.writeDateAsLong(timeStamp);
		
		// write rssi values
		Collection<BeaconInfo> values = getBeaconInfoByMacAdr().values();
		int count = values.size();
		bOk &= ser.writeCount(count);
		for (BeaconInfo ap : values){
			try {
				ap.serialize(ser);
			} catch (Exception e) {
				e.getMessage();
			}
		}
		
		return bOk;
		
	}
	
	
	@Override
	public synchronized boolean deserialize(Deserializer des){
		boolean bOk = false;
		// The map and the list are emptied before reading, so a rejected hash ID leaves the scan
		// with no beacons.
		if (beaconInfosByMacAdr == null)
			beaconInfosByMacAdr = new TreeMap<MacAddress, BeaconInfo>();
		else
			beaconInfosByMacAdr.clear();
		if (beaconInfosSorted != null)
			beaconInfosSorted.clear();
		scanCompact = null;
		
		try {
			// read object hash code
			if (des.readAndTestObjectHashID(OBJ_HASH_ID)){
						
				// read serialization version
				des.readVersion();
				
				uid = des.readUUID();
				
				timeStamp = des.readDateAsLong();
				
				// read rssi values
				int count = des.readCount();
				
				for (int i = 0; i < count; i++){
					BeaconInfo bi = new BeaconInfo();
					bi.deserialize(des);
					// Goes through addBeaconInfo, which resets sortState and appends to the list
					// when it exists.
					addBeaconInfo(bi);
				}
				bOk = true;
			}
		} catch (IOException e) {
			
		}
		
		// On an IOException the result stays false, but the UUID, timestamp and entries read so
		// far are kept.
		return bOk;
		
	}
	
	/**
	 * Strongest signal first: for -50 and -70, compare returns -70 - (-50) = -20, so -50 sorts
	 * ahead.
	 */
	private class BeaconInfoSignalStrengthComparator implements Comparator<BeaconInfo>{
		
		@Override
		public int compare(BeaconInfo bi1, BeaconInfo bi2) {
			int s1 = bi1.getSignalStrength();
			int s2 = bi2.getSignalStrength();
			
			return s2 - s1;
		}
	}
	
	/**
	 * Highest quality from the table first; equal qualities, or every pair when the table is null,
	 * fall back to signal strength as in the RSSI comparator.
	 */
	private class BeaconInfoQuality1Comparator implements Comparator<BeaconInfo>{
		private Beacon_Quality1Table beaconQuality1Table;
		
		@Override
		public int compare(BeaconInfo bi1, BeaconInfo bi2) {
			int s1 = bi1.getSignalStrength();
			int s2 = bi2.getSignalStrength();
			
			if (beaconQuality1Table != null){
				int q1 = beaconQuality1Table.GetQuality(bi1.getMacAddress(), (short)s1);
				int q2 = beaconQuality1Table.GetQuality(bi2.getMacAddress(), (short)s2);
				if (q1 != q2)
					return q2-q1;
			}
			return s2 - s1;
		}
		
		public BeaconInfoQuality1Comparator(Beacon_Quality1Table beaconQuality1Table) {
			this.beaconQuality1Table = beaconQuality1Table;
		}
		
	}
}
