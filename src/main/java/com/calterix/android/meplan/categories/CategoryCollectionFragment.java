/*
 * Builds one level of a category tree as a list. The root level lists the categories of the chosen
 * source that no category of that source links to; a deeper level lists the categories and
 * exhibitors whose uids appear in the current category's LINK. onCreateView builds the rows with
 * createCurrentItems and binds them to a TableAdapter, and a receiver registered there rebuilds
 * them whenever favourites change or data loads until onDestroyView unregisters it. Taps go
 * through onItemClicked, which pushes a new fragment for a category via show or opens an
 * exhibitor's details.
 */
package com.calterix.android.meplan.categories;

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
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.BroadcastEvents;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

/**
 * A level of a category index. A category's LINK (a semicolon-separated list of uids) names what
 * it holds: its sub-categories and its exhibitors. The top level holds the categories that no
 * other category links to. A tap on a category opens its level, a tap on an exhibitor its details.
 */
@SuppressLint("ValidFragment")
public class CategoryCollectionFragment extends FairFragment
{
	private final String title;
	private final CategorySource source;
	/**
	 * Null selects the root level; show sets it before pushing the fragment, so it is in place
	 * when the view is created.
	 */
	private GeoItem category;

	private TableAdapter adapter;
	private ArrayList<TableItem> currentItems = new ArrayList<TableItem>();
	private BroadcastReceiver broadcastReceiver;

	public CategoryCollectionFragment(String title, CategorySource source)
	{
		super(R.id.fragmentCategories, source.name());
		this.title = title;
		this.source = source;
	}

	public static void show(GeoPosItem category, CategorySource source)
	{
		// The title is the category's NAME, and the pushed fragment keeps the parent's source, so
		// a whole path through the tree stays within one index.
		CategoryCollectionFragment fragment = new CategoryCollectionFragment(category.getProperty("NAME"), source);
		fragment.category = category;
		FragmentTools.pushChild(fragment);
	}

	/**
	 * Shows the top level of the index.
	 */
	public void setRootCategories()
	{
		// Takes effect the next time rows are built, in onCreateView or on a broadcast; rows
		// already shown stay until then.
		category = null;
	}

	@Override
	public String getTitle(Context context)
	{
		return title;
	}

	private static ArrayList<GeoItem> getCategories(CategorySource source)
	{
		FairData fairData = FairData.getInstance();
		// Any source other than Categories1 reads categories2; the enum has just those two values.
		return source == CategorySource.Categories1 ? fairData.categories1 : fairData.categories2;
	}

	private static ArrayList<UUID> getLinks(GeoItem item)
	{
		ArrayList<UUID> result = new ArrayList<UUID>();
		String link = item.getProperty("LINK");
		if (link == null)
			return result;
		// Pieces that do not parse as a UUID are skipped; e.g. LINK "u1; x ;u2" gives u1 and u2
		// when both are UUID texts, since " x " trims to "x" and fails to parse.
		for (String ref : link.split(";"))
		{
			try {
				result.add(UUID.fromString(ref.trim()));
			} catch (IllegalArgumentException e) {
				// not a uid
			}
		}
		return result;
	}

	protected ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<GeoItem> categories = getCategories(source);
		ArrayList<GeoItem> subCategories = new ArrayList<GeoItem>();
		ArrayList<GeoItem> exhibitors = new ArrayList<GeoItem>();
		if (category == null)
		{
			// A category is a root when no category of the same source names its uid; links from
			// exhibitors or from the other index do not count.
			HashSet<UUID> linked = new HashSet<UUID>();
			for (GeoItem item : categories)
				linked.addAll(getLinks(item));
			for (GeoItem item : categories)
			{
				if (!linked.contains(item.getUid()))
					subCategories.add(item);
			}
		}
		else
		{
			// The set drops repeated uids; rows are then ordered by the comparators below, not by
			// their order in LINK.
			HashSet<UUID> links = new HashSet<UUID>(getLinks(category));
			for (GeoItem item : categories)
			{
				if (links.contains(item.getUid()))
					subCategories.add(item);
			}
			// Exhibitors are matched only below the root; the root level shows categories alone.
			for (GeoItem item : FairData.getInstance().exhibitors)
			{
				if (links.contains(item.getUid()))
					exhibitors.add(item);
			}
		}
		// Categories sort by NAME and exhibitors by SORTNAME then NAME, and all categories come
		// before any exhibitor.
		new GeoItemComparator(new String[] { "NAME" }).sort(subCategories);
		new GeoItemComparator(new String[] { "SORTNAME", "NAME" }).sort(exhibitors);

		ArrayList<TableItem> result = new ArrayList<TableItem>();
		for (GeoItem item : subCategories)
		{
			// A separator goes before every row but the first, so n entries give 2n−1 rows; e.g.
			// two categories and one exhibitor give five rows.
			if (result.size() > 0)
				result.add(TableItemTools.createSeparator());
			result.add(new TableItem(TableItemKind.Category, item));
		}
		for (GeoItem item : exhibitors)
		{
			if (result.size() > 0)
				result.add(TableItemTools.createSeparator());
			result.add(new TableItem(TableItemKind.Exhibitor, item));
		}
		return result;
	}

	protected void onItemClicked(int position)
	{
		// The position counts separator rows too, since currentItems holds them; a separator
		// matches neither kind and its tap does nothing.
		TableItem tableItem = currentItems.get(position);
		if (tableItem.itemKind == TableItemKind.Category)
			show((GeoPosItem) tableItem.obj, source);
		else if (tableItem.itemKind == TableItemKind.Exhibitor)
			GeoItemTools.showDetails((GeoItem) tableItem.obj);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

		ListView listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				onItemClicked(position);
			}
		});

		// currentItems and the adapter must hold the same list, because onItemClicked indexes
		// currentItems by the adapter's position.
		currentItems = createCurrentItems();
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);

		// the favourite stars follow every change
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// The whole list is rebuilt, and currentItems is replaced before the adapter gets
				// it so the two stay in step.
				currentItems = createCurrentItems();
				adapter.setItems(currentItems);
				adapter.notifyDataSetChanged();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastEvents.ACTION_FAVORITES_CHANGED);
		filter.addAction(BroadcastEvents.ACTION_DATA_LOADED);
		// Registered on the activity, so it must be unregistered in onDestroyView; each
		// onCreateView registers a fresh receiver.
		getActivity().registerReceiver(broadcastReceiver, filter);
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		try {
			// An unregister failure, such as for a receiver that is not registered, is logged
			// rather than thrown.
			getActivity().unregisterReceiver(broadcastReceiver);
		} catch (Throwable th) {
			Log.e("CategoryCollectionFragment", "unregisterReceiver", th);
		}
	}
}
