/*
 * Shows one group of events as a sectioned list. It sorts the given events, adds a section header
 * whenever the section name changes and a separator between events in the same section, and opens
 * a details screen when an event row is tapped. The group kind picks both the title field and the
 * section field. onCreateView builds the rows and registers a receiver for the favorites-changed
 * broadcast, which rebuilds them; onDestroyView unregisters that receiver.
 */
package com.calterix.android.meplan.events;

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
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;

/**
 * The group kind and event list live only on this instance and are not in an arguments bundle. A
 * fragment re-created by the system goes through the no-argument constructor and gets the Category
 * kind with no events.
 */
@SuppressLint("ValidFragment")
public class EventCollectionFragment extends FairFragment {

	private ArrayList<TableItem> currentItems = null;
	private final ArrayList<GeoItem> events;
	private final EventGroupKind groupKind;
	private ListView listItems;
	private TableAdapter adapter;
	private View rootView;
	private BroadcastReceiver broadcastReceiver;

	public EventCollectionFragment() {
		this(EventGroupKind.Category, new ArrayList<GeoItem>());
	}

	public EventCollectionFragment(final EventGroupKind groupKind, final ArrayList<GeoItem> events) {
		this.groupKind = groupKind;
		this.events = events;
	}

	@Override
	public String getTitle(final Context context) {
		// The title comes from the first event. An empty list, which is what the no-argument
		// constructor supplies, makes this get throw IndexOutOfBoundsException.
		final GeoItem firstEvent = events.get(0);
		return groupKind == EventGroupKind.Category ? firstEvent.getProperty("CATEGORY")
				: groupKind == EventGroupKind.Day ? firstEvent.getProperty("DATE")
						: groupKind == EventGroupKind.Location ? firstEvent.getProperty("LOCATION") : "";
	}

	private String getSectionName(final GeoItem geoItem) {
		// The section field differs from the title field. Category and Location groups are split
		// by DATE, and Day groups by CATEGORY. Any other kind yields "", which equals the initial
		// lastSectionName, so no header is ever added and only separators appear.
		return groupKind == EventGroupKind.Category ? geoItem.getProperty("DATE")
				: groupKind == EventGroupKind.Day ? geoItem.getProperty("CATEGORY")
						: groupKind == EventGroupKind.Location ? geoItem.getProperty("DATE") : "";
	}

	private String[] getCompareFields() {
		// A header is added only when the name changes between neighbouring events. Events that
		// share a section must therefore sit next to each other after sorting, which is why Day
		// groups sort by CATEGORY first.
		return groupKind == EventGroupKind.Day ? new String[] { "CATEGORY", "TS_START", "NAME" } : new String[] { "TS_START",
				"NAME" };
	}

	protected ArrayList<TableItem> createCurrentItems() {
		final ArrayList<TableItem> result = new ArrayList<TableItem>();

		final GeoItemComparator geoItemComparator = new GeoItemComparator(getCompareFields());
		// The loop below walks events in whatever order this sort leaves them.
		geoItemComparator.sort(events);

		String lastSectionName = "";
		for (final GeoItem geoItem : events) {
			final String sectionName = getSectionName(geoItem);
			// The match ignores case. For DATE values "Mon", "mon", "Tue" the rows are: header
			// Mon, event, separator, event, header Tue, event. Because lastSectionName starts as
			// "", a leading event with an empty section name gets no header.
			if (!lastSectionName.equalsIgnoreCase(sectionName)) {
				result.add(TableItemTools.createListSection(sectionName));
				lastSectionName = sectionName;
			} else
				result.add(TableItemTools.createSeparator());

			final TableItem tableItem = new TableItem(TableItemKind.Event, geoItem);
			tableItem.add(TableItemProperty.SectionIndicator, sectionName);
			result.add(tableItem);
		}
		return result;
	}

	protected void onItemClicked(final int position) {
		// The position indexes the full row list, headers and separators included. Only Event rows
		// open details, and their obj is cast to GeoPosItem.
		final TableItem tableItem = currentItems.get(position);
		if (tableItem.itemKind == TableItemKind.Event)
			EventDetailsFragment.show((GeoPosItem) tableItem.obj);
	}

	protected void onFavoritesChanged() {
		// The rows are rebuilt from events and handed to the same adapter, so the list is redrawn
		// without being recreated.
		currentItems = createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}

	public static void show(final EventGroupKind groupKind, final ArrayList<GeoItem> events) {
		FragmentTools.pushChild(new EventCollectionFragment(groupKind, events));
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_events, container, false);
		final MainActivity mainActivity = MainActivity.getInstance();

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

		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent itent) {
				onFavoritesChanged();
			}
		};
		// The receiver is registered once per created view and unregistered in onDestroyView, so
		// the two calls stay paired across view re-creation.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered. Any failure is logged here and not rethrown, so view teardown carries
			// on.
			getActivity().unregisterReceiver(broadcastReceiver);
		} catch (final Throwable e) {
			Log.e("onDestroyView", "Exception with unregisterReceiver", e);
		}
	}

}
