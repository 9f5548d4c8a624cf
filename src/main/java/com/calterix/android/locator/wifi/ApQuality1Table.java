/*
 * Maps each access point's MAC address to a table of quality values indexed by signal level 0 to
 * 49, loaded from a binary file. deserialize expands each stored run list into a full 50-entry
 * array, and GetQuality looks a level up in that array. serialize writes nothing, so the table can
 * only be read.
 */
package com.calterix.android.locator.wifi;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.MathLocator;

import java.io.IOException;
import java.util.TreeMap;

public class ApQuality1Table implements ISerialize {
    private static final int MAIN_OBJ_HASH_ID = MathLocator.GetHash("ApQuality1Table");
    private static final int ITEM_OBJ_HASH_ID = MathLocator.GetHash("ApQuality1TableEntry");

    public final short THIS_SERIALIZE_VERSION = 1;
    public final int MAX_LEVEL = 50;

    /**
     * Null until deserialize runs; every array in it has exactly MAX_LEVEL entries.
     */
    private TreeMap<MacAddress, short[]> table;

    public ApQuality1Table() {

    }

    /**
     * 
     * @param macAdr
     *            Mac address of access point to get quality
     * @param rssi
     *            Signal level used as index into the quality list
     * @return Quality of the access point, or 0 if unknown
     */
    public short GetQuality(MacAddress macAdr, short rssi) {
	// Stays 0 for an unknown MAC, for a table that has not been loaded, and for a negative rssi.
	short quality = 0;
	if (this.table != null)
	    if (this.table.containsKey(macAdr)) {
		short[] list = this.table.get(macAdr);
		int listLen = list.length;
		// A level at or above MAX_LEVEL is clamped to the last entry, so rssi 80 returns list[49].
		if (list.length >= 1)
		    if (rssi >= 0)
			if (rssi >= MAX_LEVEL)
			    quality = list[listLen - 1];
			else
			    quality = list[rssi];
	    }
	return quality;
    }

    public int getNumAPs() {
	return (this.table.size());
    }

    @Override
    public boolean serialize(Serializer ser) {
	// no serializer used here
	return false;
    }

    @Override
    public boolean deserialize(Deserializer des) {
	boolean result = false;
	try {
	    // Rebuilt on every call; entries read before a failure stay in the map.
	    this.table = new TreeMap<MacAddress, short[]>();
	    if (des.readAndTestObjectHashID(MAIN_OBJ_HASH_ID)) {
		des.readVersion();
		int countAps = des.readCount();
		for (int i = 0; i < countAps; i++) {
		    // A wrong item hash stops the read at once with false.
		    if (des.readAndTestObjectHashID(ITEM_OBJ_HASH_ID)) {
			// Each (nextLevel, weight) pair fills the indices from the current position up to
			// nextLevel with weight: the pairs (10,5),(20,8) give 5 at indices 0 to 9 and 8 at 10
			// to 19.
			short[] list = new short[MAX_LEVEL];
			short actWriteLevel = 0;
			short weight = 0;
			MacAddress macAdr = new MacAddress();
			macAdr.deserialize(des);
			int countLevels = des.readCount();
			for (short j = 0; j < countLevels; j++) {
			    if (actWriteLevel < MAX_LEVEL) {
				short nextLevel = des.readShort();
				weight = des.readShort();
				// A nextLevel beyond MAX_LEVEL fills the table up to its end.
				while (actWriteLevel < nextLevel && actWriteLevel < MAX_LEVEL) {
				    list[actWriteLevel] = weight;
				    actWriteLevel++;
				}
			    } else
				break;

			}
			// The rest is filled with the last weight read, so in the example above, indices 20 to
			// 49 also hold 8; with no pairs at all, every entry is 0.
			while (actWriteLevel < MAX_LEVEL) {
			    list[actWriteLevel] = weight;
			    actWriteLevel++;
			}
			this.table.put(macAdr, list);
		    } else
			return result;
		}
		result = true;
	    }
	} catch (IOException errorObj) {
	    result = false;
	}

	return result;
    }

    @Override
    public short getSerializeVersion() {
	return this.THIS_SERIALIZE_VERSION;
    }

}
