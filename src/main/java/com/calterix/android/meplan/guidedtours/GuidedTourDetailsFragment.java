package com.calterix.android.meplan.guidedtours;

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
 * Details of one guided tour, in the rows of the news details: image, headline, teaser,
 * description and a "more" link; each only when its property is non-empty.
 */
@SuppressLint("ValidFragment")
public class GuidedTourDetailsFragment extends FairFragment {

	private View rootView;
	private ListView listItems;
	private TableAdapter adapter;
	private final GeoItem geoItem;
	private ArrayList<TableItem> currentItems = null;

	public GuidedTourDetailsFragment(GeoPosItem geoItem) {
		this.geoItem = geoItem;
	}

	@Override
	public String getTitle(Context context) {
		return LCIDString.getString("DRAWER.GUIDEDTOURS");
	}

	protected boolean hasProperty(String key) {
		return geoItem.hasProperty(key) && geoItem.getProperty(key).length() != 0;
	}

	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();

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
			result.add(TableItemTools.createLink(LCIDString.getString("NEWSDETAILS.MORE"), R.drawable.icon_overflow, "URL"));
			result.add(TableItemTools.createSeparator());
		}
		return result;
	}

	protected void onItemClicked(int position) {
		TableItem tableItem = currentItems.get(position);
		if (tableItem.itemKind == TableItemKind.Link && ((String) tableItem.obj).equalsIgnoreCase("URL")) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoItem.getProperty("URL")));
			startActivity(browserIntent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);
		return rootView;
	}

	public static void show(GeoPosItem tour) {
		FragmentTools.pushChild(new GuidedTourDetailsFragment(tour));
	}
}
