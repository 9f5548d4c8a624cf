/*
 * Holds one access point from a Wi-Fi scan and converts it to and from a compact binary record, a
 * display line and an XML element. The binary record carries the MAC address, percentage strength,
 * channel, flags, mode and SSID hash, but not the SSID text or the RSSI. createXML and forDisplay
 * carry those two instead. The nested ApMode enum maps the integer stored in apMode to a named
 * mode.
 */
package com.calterix.android.locator.wifi;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.base.XmlHelper;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.MathLocator;

import java.io.IOException;

/**
 * Class which represents an access point from a wifi scan.
 */
public class AccessPointInfo implements ISerialize {
    /**
     * Written first by serialize and checked first by deserialize, so a record of another type is
     * rejected before any field is read.
     */
    public final int OBJ_HASH_ID = MathLocator.GetHash("WifiAccessPointInfo");
    public final short THIS_SERIALIZE_VERSION = 1;

    private String ssid;
    /**
     * Access point's MAC address.
     */
    private MacAddress macAddress = MacAddress.getEmpty();
    /**
     * Access point's signal strength in percentage.
     */
    private int signalStrength;
    /**
     * Stays -1 until setChannel is called or a record is deserialized.
     */
    private int channel = -1;
    private boolean web = false;
    private boolean hidden = false;
    private int apMode;
    private boolean ignore;

    // Rssi of last measurement
    private int rssi;
    /**
     * Only this hash of the SSID goes into the binary record; after deserialize, ssid is still
     * whatever it was before.
     */
    private int ssidHash = 0;

    public int getRssi() {
	return this.rssi;
    }

    public void setRssi(int rssi) {
	this.rssi = rssi;
    }

    public void setSsid(String val) {
	this.ssid = val;
    }

    public String getSsid() {
	return this.ssid;
    }

    @Override
    public String toString() {
	// Prints the MAC and the percentage strength, for example "<mac>=73", not the RSSI.
	return macAddress.toString() + "=" + signalStrength;
    }

    public String forDisplay() {
	// Spaces are replaced so that every key=value pair in the space-separated line is a single
	// token.
	String ssidFilled = this.ssid.replace(" ", "_");
	String result = "mac=" + macAddress.toString() + " " + "rssi=" + this.rssi + " " + "levelpercent="
		+ this.signalStrength + " " + "ssid=" + ssidFilled + " " + "channel=" + this.channel + " ";
	return result;
    }

    public int getSignalStrength() {
	return this.signalStrength;
    }

    public void setSignalStrength(int value) {
	this.signalStrength = value;
    }

    public int getChannel() {
	return this.channel;
    }

    public void setChannel(int val) {
	this.channel = val;
    }

    public boolean getWeb() {
	return this.web;
    }

    public void setWeb(boolean val) {
	this.web = val;
    }

    public boolean getHidden() {
	return this.hidden;
    }

    public void setHidden(boolean val) {
	this.hidden = val;
    }

    public int getApMode() {
	return this.apMode;
    }

    public void setApMode(int val) {
	this.apMode = val;
    }

    public boolean getIgnore() {
	return this.ignore;
    }

    public void setIgnore(boolean val) {
	this.ignore = val;
    }

    public int getSsidHash() {
	return this.ssidHash;
    }

    public void setSsidHash(int val) {
	this.ssidHash = val;
    }

    public MacAddress getMacAddress() {
	return macAddress;
    }

    public void setMacAddress(MacAddress val) {
	this.macAddress = val;
    }

    @Override
    public boolean serialize(Serializer ser) {
	// Every write runs even after an earlier one fails; the &= chain makes the result false if any
	// single write failed.
	boolean bOk = true;

	bOk &= ser.writeObjectHashID(this.OBJ_HASH_ID);
	bOk &= ser.writeVersion(THIS_SERIALIZE_VERSION);

	bOk &= this.macAddress.serialize(ser);
	// The percentage is narrowed to a short to match the readShort in deserialize.
	bOk &= ser.writeShort(((short)this.signalStrength));
	bOk &= ser.writeInt(this.channel);
	bOk &= ser.writeBoolean(this.web);

	bOk &= ser.writeBoolean(this.hidden);
	bOk &= ser.writeInt(this.apMode);

	bOk &= ser.writeInt(this.ssidHash);

	bOk &= ser.writeBoolean(this.ignore);

	return bOk;
    }

    /**
     * Unlike the binary record, the XML element contains the SSID text and the RSSI, but no
     * channel or flags.
     */
    public String createXML() {
	String xml = "<ap " + XmlHelper.createXMLProperty("ssid", this.ssid) + " "
		+ XmlHelper.createXMLProperty("mac", this.macAddress.toString()) + " "
		+ XmlHelper.createXMLProperty("rssi", "" + this.rssi) + " "
		+ XmlHelper.createXMLProperty("levelPercent", "" + this.signalStrength) + "/>";
	return xml;
    }

    @Override
    public boolean deserialize(Deserializer des) {
	boolean result = false;
	try {
	    // On a hash mismatch, nothing more is read and false is returned; the version is read but
	    // not checked; the fields below follow the order serialize writes them.
	    if (des.readAndTestObjectHashID(this.OBJ_HASH_ID)) {
		des.readVersion();
		this.macAddress.deserialize(des);
		this.signalStrength = des.readShort();
		this.channel = des.readInt();
		this.web = des.readBoolean();
		this.hidden = des.readBoolean();
		this.apMode = des.readInt();
		this.ssidHash = des.readInt();
		this.ignore = des.readBoolean();
		result = true;
	    }
	} catch (IOException errorObj) {
	    result = false;
	}

	return result;
    }

    @Override
    public short getSerializeVersion() {
	return THIS_SERIALIZE_VERSION;
    }

    public enum ApMode {
	INFRASTRUCTURE(0), AD_HOC(1);
	private int code;

	ApMode(int code) {
	    this.code = code;
	}

	public int getCode() {
	    return this.code;
	}

	/**
	 * Code 0 gives INFRASTRUCTURE, and every other code, 1 included, gives AD_HOC.
	 */
	public static ApMode fromCode(int code) {
	    switch (code) {
	    case 0:
		return INFRASTRUCTURE;
	    case 1:
		return AD_HOC;
	    default:
		return AD_HOC;
	    }
	}
    }
}
