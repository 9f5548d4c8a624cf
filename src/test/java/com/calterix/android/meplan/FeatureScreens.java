package com.calterix.android.meplan;

import static org.junit.Assert.fail;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.drawer.DrawerItemKind;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;

import java.util.ArrayList;

/**
 * What the feature screen tests do as the user: tap a drawer entry, read the rows of the screen on
 * top and tap one of them.
 */
public class FeatureScreens
{
	/**
	 * Taps the left drawer's entry of the kind and runs the main looper.
	 */
	public static void openDrawerEntry(MainActivity activity, DrawerItemKind kind)
	{
		ListView list = (ListView) activity.findViewById(R.id.listDrawerLeft);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			TableItem item = (TableItem) adapter.getItem(i);
			if (item.itemKind == TableItemKind.DrawerItem && item.obj == kind)
			{
				list.performItemClick(adapter.getView(i, null, list), i, i);
				AppHost.idle();
				return;
			}
		}
		fail("no drawer entry " + kind);
	}

	/**
	 * The screen on top: the root fragment's newest child, else the root.
	 */
	public static Fragment top(MainActivity activity)
	{
		return activity.getActiveFragment();
	}

	public static ListView list(MainActivity activity)
	{
		return (ListView) top(activity).getView().findViewById(R.id.listItems);
	}

	public static ArrayList<TableItem> rows(MainActivity activity)
	{
		ListAdapter adapter = list(activity).getAdapter();
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		for (int i = 0; i < adapter.getCount(); i++)
			result.add((TableItem) adapter.getItem(i));
		return result;
	}

	/**
	 * The first row of the kind, or -1.
	 */
	public static int indexOf(MainActivity activity, TableItemKind kind)
	{
		ArrayList<TableItem> rows = rows(activity);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).itemKind == kind)
				return i;
		return -1;
	}

	/**
	 * The rows as text: "[headline]" for a section, the NAME of the item of an item row.
	 */
	public static ArrayList<String> names(MainActivity activity)
	{
		ArrayList<String> result = new ArrayList<String>();
		for (TableItem row : rows(activity))
			if (row.itemKind == TableItemKind.ListSection)
				result.add("[" + row.getString(TableItemProperty.ListSection_Headline) + "]");
			else if (row.obj instanceof GeoItem)
				result.add(((GeoItem) row.obj).getProperty("NAME"));
		return result;
	}

	/**
	 * The first row showing the item of that NAME.
	 */
	public static int rowOfItem(MainActivity activity, String name)
	{
		ArrayList<TableItem> rows = rows(activity);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).obj instanceof GeoItem && name.equals(((GeoItem) rows.get(i).obj).getProperty("NAME")))
				return i;
		fail("no row of " + name);
		return -1;
	}

	/**
	 * Taps the row at the position (its view as the list builds it) and runs the main looper.
	 */
	public static View tapRow(MainActivity activity, int position)
	{
		ListView list = list(activity);
		View view = list.getAdapter().getView(position, null, list);
		list.performItemClick(view, position, position);
		AppHost.idle();
		return view;
	}
}
