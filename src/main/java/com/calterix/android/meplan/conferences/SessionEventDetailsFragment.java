/*
 * Shows the details of one session event as a scrolling table. onCreateView inflates the layout,
 * builds the row list once through createCurrentItems and hands it to a TableAdapter, and row taps
 * come back by position into that same list. The rows start with a header and a calendar entry.
 * Description, speaker and details sections follow, each added only when the matching property of
 * the event is non-empty. The event is fixed by the constructor and read by every row builder.
 */
package com.calterix.android.meplan.conferences;

import android.annotation.SuppressLint;
import android.content.Context;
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
import java.util.regex.Pattern;

@SuppressLint("ValidFragment")
public class SessionEventDetailsFragment extends FairFragment {

	private View rootView;
	private ListView listItems;
	private TableAdapter adapter;
	private ArrayList<TableItem> currentItems = null;
	private final GeoItem geoItem;

	public SessionEventDetailsFragment(GeoPosItem geoItem) {
		this.geoItem = geoItem;
	}

	@Override
	public String getTitle(Context context) {
		return LCIDString.getString("CONFERENCE.EVENTDETAILS");
	}

	/**
	 * Treats a key as present only when its value has non-zero length, so a property with an empty
	 * value gets no section.
	 */
	protected boolean hasProperty(String key) {
		return (geoItem.getProperty(key).length() != 0);
	}

	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		result.add(createSessionEventHeaderItem());
		result.add(TableItemTools.createFullSeparator());
		
		result.add(TableItemTools.createListSectionNoColor(LCIDString
				.getString("EVENTDETAILS.CALENDAR")));
		result.add(TableItemTools.createCalendarItem(geoItem,
				geoItem.getProperty("DATE"), geoItem.getProperty("EVENT_TIME"),
				geoItem.getProperty("LOCATION")));
		
		if (hasProperty("DETAILS")) {
			result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("EVENTDETAILS.DESCRIPTION")));
			result.add(
					TableItemTools.createDescriptionItem(geoItem.getProperty("DETAILS"), true));
		}
		
		if (hasProperty("SPEAKER"))
		{
			result.add(TableItemTools.createListSectionNoColor(LCIDString
					.getString("EVENTDETAILS.SPEAKER")));
			
			final String speakerProp = geoItem.getProperty("SPEAKER");
			if (speakerProp.contains("+")) {
				// several speakers separated by '+'
				final String[] arr = speakerProp.split(Pattern.quote("+"));
				int cnt = 0;
				for(String str : arr)
				{
					++cnt;
					result.add(TableItemTools.createDetailsItem(
							LCIDString.getString("EVENTDETAILS.SPEAKER"),
							str, false));
					// For "A+B+C" this gives rows A, separator, B, separator, C: the count check
					// keeps a separator off the last speaker.
					if (cnt < arr.length)
						result.add(TableItemTools.createSeparator());
				}
			}
			else
			{
				result.add(TableItemTools.createDetailsItem(
						LCIDString.getString("EVENTDETAILS.SPEAKER"),
						geoItem.getProperty("SPEAKER"), false));
			}
		}
		
		// One Details heading covers both subtitles, so it is added when either one is present.
		if (hasProperty("SUBTITLE") || hasProperty("SUBTITLE2")) {
			result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("EVENTDETAILS.DETAILS")));
		}
		
		if (hasProperty("SUBTITLE")) {
			result.add(TableItemTools.createDetailsItem(
					LCIDString.getString("CONFERENCE.EVENTDETAILS.SUBTITLE"), geoItem
							.getProperty("SUBTITLE"), false));
			// The separator between the subtitles is added only when both exist, so a lone
			// subtitle never gets a separator after it.
			if (hasProperty("SUBTITLE2")) {
				result.add(TableItemTools.createSeparator());
			}
		}

		if (hasProperty("SUBTITLE2")) {
			result.add(TableItemTools.createDetailsItem(
					LCIDString.getString("CONFERENCE.EVENTDETAILS.SUBTITLE2"), geoItem
							.getProperty("SUBTITLE2"), false));
		}

		return result;
	}

	protected TableItem createSessionEventHeaderItem() {
		return new TableItem(TableItemKind.SessionEventHeader, geoItem);
	}

	/**
	 * Positions index currentItems, the same list the adapter displays, so a tapped position maps
	 * straight to its row.
	 */
	protected void onItemClicked(int position) {
		final TableItem tableItem = currentItems.get(position);
		if (tableItem.itemKind == TableItemKind.Link) {
			// links have no action here
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_session, container, false);

		this.getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onItemClicked(position);
			}
		});

		// The rows are kept in currentItems before the adapter gets them, because onItemClicked
		// reads them back by position.
		currentItems = createCurrentItems();
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);

		return rootView;
	}
	
	/**
	 * Builds the fragment for the given event and pushes it as a child through FragmentTools.
	 */
	public static void show(GeoPosItem poi)
	{
		FragmentTools.pushChild(new SessionEventDetailsFragment(poi));
	}
}
