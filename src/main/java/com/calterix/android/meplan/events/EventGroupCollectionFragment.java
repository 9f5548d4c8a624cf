/*
 * Lists event groups built from every fair event, one row per distinct category, day or location,
 * with a tab bar that switches the grouping. createCurrentItems sorts the global event list by
 * TS_START and buckets the events by group value. It then emits one EventGroup row per bucket,
 * each followed by a separator. Tapping a row opens EventCollectionFragment with that bucket and
 * the current kind, and onTabSelected changes the kind and rebuilds the rows.
 */
package com.calterix.android.meplan.events;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.general.ITabBarListener;
import com.calterix.android.meplan.general.TabBarCtrl;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemComparator;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

@SuppressLint("ValidFragment")
public class EventGroupCollectionFragment extends FairFragment implements ITabBarListener {

	private ArrayList<TableItem> currentItems = null;
	private TableAdapter adapter;
	/**
	 * This starts as Category and changes only through onTabSelected.
	 */
	private EventGroupKind groupKind = EventGroupKind.Category;
	private View rootView;
	private ListView listItems;

	public EventGroupCollectionFragment(final String title) {
		super(R.id.fragmentEvents, title);
	}

	@Override
	public String getTitle(final Context context) {
		return LCIDString.getString("EVENTS.TITLE");
	}

	private String getGroup(final GeoItem geoItem) {
		return groupKind == EventGroupKind.Category ? geoItem.getProperty("CATEGORY")
				: groupKind == EventGroupKind.Day ? geoItem.getProperty("DATE")
						: groupKind == EventGroupKind.Location ? geoItem.getProperty("LOCATION") : "";
	}

	protected ArrayList<TableItem> createCurrentItems() {
		final ArrayList<TableItem> tempResult = new ArrayList<TableItem>();
		final FairData fairData = FairData.getInstance();
		final GeoItemComparator geoItemComparator = new GeoItemComparator(new String[] { "TS_START" });
		// Events are bucketed while walking fairData.events in the order this sort leaves them.
		// Each bucket, and the order in which buckets are first met, therefore follow TS_START.
		geoItemComparator.sort(fairData.events);

		final TreeMap<String, ArrayList<GeoItem>> foundGroups = new TreeMap<String, ArrayList<GeoItem>>();

		for (final GeoItem geoItem : fairData.events) {
			final String group = getGroup(geoItem);
			// Events whose group value is empty are left out of every group.
			if (group.length() != 0) {
				if (foundGroups.containsKey(group))
					foundGroups.get(group).add(geoItem);
				else {
					final ArrayList<GeoItem> items = new ArrayList<GeoItem>();
					foundGroups.put(group, items);
					items.add(geoItem);
					// The row holds the same list object that was stored in the map, so events
					// added later through foundGroups.get(group) also appear in this row's list.
					final TableItem tableItem = new TableItem(TableItemKind.EventGroup, items);
					tableItem.add(TableItemProperty.EventGroup_Headline, group);
					tempResult.add(tableItem);
				}
			}
		}

		// The TreeMap is used only for lookup, never for output order. Day groups keep
		// first-appearance order, which is by start time. Other kinds are sorted by headline.
		if (groupKind != EventGroupKind.Day)
			Collections.sort(tempResult, new TableItemComparator(new TableItemProperty[] { TableItemProperty.EventGroup_Headline }));
		final ArrayList<TableItem> result = new ArrayList<TableItem>();

		for (final TableItem item : tempResult) {
			result.add(item);
			// A separator follows every group row, the last one included.
			result.add(TableItemTools.createSeparator());
		}

		return result;
	}

	public void initTabs() {
		final TabBarCtrl tabBarCtrl = (TabBarCtrl) rootView.findViewById(R.id.tabBarCtrl);
		tabBarCtrl.setListener(this);

		tabBarCtrl.add(LCIDString.getString("EVENTS.SORT.CATEGORY"), EventGroupKind.Category);
		tabBarCtrl.add(LCIDString.getString("EVENTS.SORT.DAY"), EventGroupKind.Day);
		tabBarCtrl.add(LCIDString.getString("EVENTS.SORT.LOCATION"), EventGroupKind.Location);
	}

	@SuppressWarnings("unchecked")
	protected void onItemClicked(final int position) {
		final TableItem tableItem = currentItems.get(position);
		// Only rows that carry an obj open a collection. The cast expects the event list stored by
		// createCurrentItems.
		if (tableItem.obj != null)
			EventCollectionFragment.show(groupKind, (ArrayList<GeoItem>) tableItem.obj);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_eventgroups, container, false);
		final MainActivity mainActivity = MainActivity.getInstance();

		// initTabs looks up the tab bar through rootView, so it has to run after the inflate.
		initTabs();

		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				onItemClicked(position);
			}
		});

		currentItems = createCurrentItems();
		adapter = new TableAdapter(mainActivity, currentItems);
		listItems.setAdapter(adapter);

		return rootView;
	}

	@Override
	public void onTabSelected(final Object tag) {
		groupKind = (EventGroupKind) tag;
		// Regrouping rebuilds every row under the new kind and reuses the existing adapter.
		currentItems = createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}

}
