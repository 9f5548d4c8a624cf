package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.MathLocator;

import java.io.IOException;
import java.util.TreeMap;

/**
 * Quality values per MAC address, indexed by percent level 0 to 49 and read from run-length
 * encoded pairs.
 */
public class Beacon_Quality1Table implements ISerialize{
	
	private static final int MAIN_OBJ_HASH_ID = MathLocator.GetHash("BeaconQuality1Table");
	private static final int ITEM_OBJ_HASH_ID = MathLocator.GetHash("BeaconQuality1TableEntry");
	private TreeMap<MacAddress, short[]> table;
	public final short THIS_SERIALIZE_VERSION = 1;
	public final int MAX_LEVEL = 50;

	/**
	 * Returns 0 when the table is not loaded, the MAC is unknown or the level is negative. Levels
	 * at or above MAX_LEVEL use the last entry, so level 75 returns entry 49.
	 */
	public short GetQuality(MacAddress macAdr, short percentLevel){
		short retVal = 0;
		if(table == null) return retVal;
		//Liste der Level Qualitäten holen
		if(!table.containsKey(macAdr)) return retVal;
		short[] valueList = table.get(macAdr);
		int valueListLen = valueList.length;
		if(valueList.length < 1) return retVal;
		if(percentLevel < 0) return retVal;
		if(percentLevel >= MAX_LEVEL)
			return valueList[valueListLen - 1];
		else
			return valueList[percentLevel];
	}
	
	/**
	 * Only valid after deserialize, because table is null before that.
	 */
	public int getNumBeacons(){
		return table.size();
	}
	
	/**
	 * Each (level, quality) pair fills all levels below that level with the quality, and the rest
	 * up to 50 take the last quality read. For example, the pairs (10,3) and (30,7) give 3 for
	 * levels 0 to 9 and 7 for levels 10 to 49.
	 */
	@Override
	public boolean deserialize(Deserializer des) {
		
		try{ //Lesefehler
			//aus stream lesen
			table = new TreeMap<MacAddress, short[]>();
			if(!des.readAndTestObjectHashID(MAIN_OBJ_HASH_ID)) return false;
			
			//Serialisier Version lesen
			des.readVersion();
			
			//Anzahl an APs lesen
			int cntAps = des.readCount();
			for(int i = 0; i < cntAps; i++){
				if(!des.readAndTestObjectHashID(ITEM_OBJ_HASH_ID)) return false;
				short[] levelQuality = new short [MAX_LEVEL];
				//einzelne APs lesen
				short actWriteLevel = 0;
				short actLevelQuality = 0; 
								
				MacAddress curMacAdr = new MacAddress();
				curMacAdr.deserialize(des);
				
				//Qualitäten pro Level einzeln lesen
				int levelEntriesCount = des.readCount();
				for(short levelQualityEntry = 0; levelQualityEntry < levelEntriesCount; levelQualityEntry++){
					//nächtes Level mit gleicher Qualität lesen
					short actLevel = des.readShort();
					actLevelQuality = des.readShort();
					// Pairs after level MAX_LEVEL are read (to stay in step) but not used.
					if(actWriteLevel >= MAX_LEVEL) continue;
					//füllen mit gleicher Qualität zum nächsten Level hin
					for(; actWriteLevel < actLevel; actWriteLevel++){
						levelQuality[actWriteLevel] = actLevelQuality;
					}
				}
				//füllen bis zu max_level
				for(; actWriteLevel < MAX_LEVEL; actWriteLevel++){
					levelQuality[actWriteLevel] = actLevelQuality;
				}
				table.put(curMacAdr, levelQuality);
			}			
		} catch (IOException err){
			return false;
		}
		return true;
	}

	@Override
	public short getSerializeVersion() {
		return THIS_SERIALIZE_VERSION;
	}

	@Override
	public boolean serialize(Serializer ser) {
		// Writing is not supported and always returns false.
		return false;
	}

}
