/*
 * Lists the fair's visitor-info items in order of their SORT property, grouped under headers taken
 * from CATEGORY. A tapped item opens in one of two ways: externally through ACTION_VIEW if it has
 * a URL, or else as an in-app HTML page if it has CONTENT. createCurrentItems builds a flat list
 * of rows. onCreateView keeps that same list in currentItems and hands it to the adapter, so a
 * click position indexes it directly.
 */
package com.calterix.android.meplan.more;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;

public class MoreFragment extends FairFragment {

	public MoreFragment() {
		super(R.id.fragmentMore, "More" );
	}
	
	private View rootView;
	private TableAdapter adapter;
	private ListView listItems;
	private ArrayList<TableItem> currentItems = null;

	@Override
	public String getTitle(Context context) {
		return LCIDString.getString("DRAWER.VISITORINFO");
	}
	
	/**
	 * An item without CATEGORY falls into the "" section. Since the loop starts with
	 * lastSectionName as "", such leading items get no header.
	 */
	protected String getSectionName(GeoItem geoItem) {
		if (geoItem.hasProperty("CATEGORY")) {
			return geoItem.getProperty("CATEGORY");
		}		
		return "";
	}

	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		
		ArrayList<GeoItem> visitorInfos = FairData.getInstance().visitorInfos;
		GeoItemComparator geoItemComparator = new GeoItemComparator(new String[]{"SORT"});
		// Sorting comes first because a header is added only where the category changes between
		// neighbours; a category split up by the sort order gets a header each time it reappears.
		geoItemComparator.sort(visitorInfos);
		
		String lastSectionName = "";
		for (GeoItem item : visitorInfos) {
			String sectionName = getSectionName(item); 
			// Comparison ignores case, so "Food" then "FOOD" share one header, spelled as the
			// first. Example: categories A, A, B give header A, link, separator, link, header B,
			// link. A first item with no category gets a separator instead.
			if (!lastSectionName.equalsIgnoreCase(sectionName)) {
				result.add(TableItemTools.createListSection(sectionName));
				lastSectionName = sectionName;
			}
			else {
				result.add(TableItemTools.createSeparator());
			}
			result.add(TableItemTools.createLink(item.getProperty("NAME"), item));
		}
		
		return result;
	}
	
	protected void onItemClicked(int position)
    {
    	// Header and separator rows are not Link rows, so taps on them do nothing.
    	TableItem tableItem = currentItems.get(position);
    	if (tableItem.itemKind == TableItemKind.Link) {
    		GeoItem item = (GeoItem)tableItem.obj;
    		// A non-empty URL wins over CONTENT; an item with both empty does nothing when tapped.
    		if (item.getProperty("URL").length() != 0) {
    			String url = item.getProperty("URL");
    			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
    			startActivity(intent);  
    		}
    		else if (item.getProperty("CONTENT").length() != 0) {
    			String name = item.getProperty("NAME");
    			String content = item.getProperty("CONTENT");
    			String ga = item.getProperty("GOOGLEANALYTICS");
    			// GOOGLEANALYTICS is passed through unchanged; HTMLFragment shows its toggle only
    			// when this is "TRUE".
    			HTMLFragment fragment = new HTMLFragment(name, content, ga);
    			FragmentTools.pushChild(fragment);
    		}    		
    	}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_more, container, false);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		
		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				onItemClicked(position);
				
			}
		});
		
		currentItems = createCurrentItems();
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);
		return rootView;
	}
}
