package com.calterix.android.locator.base;

import com.calterix.android.locator.interfaces.ISerialize;

import java.io.IOException;

/**
 * 48 bit MAC address held as a long; written as "xx:xx:xx:xx:xx:xx" and ordered by its value.
 */
public class MacAddress implements ISerialize, Comparable<MacAddress>
{
	private long longVal=0;
	
	public MacAddress()
	{
	}
	
	public MacAddress(long longVal)
	{
		this.longVal=longVal & 0xffffffffffffL;
	}
	
	/**
	 * Parses "aa:bb:cc:dd:ee:ff" (any case, ':' or '-'); anything else gives the empty address 0.
	 */
	public MacAddress(String mac)
	{
		if (mac!=null)
		{
			String hex=mac.replace(":", "").replace("-", "");
			if (hex.length()==12)
			{
				try
				{
					this.longVal=Long.parseLong(hex, 16);
				}
				catch (NumberFormatException e)
				{
					this.longVal=0;
				}
			}
		}
	}
	
	/** A new instance on every call, since deserialize fills it in place. */
	public static MacAddress getEmpty()
	{
		return new MacAddress();
	}
	
	public long getLongVal()
	{
		return longVal;
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder=new StringBuilder(17);
		for (int i=5; i>=0; i--)
		{
			builder.append(String.format("%02x", (longVal >> (i*8)) & 0xff));
			if (i>0) builder.append(':');
		}
		return builder.toString();
	}
	
	@Override
	public int compareTo(MacAddress other)
	{
		return Long.compare(longVal, other.longVal);
	}
	
	@Override
	public boolean equals(Object o)
	{
		return (o instanceof MacAddress) && ((MacAddress)o).longVal==longVal;
	}
	
	@Override
	public int hashCode()
	{
		return Long.hashCode(longVal);
	}
	
	@Override
	public boolean serialize(Serializer ser)
	{
		return ser.writeLong(longVal);
	}
	
	@Override
	public boolean deserialize(Deserializer des)
	{
		try
		{
			longVal=des.readLong();
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	@Override
	public short getSerializeVersion()
	{
		return 1;
	}
}
