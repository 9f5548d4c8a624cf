/*
 * Shows one exhibitor as a list: a header row, a full-width separator, a section of location rows
 * for its stands, and a web link section when URL is non-empty. createCurrentItems builds the rows
 * once in onCreateView, where they are bound to a TableAdapter. onItemClicked maps a tapped
 * position back to currentItems and opens the URL in a browser. show pushes a new instance onto
 * the fragment stack.
 */
package com.calterix.android.meplan.exhibitors;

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

/**
 * Detail list for one exhibitor: header, one row per stand (with the stand's context menu), then
 * the web link when URL is set.
 */
@SuppressLint("ValidFragment")
public class ExhibitorDetailsFragment extends FairFragment {

	/**
	 * Null until onCreateView builds the rows; taps arrive only after that, through the listener
	 * set there.
	 */
	private ArrayList<TableItem> currentItems = null;
	private final GeoItem geoItem;
	private ListView listItems;
	private TableAdapter adapter;
	private View rootView;

	public ExhibitorDetailsFragment(final GeoPosItem geoItem) {
		this.geoItem = geoItem;
	}

	@Override
	public String getTitle(final Context context) {
		return geoItem.getProperty("NAME");
	}

	/**
	 * A property whose value is empty counts as absent.
	 */
	protected boolean hasProperty(final String key) {
		// E.g. URL set to "" gives false, so no web section is shown for it.
		return geoItem.hasProperty(key) && geoItem.getProperty(key).length() != 0;
	}

	protected ArrayList<TableItem> createCurrentItems() {
		final ArrayList<TableItem> result = new ArrayList<TableItem>();
		result.add(new TableItem(TableItemKind.ExhibitorHeader, geoItem));
		result.add(TableItemTools.createFullSeparator());

		// Stand names come trimmed with empty pieces dropped; e.g. STAND "A1; B2" gives a section
		// title, the A1 row, a separator, then the B2 row.
		final ArrayList<String> stands = ExhibitorTools.getStandNames(geoItem);
		if (stands.size() != 0) {
			result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("POIDETAILS.ATTHEEXHIBITION")));
			for (int i = 0; i < stands.size(); i++) {
				if (i != 0)
					result.add(TableItemTools.createSeparator());
				result.add(TableItemTools.createLocationLinkItem(LCIDString.getString("POIDETAILS.LOCATION"), stands.get(i)));
			}
		}

		if (hasProperty("URL")) {
			result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("POIDETAILS.MORE")));
			// The row's tag is the key "URL"; onItemClicked reads the address from the item.
			result.add(TableItemTools.createLink(LCIDString.getString("POIDETAILS.WEB"), "URL"));
		}
		return result;
	}

	protected void onItemClicked(final int position) {
		final TableItem tableItem = currentItems.get(position);
		// Only the link row tagged URL reacts; any other row is ignored here.
		if (tableItem.itemKind == TableItemKind.Link && ((String) tableItem.obj).equalsIgnoreCase("URL")) {
			// The address is read from the item at tap time rather than stored in the row.
			final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoItem.getProperty("URL")));
			startActivity(browserIntent);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The inflated layout must contain a ListView with id listItems.
		rootView = inflater.inflate(R.layout.fragment_news, container, false);
		// Turns on the action bar's up affordance for this detail screen.
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				onItemClicked(position);
			}
		});
		// currentItems and the adapter share one list, so a tap position indexes the rows the
		// adapter shows.
		currentItems = createCurrentItems();
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);
		return rootView;
	}

	/**
	 * Each call pushes a new fragment, even for an exhibitor already shown.
	 */
	public static void show(final GeoPosItem exhibitor) {
		FragmentTools.pushChild(new ExhibitorDetailsFragment(exhibitor));
	}
}
