/*
 * Serves one ViewPager page per entry of a ready list of table items, each inflated with
 * TableItemInflater's live-highlighted layout. A click on a page casts that item's obj to GeoItem
 * and opens its details, so every entry must carry a GeoItem. The list is kept by reference, and
 * the page count follows its current size.
 */
package com.calterix.android.meplan.general;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemInflater;

import java.util.ArrayList;

/**
 * One page per highlighted event or news item; a tap opens the item.
 */
public class ImageAdapterForLiveHighlighted extends PagerAdapter
{
	/**
	 * Held by reference. Any change to this list changes getCount.
	 */
	private final ArrayList<TableItem> subItems;
	private final LayoutInflater inflater;

	public ImageAdapterForLiveHighlighted(ArrayList<TableItem> subItems, LayoutInflater inflater)
	{
		this.subItems = subItems;
		this.inflater = inflater;
	}

	@Override
	public int getCount()
	{
		return subItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		final TableItem subItem = subItems.get(position);
		// Inflated without a parent. container.addView attaches it afterwards.
		View view = TableItemInflater.inflateLiveHighlightedView(inflater, null, subItem);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Each page captures its own final subItem, so a tap opens the item for that page
				// regardless of which page is current.
				GeoItemTools.showDetails((GeoItem) subItem.obj);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}
}
