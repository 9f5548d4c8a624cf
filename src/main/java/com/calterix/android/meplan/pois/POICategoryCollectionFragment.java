/*
 * Shows the fair's POIs from FairData as one sectioned list, grouped by category, by hall or by
 * the first letter of the name. Each tab's tag sets groupKind, and onTabSelected rebuilds the
 * rows. A favorites-changed broadcast, registered in onCreateView and unregistered in
 * onDestroyView, rebuilds them the same way. createCurrentItems sorts with a GeoItemComparator
 * keyed to the grouping, then walks the items. It adds a section row whenever the section name
 * changes and a separator after every POI.
 */
package com.calterix.android.meplan.pois;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.general.ITabBarListener;
import com.calterix.android.meplan.general.TabBarCtrl;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class POICategoryCollectionFragment extends FairFragment implements ITabBarListener {
	private View rootView;
	private ListView listItems;
	private TableAdapter adapter;
	private ArrayList<TableItem> currentItems = null;

	/**
	 * Category is used until a tab is selected.
	 */
	private POIGroupKind groupKind = POIGroupKind.Category;
	private BroadcastReceiver broadcastReceiver;

	/**
	 * The title argument only goes to FairFragment; getTitle returns the localized POIS.TITLE
	 * instead.
	 */
	public POICategoryCollectionFragment(String title) {
		super(R.id.fragmentPOIs, title);
	}

	@Override
	public String getTitle(Context context) {
		return LCIDString.getString("POIS.TITLE");
	}

	/**
	 * Each tab is tagged with the POIGroupKind that onTabSelected casts back into groupKind.
	 */
	public void initTabs() {
		TabBarCtrl tabBarCtrl = (TabBarCtrl) rootView.findViewById(R.id.tabBarCtrl);

		tabBarCtrl.setListener(this);

		tabBarCtrl.add(LCIDString.getString("POIS.SORT.CATEGORY"), POIGroupKind.Category);
		tabBarCtrl.add(LCIDString.getString("POIS.SORT.HALL"), POIGroupKind.Hall);
		tabBarCtrl.add(LCIDString.getString("POIS.SORT.AZ"), POIGroupKind.AZ);
	}

	/**
	 * Returns the heading for geoItem under the current grouping, uppercased so that names
	 * differing only in case share one heading. For A-Z an empty name files the item under "A"; a
	 * grouping other than the three gives an empty heading.
	 */
	private String getSectionName(GeoItem geoItem) {
		String s;

		if (groupKind == POIGroupKind.Hall) {
			s = geoItem.getProperty("LOCATION").toUpperCase();
		} else if (groupKind == POIGroupKind.AZ) {
			String name = geoItem.getProperty("NAME").toUpperCase();
			if (name.length() == 0) {
				s = "A";
			} else {
				s = name.substring(0, 1);
			}
		} else if (groupKind == POIGroupKind.Category) {
			s = geoItem.getProperty("CATEGORY").toUpperCase();
		} else {
			s = "";
		}
		return s;
	}

	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		String lastSectionName = "";

		ArrayList<GeoItem> geoItems = FairData.getInstance().meplanPOIs;
		GeoItemComparator geoItemComparator = null;

		// Sort keys start with the grouped property so that items of one section sit together; the
		// later keys order items inside a section, e.g. by NAME, then LOCATION, within one
		// category.
		if (groupKind == POIGroupKind.AZ) {
			geoItemComparator = new GeoItemComparator(new String[] { "NAME", "LOCATION" });
		} else if (groupKind == POIGroupKind.Category) {
			geoItemComparator = new GeoItemComparator(new String[] { "CATEGORY", "NAME", "LOCATION" });
		} else if (groupKind == POIGroupKind.Hall) {
			geoItemComparator = new GeoItemComparator(new String[] { "LOCATION", "NAME" });
		}

		if (geoItemComparator != null) {
			geoItemComparator.sort(geoItems);
		}

		for (GeoItem geoItem : geoItems) {
			String sectionName = getSectionName(geoItem);
			// lastSectionName starts empty, so the first item opens a section unless its own
			// heading is empty, e.g. a blank LOCATION under Hall grouping. Items sorted as "Hall
			// 2", "hall 2", "Hall 3" give only two headings, HALL 2 and HALL 3.
			if (lastSectionName.equalsIgnoreCase(sectionName) == false) {
				result.add(TableItemTools.createListSection(sectionName));
				lastSectionName = sectionName;
			}

			TableItem tableItem = new TableItem(TableItemKind.POI, geoItem);

			tableItem.add(TableItemProperty.SectionIndicator, sectionName);

			result.add(tableItem);
			result.add(TableItemTools.createSeparator());
		}

		return result;
	}

	/**
	 * position indexes currentItems, which also holds section and separator rows; a click only
	 * acts on a row whose obj is a GeoItem.
	 */
	protected void onItemClicked(int position) {
		TableItem tableItem = currentItems.get(position);
		if (tableItem.obj != null) {
			if (tableItem.obj instanceof GeoItem) {
				GeoPosItem poi = (GeoPosItem) tableItem.obj;
				GeoItemTools.showDetails(poi);
			}
		}
	}

	/**
	 * Rebuilds every row from FairData rather than patching single rows, so the list reflects
	 * whatever change the broadcast signals.
	 */
	protected void onFavoritesChanged() {
		currentItems = createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_pois, container, false);

		MainActivity mainActivity = MainActivity.getInstance();

		initTabs();

		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(position);
			}
		});

		currentItems = createCurrentItems();

		adapter = new TableAdapter(mainActivity, currentItems);
		listItems.setAdapter(adapter);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");

		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent itent) {
				onFavoritesChanged();
			}
		};

		// Registered on the activity, so it has to be undone in onDestroyView; each onCreateView
		// registers a fresh receiver.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);

		return rootView;
	}

	@Override
	public void onTabSelected(Object tag) {
		groupKind = (POIGroupKind) tag;

		currentItems = createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// A failure is logged, not rethrown, so destroying the view goes on even if
			// unregistering fails.
			getActivity().unregisterReceiver(broadcastReceiver);
		} catch (Throwable t) {
			Log.e("onDestroyView", "Exception with unregisterReceiver", t);
		}
	}

}
