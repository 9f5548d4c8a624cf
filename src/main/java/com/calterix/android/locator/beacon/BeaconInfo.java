/*
 * Holds one beacon's MAC address, raw RSSI, name, transmit power and a percentage level derived
 * from the RSSI. It renders these as display text, as an XML element or as a versioned binary
 * record. serialize writes, in order, the hash ID, version 2, the MAC, the RSSI as a short, the
 * name and txPower as a short. deserialize reads the same order and expects txPower only when the
 * stored version is above 1, so version-1 records still load. The percentage is never stored; it
 * is recomputed from the RSSI on reading.
 */
package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.base.XmlHelper;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.MathLocator;

import java.io.IOException;

/**
 * BeaconInfo contains the information of a single beacon
 *
 */
public class BeaconInfo implements ISerialize 
{
	public final int OBJ_HASH_ID = MathLocator.GetHash("BeaconInfo");
	public final short THIS_SERIALIZE_VERSION = 2;
	
	private MacAddress macAddress;
	private int rssi;
	private String name;
	private int signalStrength;
	private int txPower;
	
	/**
	 * The empty MAC matters because deserialize reads into the existing macAddress object instead
	 * of creating one; name stays null and the numbers stay 0.
	 */
	public BeaconInfo()
	{
		this.macAddress = MacAddress.getEmpty();
	}
	
	/**
	 * Constructor that takes a macAdres string, the RSSI value and the Device's name
	 * MAC address format: MAC-Address format is assumed to be: xx:xx:xx:xx:xx:xx
	 * @param strMacAdr
	 * @param rssi
	 * @param name
	 * @param txPower
	 */
	public BeaconInfo(String strMacAdr, int rssi, String name, short txPower)
	{
		// Colons are stripped and the remaining hex digits are parsed as one long, so
		// "01:23:45:67:89:AB" becomes 0x0123456789AB. Other separators or non-hex characters make
		// Long.decode throw NumberFormatException.
		strMacAdr = strMacAdr.replace(":", ""); //MAC-Address Format: xx:xx:xx:xx:xx:xx
		long macAdr = Long.decode("0x" + strMacAdr).longValue();
		
		this.rssi = rssi;
		this.signalStrength = MathLocator.transformBeaconSignalStrengthToPercentage(rssi);
		this.name = name;
		this.txPower = txPower;
		
		this.macAddress = new MacAddress(macAdr);
	}
	
	
	public int getRssi()
	{
		return rssi;
	}
	
	public void setRssi(int rssi)
	{
		this.rssi = rssi;
	}
	
	public void setName(String val)
	{
		name = val;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String toString()
	{
		return macAddress.toString() + "=" + signalStrength;
	}
	
	public String forDisplay()
	{
		String nameFilled = "";
		if(name != null) {			
			nameFilled = name.replace(" ", "_");
		}
		String result = "mac="+ macAddress.toString() + " rssi=" + rssi + " levelpercent=" + signalStrength +
				" name=" + nameFilled;
		// A txPower of 0 is left out; 0 is also what deserialize assigns to version-1 records that
		// carry no power value.
		if(this.txPower != 0)
		{
			result += " txpower=" + txPower;
		}
		return result;
	}
	
	/**
	 * Returns signal strength in percentage
	 * @return
	 */
	public int getSignalStrength()
	{
		return signalStrength;
	}
	
	public void setSignalStrength(int value)
	{
		this.signalStrength = value;
	}
	
	public MacAddress getMacAddress()
	{
		return macAddress;
	}
	
	public void setMacAddress(MacAddress val)
	{
		this.macAddress = val;
	}
	
	public short getSerializeVersion() {
		return THIS_SERIALIZE_VERSION;
	}
	
	public boolean serialize(Serializer ser) {
		boolean bOk = true;
		bOk &= ser.writeObjectHashID(OBJ_HASH_ID);
		bOk &= ser.writeVersion(THIS_SERIALIZE_VERSION);
		bOk &= macAddress.serialize(ser);
		// RSSI and txPower are narrowed to short, so values outside -32768..32767 would wrap when
		// written.
		bOk &= ser.writeShort((short)rssi);
		bOk &= ser.writeString(name);
		
		bOk &= ser.writeShort((short)txPower);
		
		return bOk;
	}
	
	public String createXML()
	{
		String res = "<ap " + 
				XmlHelper.createXMLProperty("name", name) + " " + 
				XmlHelper.createXMLProperty("mac", macAddress.toString()) + " " + 
				XmlHelper.createXMLProperty("rssi", rssi + "") + " " + 
				XmlHelper.createXMLProperty("levelPercent", signalStrength + "") + " " + 
				XmlHelper.createXMLProperty("txPower", txPower + "") +
				"/>";
		return res;
	}
	

	public boolean deserialize(Deserializer des) {
		boolean bOk = false;
		try 
		{
			// On a hash mismatch nothing more is read and false is returned. An IOException
			// part-way also returns false, but any fields already read stay overwritten.
			if(des.readAndTestObjectHashID(OBJ_HASH_ID)) 
			{						
				 short version = des.readVersion();
				 			
				 macAddress.deserialize(des);
				 rssi = des.readShort();
				 signalStrength = MathLocator.transformBeaconSignalStrengthToPercentage(rssi);
				 name = des.readString();
				 
				 // Version 1 records end after the name, so reading a short there would consume
				 // the next object's data.
				 if(version > 1)
				 {
					 txPower = des.readShort();
				 }
				 else
				 {
					 txPower = 0;
				 }
				 
				 bOk = true;
			}
		} 
		catch (IOException e) {}
		
		return bOk;	 
	}
}
