/*
 * Builds one flat TableItem list from two lists that are filled together, stations and
 * connections, where connections.get(i) holds the departures of stations.get(i). onCreateView
 * shows the empty list at once and starts loadConnections, which asks the timetable service for
 * each station on a worker thread. It then hands the results to the UI thread, which replaces both
 * lists and rebuilds the rows. At most one departure, openConnection, is shown with its stops. A
 * tap switches it and the rows are built again from scratch.
 */
package com.calterix.android.meplan.publictransport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;

/**
 * Departures of the fair's railway stations, a section per station (the station's STATIONID is
 * what the timetable service is asked for). A tap on a departure opens its stops in place; a tap
 * on the opened header closes them again.
 */
@SuppressLint("ValidFragment")
public class PublicTransportCollectionFragment extends FairFragment {

	private View rootView;
	private ListView listItems;
	private TableAdapter adapter;
	/**
	 * List positions index this list, so it must be the same list the adapter holds, or a tap
	 * would read a different row than the one shown.
	 */
	private ArrayList<TableItem> currentItems = new ArrayList<TableItem>();
	private final ArrayList<GeoItem> stations = new ArrayList<GeoItem>();
	/**
	 * Index i matches stations; both lists are changed only in the UI-thread runnable, and always
	 * together.
	 */
	private final ArrayList<ArrayList<Connection>> connections = new ArrayList<ArrayList<Connection>>();
	/**
	 * Compared by identity with the departures in connections; null means every departure is shown
	 * closed.
	 */
	private Connection openConnection = null;

	public PublicTransportCollectionFragment(String title) {
		super(R.id.fragmentPublicTransport, title);
	}

	@Override
	public String getTitle(Context context) {
		return LCIDString.getString("DRAWER.PUBLICTRANSPORT");
	}

	/**
	 * Example: two stations, the first with departures D1 and D2 where D2 is open and has three
	 * stops, gives section, D1, separator, D2 header, first stop, middle stop, last stop, and then
	 * the second station's section.
	 */
	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		for (int i = 0; i < connections.size(); i++) {
			// A single station gets no section row, so its departures start at position 0.
			if (stations.size() > 1)
				result.add(TableItemTools.createListSection(stations.get(i).getProperty("NAME")));
			boolean first = true;
			for (Connection connection : connections.get(i)) {
				// Separators go only between departures of one station, never before the first one
				// of a section.
				if (!first)
					result.add(TableItemTools.createSeparator());
				first = false;
				if (connection != openConnection) {
					result.add(new TableItem(TableItemKind.Connection, connection));
					continue;
				}
				result.add(new TableItem(TableItemKind.ConnectionHeader, connection));
				ArrayList<Stop> stops = connection.getStops();
				for (int s = 0; s < stops.size(); s++) {
					// A single stop has s equal to both 0 and size minus 1; the first test wins,
					// so it is drawn as ConnectionStopItemFirst.
					TableItemKind kind = s == 0 ? TableItemKind.ConnectionStopItemFirst
							: s == stops.size() - 1 ? TableItemKind.ConnectionStopItemLast : TableItemKind.ConnectionStopItem;
					result.add(new TableItem(kind, stops.get(s)));
				}
			}
		}
		return result;
	}

	protected void onItemClicked(int position) {
		// Sections, separators and stop rows fall through to the return and change nothing.
		TableItem tableItem = currentItems.get(position);
		if (tableItem.itemKind == TableItemKind.Connection)
			openConnection = (Connection) tableItem.obj;
		else if (tableItem.itemKind == TableItemKind.ConnectionHeader)
			openConnection = null;
		else
			return;
		updateAdapter();
	}

	protected void updateAdapter() {
		// currentItems is reassigned before the adapter gets it, so clicks and rows keep using the
		// same list.
		currentItems = createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Asks the service for every station off the UI thread; a station whose call fails shows no
	 * departures.
	 */
	protected void loadConnections() {
		// The list is copied here on the UI thread, so the worker and the later stations.addAll
		// see the same stations in the same order as the results.
		final ArrayList<GeoItem> railwayStations = new ArrayList<GeoItem>(FairData.getInstance().railwayStations);
		// A handler on the main looper lets the worker hand its results to the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<ArrayList<Connection>> result = new ArrayList<ArrayList<Connection>>();
				for (GeoItem station : railwayStations) {
					// Stations are asked one after another; a null answer becomes an empty list,
					// so result keeps one entry per station and index i still matches.
					ArrayList<Connection> list = new TimetableWebService().getConnections(station.getProperty("STATIONID"));
					result.add(list != null ? list : new ArrayList<Connection>());
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						stations.clear();
						stations.addAll(railwayStations);
						connections.clear();
						connections.addAll(result);
						// The old open departure is not among the new objects, so it is cleared
						// rather than left dangling.
						openConnection = null;
						updateAdapter();
					}
				});
			}
		}).start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_publictransport, container, false);

		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(position);
			}
		});

		// connections is still empty on the first pass, so the list starts with no rows until the
		// load finishes.
		currentItems = createCurrentItems();
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);

		// A load starts each time the view is created.
		loadConnections();
		return rootView;
	}
}
