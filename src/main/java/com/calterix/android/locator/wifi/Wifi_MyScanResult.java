package com.calterix.android.locator.wifi;

import android.net.wifi.ScanResult;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.math.MathLocator;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;

/** A choice of the strings and default values returned by scan result on the current wireless network.
 *  the default values for rssi and frequency are 0, levelPercent defaults to -1
 */
public class Wifi_MyScanResult {
	/**
	 * rssi and frequency default to 0, levelPercent to -1.
	 */
	public Wifi_MyScanResult()
	{
		SSID="";
		BSSID="";
		capabilities="";
		rssi=0;
		frequency=0;
		levelPercent = -1; 
	}
	public Wifi_MyScanResult(String SSID, String BSSID, String capabilities, int rssi, int frequency) {
		this.SSID = SSID;
		this.BSSID = BSSID;
		this.capabilities=capabilities;
		this.rssi = rssi;
		// levelPercent is always derived from rssi here, never passed in.
		this.levelPercent = MathLocator.transformWifiSignalStrengthToPercentage(rssi);
		this.frequency = frequency;

	}
	public Wifi_MyScanResult(ScanResult scanResult) {
		this.SSID = scanResult.SSID;
		this.BSSID = scanResult.BSSID;
		this.capabilities=scanResult.capabilities;
		this.rssi = scanResult.level;
		this.levelPercent = MathLocator.transformWifiSignalStrengthToPercentage(rssi);
		this.frequency = scanResult.frequency;
	}
	
	public String SSID="";
	public String BSSID="";
	public String capabilities="";
	/** "levels are negative numbers,received signal strength in dBm. Higher values mean better signal"  levels are are ranging between WifiManager.MIN_RSSI and WifiManager.MAX_RSSI*/
	public int rssi=0;
	/** Frequency in field is expressed in terms of number Megahertz in the field*/
	public int frequency=0;
	public int levelPercent=-1;   
	@Override
	public String toString() {
		return toXML();  
	}
	/**
	 * Layout: int length, then that many 2-byte chars, long MAC, int rssi, int frequency, int
	 * levelPercent. capabilities is not written. The size is 24 + 2n bytes, so "lab" takes 30. The
	 * buffer needs that much room left.
	 */
	public void appendToBuffer(ByteBuffer buffer) {
		int len = SSID.length();
		buffer.putInt(len);
		for (int i = 0; i < len; i++) {
			buffer.putChar(SSID.charAt(i));
		}

		MacAddress macAdr = new MacAddress(BSSID);
		buffer.putLong(macAdr.getLongVal());

		buffer.putInt(rssi);

		buffer.putInt(frequency);

		buffer.putInt(levelPercent);
	}
	/**
	 * Must read in exactly the order appendToBuffer() writes. On any exception it returns false,
	 * possibly with some fields already overwritten. capabilities is never touched.
	 */
	public boolean createFromBuffer(ByteBuffer buffer) {
		try {
			int len = buffer.getInt();
			CharBuffer buf = CharBuffer.allocate(len);
			for (int i = 0; i < len; i++) {
				buf.append(buffer.getChar());
			}
			((Buffer) buf).position(0);
			char[] sBuf = new char[len];
			buf.get(sBuf);
			this.SSID = new String(sBuf);
			long m = buffer.getLong();
			MacAddress macAdr = new MacAddress(m);
			// BSSID is rebuilt from the long value through MacAddress, not kept as the text that
			// was written.
			this.BSSID = macAdr.toString();
			this.rssi = buffer.getInt();
			this.frequency=buffer.getInt();
			this.levelPercent = buffer.getInt();

			return true;
		} catch (Exception e) {
		}
		return false;
	}
	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<ap");
		sb.append(" ssid=\"");
		sb.append(this.SSID);
		sb.append("\" mac=\"");
		sb.append(this.BSSID);
		sb.append("\" rssi=\"");
		sb.append(this.rssi);
		sb.append("\" frequency=\"");
		sb.append(this.frequency);
		sb.append("\" levelPercent=\"");
		sb.append(this.levelPercent);
		sb.append("\" />");
		return sb.toString();
	}
	/**
	 * Returns the text after the first occurrence of key, up to the next space. For "a rssi=-60 b"
	 * with key "rssi=", it returns "-60". A quoted value, as toXML writes it, ends at its closing
	 * quote and is returned without the quotes. It returns "" if the key is missing or no space
	 * (or closing quote) follows, and the match can fall inside a longer key such as "bssid=".
	 */
	private static String parseValue(String key, String src) {
		int spaceIndex;
		String s = src;
		// substring nach key
		int startIndex = s.indexOf(key, 0);
		if (startIndex < 0)
			return "";
		String s2 = s.substring(startIndex + key.length());
		// substring nach nachfolgendem Leerzeichen
		boolean quoted = s2.startsWith("\"");
		spaceIndex = quoted ? s2.indexOf("\"", 1) : s2.indexOf(" ");
		if (spaceIndex < 0)
			return "";
		s2 = s2.substring(quoted ? 1 : 0, spaceIndex);
		return s2;
	}
	public static Wifi_MyScanResult parse(String s) {
		Wifi_MyScanResult result = new Wifi_MyScanResult();
		// BSSID
		result.BSSID = parseValue("mac=", s);
		result.SSID = parseValue("ssid=", s);
		result.capabilities = parseValue("cap=", s);
		String valStr = parseValue("rssi=", s);
		// Non-numeric text throws NumberFormatException, which is not caught here.
		if (valStr.length() > 0)
			result.rssi = Integer.parseInt(valStr);

		valStr = parseValue("levelPercent=", s);
		if (valStr.length() > 0)
			result.levelPercent =  Integer.parseInt(valStr);

		valStr = parseValue("frequency=", s);
		if (valStr.length() > 0)
			result.frequency = Integer.parseInt(valStr);

		// Parsed after frequency=, so a channel= value overrides it when both are present.
		valStr = parseValue("channel=", s);
		if (valStr.length() > 0)
			result.frequency = Integer.parseInt(valStr);
		return result;
	}
}
