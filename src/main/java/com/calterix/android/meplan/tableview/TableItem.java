/*
 * A list row: its kind and shown object are fixed at creation, while typed extra values are kept
 * per TableItemProperty and read back by the typed getters with their fallbacks.
 */
package com.calterix.android.meplan.tableview;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * One row of a TableAdapter list: its kind, the object it shows and the values the inflater reads.
 */
public class TableItem
{
	public final TableItemKind itemKind;
	public final Object obj;
	public final ArrayList<TableItem> subItems = new ArrayList<TableItem>();

	/**
	 * An EnumMap keeps one value per key; add with an existing key replaces the old value.
	 */
	private final EnumMap<TableItemProperty, Object> properties = new EnumMap<TableItemProperty, Object>(TableItemProperty.class);

	public TableItem(TableItemKind itemKind, Object obj)
	{
		this.itemKind = itemKind;
		this.obj = obj;
	}

	public void add(TableItemProperty key, Object value)
	{
		properties.put(key, value);
	}

	public Object getObject(TableItemProperty key)
	{
		return properties.get(key);
	}

	public String getString(TableItemProperty key)
	{
		Object val = properties.get(key);
		return val == null ? null : val.toString();
	}

	public String getString(TableItemProperty key, String def)
	{
		String val = getString(key);
		return val == null ? def : val;
	}

	/**
	 * 0 when the value is missing.
	 */
	public int getInt(TableItemProperty key)
	{
		Object val = properties.get(key);
		// Numbers are cut to int, so 2.7 gives 2.
		if (val instanceof Number)
			return ((Number) val).intValue();
		if (val != null)
			return Integer.parseInt(val.toString());
		return 0;
	}

	public boolean getBoolean(TableItemProperty key, boolean def)
	{
		Object val = properties.get(key);
		if (val instanceof Boolean)
			return (Boolean) val;
		if (val != null)
			return Boolean.parseBoolean(val.toString());
		return def;
	}
}
