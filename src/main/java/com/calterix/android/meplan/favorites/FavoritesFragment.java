/*
 * Shows the favourites whose KIND property matches this fragment's kind, ignoring case, as rows
 * with separator rows between them, or as a single no-result row when none match. onCreateView
 * builds the rows and the adapter. It then registers a receiver on the activity that rebuilds the
 * rows when favourites change or data finishes loading, and onDestroyView unregisters it. The
 * click handler and the receiver share currentItems, so a tap indexes the same list the adapter
 * shows.
 */
package com.calterix.android.meplan.favorites;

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
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.BroadcastEvents;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;

/**
 * "My ..." list: the favourites of one KIND. A tap opens the item; the list follows every change
 * of the favourites.
 */
@SuppressLint("ValidFragment")
public class FavoritesFragment extends FairFragment
{
	/**
	 * Returned unchanged by getTitle.
	 */
	private final String title;
	/**
	 * Matched against each favourite's KIND property, and its prefix also chooses the row kind in
	 * getRowKind.
	 */
	protected final String kind;

	private TableAdapter adapter;
	/**
	 * The rows the adapter shows. Each refresh replaces the list rather than editing it, and
	 * onItemClicked reads it by list position.
	 */
	private ArrayList<TableItem> currentItems;
	private BroadcastReceiver broadcastReceiver;

	public FavoritesFragment(String title, String kind)
	{
		// The screen name given to the base class joins a fixed prefix and the kind: kind X gives
		// "Favorites/X".
		super(R.id.fragmentFavorites, "Favorites/" + kind);
		this.title = title;
		this.kind = kind;
	}

	@Override
	public String getTitle(Context context)
	{
		return title;
	}

	protected ArrayList<GeoItem> getFavorites()
	{
		ArrayList<GeoItem> result = new ArrayList<GeoItem>();
		// Keeps the stored order of the shared favourites. A favourite without a KIND property
		// never matches, because equalsIgnoreCase returns false for null.
		for (GeoItem item : FairData.getInstance().favorites)
		{
			if (kind.equalsIgnoreCase(item.getProperty("KIND")))
				result.add(item);
		}
		return result;
	}

	protected TableItemKind getRowKind()
	{
		// Kinds starting with this prefix get category rows, and every other kind gets POI rows.
		return kind.startsWith("MEPLAN_CATEGORYINDEX") ? TableItemKind.Category : TableItemKind.POI;
	}

	protected ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		for (GeoItem item : getFavorites())
		{
			// Separators go only between rows: three favourites give row, separator, row,
			// separator, row, which is five entries.
			if (result.size() > 0)
				result.add(TableItemTools.createSeparator());
			result.add(new TableItem(getRowKind(), item));
		}
		// The placeholder row carries a null obj, so onItemClicked ignores a tap on it.
		if (result.size() == 0)
			result.add(new TableItem(TableItemKind.NoResult, null));
		return result;
	}

	protected void onItemClicked(int position)
	{
		// Positions count the separator rows too. Only rows whose obj is a GeoItem open details.
		TableItem tableItem = currentItems.get(position);
		if (tableItem.obj instanceof GeoItem)
			GeoItemTools.showDetails((GeoItem) tableItem.obj);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);

		ListView listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				onItemClicked(position);
			}
		});

		currentItems = createCurrentItems();
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);

		// The new list is stored in currentItems and also handed to the adapter before notifying,
		// so tap positions keep matching the rows on screen.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				currentItems = createCurrentItems();
				adapter.setItems(currentItems);
				adapter.notifyDataSetChanged();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastEvents.ACTION_FAVORITES_CHANGED);
		filter.addAction(BroadcastEvents.ACTION_DATA_LOADED);
		// Registered on the activity for as long as this view exists. Without the matching
		// unregister in onDestroyView, it would keep refreshing the adapter of a destroyed view.
		getActivity().registerReceiver(broadcastReceiver, filter);
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		try {
			// Any failure here, such as a receiver that is not registered, is logged instead of
			// thrown, so tearing down the view still completes.
			getActivity().unregisterReceiver(broadcastReceiver);
		} catch (Throwable th) {
			Log.e("FavoritesFragment", "unregisterReceiver", th);
		}
	}
}
