/*
 * Lists FairData's guided tours sorted by NAME as POI rows, each followed by a separator row.
 * onCreateView builds the rows once and hands them to a TableAdapter, and nothing here refreshes
 * them afterwards. A tap looks up the row by position in currentItems and opens details for rows
 * that hold a GeoItem.
 */
package com.calterix.android.meplan.guidedtours;

import android.content.Context;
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
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;

/**
 * The fair's guided tours by name; a tap opens the tour's details.
 */
public class GuidedToursFragment extends FairFragment {

	private View rootView;
	private ListView listItems;
	private TableAdapter adapter;
	/**
	 * Null until onCreateView. onItemClicked reads it, and the click listener exists only on the
	 * list built there, so the rows are ready by the first tap.
	 */
	private ArrayList<TableItem> currentItems = null;

	public GuidedToursFragment() {
		// The base class receives the localized title, looked up once at construction.
		super(R.id.fragmentGuidedTours, LCIDString.getString("DRAWER.GUIDEDTOURS"));
	}

	@Override
	public String getTitle(Context context) {
		// Looked up again on every call instead of being stored.
		return LCIDString.getString("DRAWER.GUIDEDTOURS");
	}

	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();

		// Copied so that sorting leaves the order of the shared FairData list untouched.
		ArrayList<GeoItem> tours = new ArrayList<GeoItem>(FairData.getInstance().guidedTours);
		// Orders the tours by their NAME property.
		new GeoItemComparator(new String[] { "NAME" }).sort(tours);

		// Every tour row is followed by a separator, so n tours give 2n rows, and the tour at
		// index i sits at row 2i.
		for (GeoItem geoItem : tours) {
			result.add(new TableItem(TableItemKind.POI, geoItem));
			result.add(TableItemTools.createSeparator());
		}
		return result;
	}

	protected void onItemClicked(int position) {
		TableItem tableItem = currentItems.get(position);
		// Separator rows hold no GeoItem, so a tap on one is ignored.
		if (tableItem.obj instanceof GeoItem)
			GeoItemTools.showDetails((GeoItem) tableItem.obj);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_guidedtours, container, false);

		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(position);
			}
		});

		// Kept in the field so onItemClicked can map tap positions back to these rows.
		currentItems = createCurrentItems();
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);
		return rootView;
	}
}
