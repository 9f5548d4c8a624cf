/*
 * Lists the fair's news items, sorted by the keys PRIORITY and NAME, with a separator row after
 * each; tapping an item's row opens its details. onCreateView builds the list and registers a
 * receiver for the favourites-changed broadcast, which rebuilds the rows, and onDestroyView
 * unregisters it. currentItems and the adapter's rows are always replaced together, so a tapped
 * position indexes the same row in both.
 */
package com.calterix.android.meplan.news;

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
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;

/**
 * The fair's news, in PRIORITY order as on the live page; a tap opens the news details.
 */
@SuppressLint("ValidFragment")
public class NewsCollectionFragment extends FairFragment {

	private View rootView;
	private ListView listItems;
	private TableAdapter adapter;
	/**
	 * Indexed by list position in onItemClicked; null until onCreateView runs.
	 */
	private ArrayList<TableItem> currentItems = null;
	private BroadcastReceiver broadcastReceiver;

	public NewsCollectionFragment(String title) {
		super(R.id.fragmentNews, title);
	}

	@Override
	public String getTitle(Context context) {
		// The title comes from the localized NEWS.TITLE string, not from the title given to the
		// constructor.
		return LCIDString.getString("NEWS.TITLE");
	}

	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();

		// A copy is sorted, so FairData's own list keeps its order.
		ArrayList<GeoItem> news = new ArrayList<GeoItem>(FairData.getInstance().news);
		new GeoItemComparator(new String[] { "PRIORITY", "NAME" }).sort(news);

		for (GeoItem geoItem : news) {
			result.add(new TableItem(TableItemKind.POI, geoItem));
			// Rows alternate between item and separator, so news items sit at even positions.
			result.add(TableItemTools.createSeparator());
		}
		return result;
	}

	protected void onItemClicked(int position) {
		TableItem tableItem = currentItems.get(position);
		// Taps on rows whose object is not a GeoItem do nothing.
		if (tableItem.obj instanceof GeoItem)
			GeoItemTools.showDetails((GeoItem) tableItem.obj);
	}

	protected void onFavoritesChanged() {
		currentItems = createCurrentItems();
		// The adapter gets the new list before notifyDataSetChanged, so the list view redraws from
		// it.
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_news, container, false);

		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(position);
			}
		});

		currentItems = createCurrentItems();
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onFavoritesChanged();
			}
		};
		// Each onCreateView registers a new receiver, matched by the unregister in onDestroyView.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; any failure here is only logged, so tearing down the view goes on.
		try {
			getActivity().unregisterReceiver(broadcastReceiver);
		} catch (Throwable t) {
			Log.e("onDestroyView", "Exception with unregisterReceiver", t);
		}
	}
}
