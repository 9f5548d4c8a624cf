/*
 * Runs a full-text search over the fair's exhibitors, stands, events, conferences, news,
 * categories and POIs, and shows the hits in a list. onSearch stores the filter text and rebuilds
 * the rows. The rebuild gathers all items, keeps those that match the filter, turns each into a
 * table row, and sorts the rows by kind and then by name. It then adds a section headline or a
 * separator before every hit. Tapping a row that holds a GeoItem opens its details.
 */
package com.calterix.android.meplan.general;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.SearchTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemComparator;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;
import java.util.Collections;

public class FulltextSearch 
{
	private final LinearLayout 	layoutFulltextSearch;

	/**
	 * Holds the same rows the adapter shows, headlines and separators included, so a list position
	 * indexes it directly.
	 */
	private ArrayList<TableItem> currentItems = null;	
	private final ListView					listSearchResult;
	private final TableAdapter				adapter;
	/**
	 * Null until onSearch is first called, so the list built in the constructor is empty.
	 */
	private String							currentFilter;
	
	public FulltextSearch(LinearLayout layoutFulltextSearch)
	{
		this.layoutFulltextSearch = layoutFulltextSearch;
		this.listSearchResult = (ListView) layoutFulltextSearch.findViewById(R.id.listSearchResult);

		this.listSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FulltextSearch.this.onItemClicked(position);
			}
		});
		
		this.currentItems = createCurrentItems();

		this.adapter = new TableAdapter(layoutFulltextSearch.getContext(), this.currentItems);
		
		this.listSearchResult.setAdapter(adapter);
		this.listSearchResult.setDividerHeight(0);
	}
	
	protected TableItem createInfo(String info)
	{
		TableItem tableItem = new TableItem(TableItemKind.InfoItem, null);
		tableItem.add(TableItemProperty.InfoItem_Headline, info);
		return tableItem;
	}

	protected void onItemClicked(int position)
	{
		TableItem tableItem = currentItems.get(position);
		
		if(tableItem.obj != null && tableItem.obj instanceof GeoItem)
		{
			GeoItem geoItem = (GeoItem)tableItem.obj;
			GeoItemTools.showDetails(geoItem);
		}
	}
	
	/**
	 * A null filter skips every item, and an empty filter keeps every item. Any other text must
	 * match the NAME, SESSION or META property through SearchTools. Items with an empty NAME are
	 * always dropped. The result is also empty while MainActivity has no instance.
	 */
	protected ArrayList<TableItem> createCurrentItems()
	{
		Context context = this.layoutFulltextSearch.getContext();
		
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		
		if(MainActivity.getInstance() == null)
		{
			return result;
		}
		
		ArrayList<GeoItem> pois = getSearchItems();
		
		String[] keysToInclude = {"NAME", "SESSION", "META"};
		
		for(GeoItem poi:pois)
		{
			if(this.currentFilter == null) continue;
			if(this.currentFilter.length()!=0) 
			{
				if(!SearchTools.fullfillsFilter(poi, this.currentFilter, keysToInclude))
				{
					continue;
				}
			}
			
			String name = poi.getProperty("NAME");
			if(name.length() == 0) continue;

			String kind = poi.getProperty("KIND");
			// Category rows carry no headline, logo or location text and have an empty subline.
			if(kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX1") || kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX2"))
			{
				TableItem ti = new TableItem(TableItemKind.POISearch, poi);
				ti.add(TableItemProperty.Sort, 	getSortIndex(poi));
				ti.add(TableItemProperty.POI_HeadlineSort, 	GeoItemTools.getSortName(poi));
				ti.add(TableItemProperty.Section_Headline, 	getSection(poi));
				ti.add(TableItemProperty.POI_Subline, "");
				result.add(ti);
			}
			else 
			{
				TableItem ti = new TableItem(TableItemKind.POISearch, poi);
				ti.add(TableItemProperty.POI_Headline, 			GeoItemTools.getName(context, poi));
				ti.add(TableItemProperty.Sort, 					getSortIndex(poi));
				ti.add(TableItemProperty.Section_Headline,	 	getSection(poi));
				ti.add(TableItemProperty.POI_HeadlineSort, 		GeoItemTools.getSortName(poi));
				ti.add(TableItemProperty.POI_Subline, 			GeoItemTools.getLocationText(context, poi));
				ti.add(TableItemProperty.POI_Logo, 				GeoItemTools.getLogoOverview(poi));
				result.add(ti);
			}
		}	
		
		// The sort keys are the kind index, then the sort name, then the subline. Because the sort
		// is stable, ties keep the order of getSearchItems.
		Collections.sort(result, new TableItemComparator(new TableItemProperty[]{TableItemProperty.Sort, TableItemProperty.POI_HeadlineSort, TableItemProperty.POI_Subline}));
		
		result = addSectionsAndSepartors(result);
		
		return result;
	}
	
	/**
	 * The input must already be sorted so that each section is contiguous. A headline goes in
	 * front of the first row of each new section, and a separator goes in front of every other
	 * row. For example, exhibitors A and B and event C give: Exhibitors headline, A, separator, B,
	 * Events headline, C. Rows with an empty section match the starting value "", so they get only
	 * separators.
	 */
	private ArrayList<TableItem> addSectionsAndSepartors(ArrayList<TableItem> source)
	{
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		
		String oldSection = "";
		
		for(TableItem s : source)
		{
			String section = s.getString(TableItemProperty.Section_Headline);
			
			if(!oldSection.equalsIgnoreCase(section) && section != null)
			{
				result.add(TableItemTools.createHeadline(section));
				oldSection = section;
			}
			else
			{
				result.add(TableItemTools.createSeparator());
			}
			result.add(s);
		}

		return result;
	}

	/**
	 * Maps KIND, compared without regard to case, to a localized section title. Kinds not listed
	 * here get "".
	 */
	String getSection(GeoItem poi)
	{
		String kind = poi.getProperty("KIND");
		if(kind.equalsIgnoreCase("MEPLAN_EXHIBITOR"))
		{
			return LCIDString.getString("DRAWER.EXHIBITORS");
		}
		else if(kind.equalsIgnoreCase("MEPLAN_EVENT"))
		{
			return LCIDString.getString("DRAWER.EVENTS");
		}
		else if(kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX1"))
		{
			return LCIDString.getString("CATEGORIES1.TITLE");
		}
		else if(kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX2"))
		{
			return LCIDString.getString("CATEGORIES2.TITLE");
		}
		else if(kind.equalsIgnoreCase("MEPLAN_POI"))
		{
			return LCIDString.getString("DRAWER.POIS");
		}
		else if(kind.equalsIgnoreCase("MEPLAN_SESSIONS")) 
		{
			return LCIDString.getString("DRAWER.CONFERENCES");
		}
		
		return "";
	}
	
	/**
	 * Sort keys are one-digit strings, so comparing them as strings gives numeric order.
	 * Exhibitors come first and unlisted kinds come last with "7".
	 */
	private String getSortIndex(GeoItem poi)
	{
		String kind = poi.getProperty("KIND");
		if(kind.equalsIgnoreCase("MEPLAN_EXHIBITOR"))
		{
			return "1";
		}
		else if(kind.equalsIgnoreCase("MEPLAN_EVENT"))
		{
			return "2";
		}
		else if(kind.equalsIgnoreCase("MEPLAN_SESSIONS"))
		{
			return "3";
		}
		else if(kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX1"))
		{
			return "4";
		}
		else if(kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX2"))
		{
			return "5";
		}
		else if(kind.equalsIgnoreCase("MEPLAN_POI"))
		{
			return "6";
		}
		
		return "7";
	}

	/**
	 * The filter must be set before the rebuild reads it. The new list goes to both currentItems
	 * and the adapter, which keeps click positions matching the rows shown.
	 */
	public void onSearch(String text) 
	{
		this.currentFilter = text;
		this.currentItems  = createCurrentItems();
		
		this.adapter.setItems(currentItems);
		this.adapter.notifyDataSetChanged();
	}
	
	public void showSearchResults(boolean show)
	{
		if(show)
		{
			layoutFulltextSearch.setVisibility(View.VISIBLE);
		}
		else
		{
			layoutFulltextSearch.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The lists are concatenated in a fixed order, and an item found in more than one list is not
	 * removed. Without FairData the result is empty.
	 */
	private ArrayList<GeoItem> getSearchItems()
	{
		ArrayList<GeoItem> result = new ArrayList<GeoItem>();

		FairData fairData = FairData.getInstance();
		if(fairData != null)
		{
			result.addAll(fairData.exhibitors);
			result.addAll(fairData.stands);
			result.addAll(fairData.events);
			result.addAll(fairData.conferences);
			result.addAll(fairData.news);
			result.addAll(fairData.categories1);
			result.addAll(fairData.categories2);
			result.addAll(fairData.meplanPOIs);
		}
				
		return result;
	}
}
