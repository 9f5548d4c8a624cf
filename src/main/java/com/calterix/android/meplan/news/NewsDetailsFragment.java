/*
 * Shows one news item as a list of rows: image gallery, headline, teaser, description and a "more"
 * link. Each row appears only when the item holds a non-empty value for it. Tapping the link opens
 * the item's URL through ACTION_VIEW. show() pushes a new instance. onCreateView builds the rows
 * once and shares the list between the adapter and the click lookup.
 */
package com.calterix.android.meplan.news;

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
public class NewsDetailsFragment extends FairFragment {
	private TableAdapter adapter;
	private ListView listItems;
	private ArrayList<TableItem> currentItems = null;

	/**
	 * The news item whose properties fill the rows, set once by the constructor.
	 */
	private final GeoItem geoItem;

	/**
	 * For re-creation by the framework, which keeps no item: the screen is then empty.
	 */
	public NewsDetailsFragment() {
		this(new GeoPosItem());
	}

	public NewsDetailsFragment(GeoPosItem li) {
		geoItem = li;
	}

	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();
	
		// The order of these checks fixes the order of rows on screen, with the picture on top.
		if (hasProperty("IMAGE")) {
			result.add(TableItemTools.createPictureGalery(geoItem.getProperty("IMAGE"), true));
		}
		
		if (hasProperty("NAME")) {
			result.add(TableItemTools.createNewsHeadlineItem(geoItem.getProperty("NAME")));
		}
		
		if (hasProperty("TEASER")) {
			result.add(TableItemTools.createNewsTeaserItem(geoItem.getProperty("TEASER")));
		}
		
		if (hasProperty("DESCRIPTION")) {
			result.add(TableItemTools.createDescriptionItem(geoItem.getProperty("DESCRIPTION"), true));
		}
		
		if (hasProperty("URL")) {
			result.add(TableItemTools.createSeparator());
			// The link row carries the key "URL" as its object; onItemClicked compares against it
			// to know which link was tapped. Separators frame the row above and below.
			result.add(TableItemTools.createLink(LCIDString.getString("NEWSDETAILS.MORE"), R.drawable.icon_overflow, "URL"));
			result.add(TableItemTools.createSeparator());
		}
		return result;
	}

	@Override
	public String getTitle(Context context) {
		return LCIDString.getString("NEWS.TITLE");
	}

	/**
	 * Treats a missing or empty value as absent.
	 */
	protected boolean hasProperty(String key) {
		return geoItem.hasProperty(key) && geoItem.getProperty(key).length() != 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_news, container, false);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		
		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(position);
			}
		});

		currentItems = createCurrentItems();
		adapter = new TableAdapter(getActivity() , currentItems);
		listItems.setAdapter(adapter);

		return rootView;
	}

	public static void show(GeoPosItem news) {
		// Entry point for opening a news item: wraps it in a new fragment and pushes it as a child
		// screen.
		FragmentTools.pushChild(new NewsDetailsFragment(news));
	}

	private View rootView;

	protected void onItemClicked(int position) {
		// Only rows of kind Link react to a tap, and this list holds at most one.
		TableItem tableItem = currentItems.get(position);
		if (tableItem.itemKind == TableItemKind.Link) {
			if (((String) tableItem.obj).equalsIgnoreCase("URL")) {
				// The address is read from the item at tap time rather than from the row, which
				// stores only the key.
				String url = geoItem.getProperty("URL");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
			}
		}
	}
}
