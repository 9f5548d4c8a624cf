/*
 * Adapts a list of TableItems to a ListView and leaves each row's look to TableItemInflater, which
 * may reuse convertView. The list can be swapped with setItems. The caller must then call
 * notifyDataSetChanged. The three-argument constructor also watches scrolling and keeps the static
 * busy flag up to date.
 */
package com.calterix.android.meplan.tableview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Shows TableItems in a list, each row inflated by TableItemInflater.
 */
public class TableAdapter extends BaseAdapter
{
	/**
	 * True while a list flings; images are not loaded then, and the rows are bound again when the
	 * list comes to rest.
	 */
	public static boolean busy = false;

	/**
	 * Used only to get a LayoutInflater for each row.
	 */
	private final Context context;
	private ArrayList<TableItem> items;

	public TableAdapter(Context context, ArrayList<TableItem> items)
	{
		this.context = context;
		this.items = items;
	}

	/**
	 * Only this constructor installs the scroll listener; with the other one busy is not changed
	 * by this adapter.
	 */
	public TableAdapter(Context context, ArrayList<TableItem> items, ListView listView)
	{
		this(context, items);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				boolean wasBusy = busy;
				// busy is static, so a fling in any list that uses this constructor affects every
				// adapter that reads it.
				busy = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
				// When a fling ends, the rows are bound again so the images skipped during the
				// fling are loaded.
				if (wasBusy && !busy)
					notifyDataSetChanged();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
	}

	public void setItems(ArrayList<TableItem> items)
	{
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids change when the list is rebuilt.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return TableItemInflater.inflateItemView(LayoutInflater.from(context), convertView, items.get(position));
	}
}
