/*
 * Shows one POI's details as a list: a header and a separator, then rows for the picture gallery,
 * location, description and web link. Each of these blocks is added only when its property is
 * non-empty. show pushes the fragment as a child screen through FragmentTools. A tap on the link
 * row opens the POI's URL with an ACTION_VIEW intent.
 */
package com.calterix.android.meplan.pois;

import android.annotation.SuppressLint;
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
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class POIDetailsFragment extends FairFragment {
    private View rootView;
	private ListView listItems;
	private TableAdapter adapter;
	private final GeoItem geoItem;
	private ArrayList<TableItem> currentItems = null;

	public POIDetailsFragment(GeoPosItem geoItem) {
		this.geoItem = geoItem;
	}

	protected TableItem createHeaderItem() {
		return new TableItem(TableItemKind.POIHeader, geoItem);
	}

	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();

		result.add(createHeaderItem());
		result.add(TableItemTools.createFullSeparator());

		// The branding line follows the gallery and is only added together with it.
		if (hasProperty("THUMBS")) {
			result.add(TableItemTools.createPictureGalery(geoItem.getProperty("THUMBS"), false));
			result.add(new TableItem(TableItemKind.BrandingLine, null));			
		}
			
		if (hasProperty("LOCATION")) {
			result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("POIDETAILS.ATTHEEXHIBITION")));
			result.add(TableItemTools.createDetailsItem(
					LCIDString.getString("POIDETAILS.LOCATION"),
					geoItem.getProperty("LOCATION"), true));
		}

		if (hasProperty("DESCRIPTION")) {
			result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("POIDETAILS.DESCRIPTION")));
			result.add(TableItemTools.createDescriptionItem(
					geoItem.getProperty("DESCRIPTION"), true));
		}
		
		if (hasProperty("URL")) {
			result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("POIDETAILS.MORE")));
			// The link row stores the property key "URL", not the address; onItemClicked matches
			// that key and reads the address from geoItem.
			result.add(TableItemTools.createLink(LCIDString.getString("POIDETAILS.WEB"), "URL"));
		}
		
		return result;
	}

	@Override
	public String getTitle(Context context) {
		String title = "";

		// Without NAME the title stays empty.
		if (geoItem.hasProperty("NAME")) {
			title = geoItem.getProperty("NAME");
		}
		return title;
	}

	/**
	 * Treats an empty value as absent, so a key set to "" adds no row.
	 */
	protected boolean hasProperty(String property) {
		return geoItem.getProperty(property).length() != 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the fragment_news layout; only its R.id.listItems view is read here.
		rootView = inflater.inflate(R.layout.fragment_news, container, false);

		// Turns on the action bar's up arrow for this details screen.
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onItemClicked(position);
			}
		});

		currentItems = createCurrentItems();

		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);

		return rootView;
	}

	public static void show(GeoPosItem poi) {
		FragmentTools.pushChild(new POIDetailsFragment(poi));
	}

	protected void onItemClicked(int position) {
		TableItem tableItem = currentItems.get(position);

		// The kind is checked before the cast, so obj is read as a String only on Link rows; taps
		// on all other rows do nothing.
		if ((tableItem.itemKind == TableItemKind.Link)
				&& (((String) tableItem.obj).equalsIgnoreCase("URL"))) {
			String url = geoItem.getProperty("URL");

			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			// ACTION_VIEW hands the parsed URL to whatever app handles it, usually a browser.
			startActivity(browserIntent);
		}
	}
}
