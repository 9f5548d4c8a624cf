/*
 * Builds a read-only detail list for one event. It starts with a header row and a calendar section
 * holding date, time and location. An optional description follows, then a details section whose
 * subtitle, second subtitle, category and speaker rows each appear only when their property is
 * non-empty. A separator goes only between detail rows that actually follow one another. The rows
 * are built once in onCreateView, and taps on them do nothing.
 */
package com.calterix.android.meplan.events;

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
import java.util.StringTokenizer;

@SuppressLint("ValidFragment")
public class EventDetailsFragment extends FairFragment {

	private ArrayList<TableItem> currentItems = null;
	private final GeoItem geoItem;
	private ListView listItems;
	private TableAdapter adapter;
	private View rootView;

	public EventDetailsFragment(final GeoPosItem geoItem) {
		this.geoItem = geoItem;
	}

	@Override
	public String getTitle(final Context context) {
		return LCIDString.getString("EVENT.TITLE");
	}

	protected TableItem createEventHeaderItem() {
		return new TableItem(TableItemKind.EventHeader, geoItem);
	}

	protected boolean hasProperty(final String key) {
		// A property counts as present only when its value has at least one character.
		return geoItem.getProperty(key).length() != 0;
	}

	protected ArrayList<TableItem> createCurrentItems() {
		final ArrayList<TableItem> result = new ArrayList<TableItem>();
		result.add(createEventHeaderItem());
		result.add(TableItemTools.createFullSeparator());

		result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("EVENTDETAILS.CALENDAR")));
		result.add(TableItemTools.createCalendarItem(geoItem, geoItem.getProperty("DATE"), geoItem.getProperty("TIME"),
				geoItem.getProperty("LOCATION")));

		if (hasProperty("DETAILS")) {
			result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("EVENTDETAILS.DESCRIPTION")));
			result.add(TableItemTools.createDescriptionItem(geoItem.getProperty("DETAILS"), true));
		}

		// This header is always added, even when none of the four detail fields exist.
		result.add(TableItemTools.createListSectionNoColor(LCIDString.getString("EVENTDETAILS.DETAILS")));
		if (hasProperty("SUBTITLE")) {
			result.add(TableItemTools.createDetailsItem(LCIDString.getString("EVENTDETAILS.SUBTITLE"),
					geoItem.getProperty("SUBTITLE"), false));
			// Each block adds a separator only if a later block will add a row, so there is never
			// a trailing separator. With only SUBTITLE and SPEAKER, the rows are subtitle,
			// separator, speaker.
			if (hasProperty("SUBTITLE2") || hasProperty("CATEGORY") || hasProperty("SPEAKER"))
				result.add(TableItemTools.createSeparator());
		}

		if (hasProperty("SUBTITLE2")) {
			result.add(TableItemTools.createDetailsItem(LCIDString.getString("EVENTDETAILS.SUBTITLE2"),
					geoItem.getProperty("SUBTITLE2"), false));
			if (hasProperty("CATEGORY") || hasProperty("SPEAKER"))
				result.add(TableItemTools.createSeparator());
		}

		if (hasProperty("CATEGORY")) {
			// This label is a fixed literal rather than a localized lookup.
			result.add(TableItemTools.createDetailsItem("Kategorie", geoItem.getProperty("CATEGORY"), false));
			if (hasProperty("SPEAKER"))
				result.add(TableItemTools.createSeparator());
		}

		if (hasProperty("SPEAKER")) {
			final String speakerProp = geoItem.getProperty("SPEAKER");
			// Several speakers are joined with "+". For "A+B" the rows are speaker A, separator,
			// speaker B. StringTokenizer skips empty tokens, so "A++B" still gives two rows and
			// "+" gives none. Speakers form the last block, which is why returning early is
			// enough.
			if (speakerProp.contains("+")) {

				final StringTokenizer tokenizer = new StringTokenizer(speakerProp, "+");
				while (tokenizer.hasMoreTokens()) {
					final String str = tokenizer.nextToken();
					result.add(TableItemTools.createDetailsItem(LCIDString.getString("EVENTDETAILS.SPEAKER"), str, false));
					if (tokenizer.hasMoreTokens())
						result.add(TableItemTools.createSeparator());
				}
				return result;
			}

			result.add(TableItemTools.createDetailsItem(LCIDString.getString("EVENTDETAILS.SPEAKER"), geoItem.getProperty("SPEAKER"),
					false));
		}

		return result;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_event, container, false);
		// Enables the up arrow in the action bar for this screen.
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			}
		});
		currentItems = createCurrentItems();
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);
		return rootView;
	}

	public static void show(final GeoPosItem event) {
		FragmentTools.pushChild(new EventDetailsFragment(event));
	}

}
