package com.calterix.android.locator.base;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Typed key/value settings of a processing function. Subclasses register every key with its
 * default in params.
 */
public class FunctionSettings
{
	public static class SetEntry
	{
		private Object value;
		
		public SetEntry(boolean value)
		{
			this.value=value;
		}
		
		public SetEntry(float value)
		{
			this.value=value;
		}
		
		public SetEntry(int value)
		{
			this.value=value;
		}
		
		/** Parses text by the type of the current value; throws NumberFormatException if it does not fit. */
		Object parse(String text)
		{
			if (value instanceof Boolean)
			{
				if (text.equalsIgnoreCase("true") || text.equals("1")) return Boolean.TRUE;
				if (text.equalsIgnoreCase("false") || text.equals("0")) return Boolean.FALSE;
				throw new NumberFormatException(text);
			}
			else if (value instanceof Float) return Float.parseFloat(text.trim());
			else return Integer.parseInt(text.trim());
		}
	}
	
	protected final Map<String, SetEntry> params=new LinkedHashMap<String, SetEntry>();
	
	public FunctionSettings()
	{
	}
	
	public synchronized boolean getBoolean(String key)
	{
		return (Boolean) params.get(key).value;
	}
	
	public synchronized void setBoolean(String key, boolean value)
	{
		params.put(key, new SetEntry(value));
	}
	
	public synchronized float getFloat(String key)
	{
		return (Float) params.get(key).value;
	}
	
	public synchronized void setFloat(String key, float value)
	{
		params.put(key, new SetEntry(value));
	}
	
	public synchronized int getInt(String key)
	{
		return (Integer) params.get(key).value;
	}
	
	public synchronized void setInt(String key, int value)
	{
		params.put(key, new SetEntry(value));
	}
	
	/**
	 * Stores the value under a known key, parsed by the key's type. Returns true only if the
	 * stored value changed; an unknown key or a value that does not parse changes nothing.
	 */
	public synchronized boolean doApplyAndReturnChanged(String key, String value)
	{
		SetEntry entry=params.get(key);
		if (entry==null || value==null) return false;
		Object newValue;
		try
		{
			newValue=entry.parse(value);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		if (newValue.equals(entry.value)) return false;
		entry.value=newValue;
		return true;
	}
	
	/** One "key=value" line per setting, in registration order. */
	public synchronized String[] dumpSettings()
	{
		ArrayList<String> result=new ArrayList<String>();
		for (Map.Entry<String, SetEntry> entry : params.entrySet())
		{
			result.add(entry.getKey()+"="+entry.getValue().value);
		}
		return result.toArray(new String[result.size()]);
	}
}
