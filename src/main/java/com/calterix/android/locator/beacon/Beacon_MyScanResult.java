/*
 * Plain record of one beacon sighting: name, MAC string, RSSI and level percent. It has three
 * forms. The binary form in a ByteBuffer is an int name length, that many chars, the MAC as a
 * long, then the RSSI and level as ints. The XML-like form is a "bt" element, and parse reads it
 * back. createFromBuffer reads the binary fields in the same order appendToBuffer writes them.
 */
package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.math.MathLocator;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;

public class Beacon_MyScanResult
{
	public String NAME = "";
	public String BSSID = "";
	public int rssi = 0;
	/**
	 * -1 marks a level that was never computed; it stays -1 after the default constructor and
	 * after parse of text lacking levelPercent.
	 */
	public int levelPercent = -1;
	
	public Beacon_MyScanResult()
	{
	}
	
	public Beacon_MyScanResult(String name, String mac, int rssi)
	{
		this.NAME = name;
		this.BSSID = mac;
		this.rssi = rssi;
		this.levelPercent = MathLocator.transformBeaconSignalStrengthToPercentage(rssi);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.toXML();
	}
	
	public void appendToBuffer(ByteBuffer buffer)
	{
		// The space needed is 4 + 2 per name char + 8 + 4 + 4 bytes, so the name "ab" takes 24
		// bytes. A buffer with less room throws BufferOverflowException.
		int len = this.NAME.length();
		buffer.putInt(len);
		for(int i = 0; i < len; i++)
		{
			buffer.putChar(this.NAME.charAt(i));
		}

		MacAddress macAdr = new MacAddress(this.BSSID);
		buffer.putLong(macAdr.getLongVal());
		buffer.putInt(this.rssi);
		buffer.putInt(this.levelPercent);
	}
	
	public boolean createFromBuffer(ByteBuffer buffer)
	{
		try
		{
			// Das NiUtil Buffer muss vorher geflippt worden sein!
			int len = buffer.getInt();
			
			// Chars are collected into a CharBuffer, rewound to position 0 and copied into an
			// array to build the name. Any failure, such as buffer underflow or a negative length,
			// returns false with the fields read so far already set.
			CharBuffer buf = CharBuffer.allocate(len);
			for(int i = 0; i < len; i++)
			{
				char c = buffer.getChar();
				buf = buf.append(c);
			}
			((Buffer) buf).position(0);
			char[] sBuf = new char[len];
			buf.get(sBuf);
			this.NAME = new String(sBuf);
			
			// BSSID = BaseStation-IDentifier,
			long m = buffer.getLong();
			MacAddress macAdr = new MacAddress(m);
			BSSID = macAdr.toString();
			this.rssi = buffer.getInt();
			this.levelPercent = buffer.getInt();
			
			return true;
		}
		catch(Exception ex){}
		
		return false;
	}
	
	public String toXML()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<bt");
		sb.append(" name=\"");
		sb.append(this.NAME);
		sb.append("\" mac=\"");
		sb.append(this.BSSID);
		sb.append("\" rssi=\"");
		sb.append(this.rssi);
		sb.append("\" levelPercent=\"");
		sb.append(this.levelPercent);
		sb.append("\" />");
		return sb.toString();
	}
	
	/**
	 * Parse the string and detect the first value. A quoted value, as toXML writes it, ends at its
	 * closing quote and is returned without the quotes; a plain value ends at the next blank.
	 * @param key
	 * @param src
	 * @return
	 */
	private static String parseValue(String key, String src)
	{
		String result = "";
		// The first occurrence of the key anywhere in the string is used, not only at an attribute
		// boundary.
		int ind = src.indexOf(key, 0);
		if(ind < 0)
		{
			return "";
		}
		else
		{
			result = src.substring(ind + key.length());
			boolean quoted = result.startsWith("\"");
			// For the key name= and the text "a b" mac=..., the value is quoted and the closing
			// quote is at index 4, so substring(1,4) gives a b. Unquoted rssi=-70 followed by a
			// blank gives -70. An unquoted value at the very end, with no blank after it, gives
			// "".
			int ind2 = quoted ? result.indexOf("\"", 1) : result.indexOf(" ");
			if(ind2 < 0)
			{
				return "";
			}
			else
			{
				result = result.substring(quoted ? 1 : 0, ind2);
			}
		}
		
		return result;
	}
	
	public static Beacon_MyScanResult parse(String s)
	{
		Beacon_MyScanResult result = new Beacon_MyScanResult();
		
		result.BSSID = parseValue("mac=", s);
		result.NAME = parseValue("name=", s);
		
		String valStr = parseValue("rssi=", s);
		if(valStr.length() > 0)
		{
			// A value that is not an integer throws NumberFormatException out of parse.
			result.rssi = Integer.parseInt(valStr);
		}
		
		valStr = parseValue("levelPercent=", s);
		if(valStr.length() > 0)
		{
			result.levelPercent = Integer.parseInt(valStr);
		}
		
		return result;
	}
}
