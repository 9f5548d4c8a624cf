/*
 * Lists the subconferences of one conference, with one row per distinct SUBCONFERENCE value,
 * sorted by name and followed by a separator. createCurrentItems groups the events in
 * FairData.conferences into those rows, and each row carries its group's event list. onCreateView
 * shows the rows through a TableAdapter. Tapping a group opens a per-day list when its events span
 * more than one conference day, and otherwise a timetable of its events.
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
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.drawer.LeftDrawer;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemComparator;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;
import com.calterix.android.meplan.timetable.EventDayCollectionFragment;
import com.calterix.android.meplan.timetable.TimeTableFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

/**
 * displays the subconferences of a conference
 */
@SuppressLint("ValidFragment")
public class SubConferenceCollectionFragment extends FairFragment {

    private View rootView;
    private ListView listItems;
    private TableAdapter adapter;
    private ArrayList<TableItem> currentItems = null;
    /**
     * Conference to filter by, and also the title returned by getTitle in place of the title
     * passed to the superclass.
     */
    private String conferenceName;

    public SubConferenceCollectionFragment(String title, String currentConference) {
        super(R.id.fragmentSubconferences, title);
        this.conferenceName = currentConference;
    }

    @Override
    public String getTitle(Context context) {
    	return conferenceName;
    }

    protected ArrayList<TableItem> createCurrentItems() {

        // create current items

        ArrayList<TableItem> tempResult = new ArrayList<TableItem>();

        // generate selected items
        FairData fairData = FairData.getInstance();

        // Maps each subconference name to its event list and serves only as a lookup, since row
        // order comes from the sort below. The list stored here is the same object handed to the
        // row, so events added to a group later also appear in that row's obj.
        final TreeMap<String, ArrayList<GeoItem>> foundGroups = new TreeMap<String, ArrayList<GeoItem>>();

        // group items by subconferences
        for (GeoItem geoItem : fairData.conferences) {
            // An event without a CONFERENCE property is taken for any conference; otherwise its
            // CONFERENCE must equal conferenceName, ignoring case. Events with an empty
            // SUBCONFERENCE are skipped and appear in no group.
            if (!geoItem.hasProperty("CONFERENCE") || geoItem.getProperty("CONFERENCE").equalsIgnoreCase(conferenceName))
            {
	        	String group = geoItem.getProperty("SUBCONFERENCE");
	
	            if (group.length() == 0) {
	                // no group
	            } else {
	                if (foundGroups.containsKey(group)) {
	                    foundGroups.get(group).add(geoItem);
	                } else {
	                    ArrayList<GeoItem> items = new ArrayList<GeoItem>();
	                    foundGroups.put(group, items);
	                    items.add(geoItem);
	
	                    TableItem tableItem = new TableItem(TableItemKind.EventGroup, items);
	                    tableItem.add(TableItemProperty.EventGroup_Headline, group);
	                    tempResult.add(tableItem);
	                }
	            }
            }
        }

        // sort
        Collections.sort(tempResult, new TableItemComparator(new TableItemProperty[] { TableItemProperty.EventGroup_Headline }));

        // add separator
        ArrayList<TableItem> result = new ArrayList<TableItem>();

        // A separator follows every group row, including the last one, so group rows sit at even
        // positions and separators at odd ones.
        for (TableItem tableItem : tempResult) {
            result.add(tableItem);
            result.add(TableItemTools.createSeparator());
        }

        return result;
    }

    protected void onItemClicked(int position) {
        final TableItem tableItem = currentItems.get(position);
        // Only rows whose obj is an ArrayList react to a tap; the group rows built in
        // createCurrentItems carry their event list this way.
        if (tableItem.obj != null && tableItem.obj instanceof ArrayList<?>)
        {
        	@SuppressWarnings("unchecked")
			ArrayList<GeoItem> items = (ArrayList<GeoItem>)tableItem.obj;
        	int countOfDays = LeftDrawer.countOfConferenceDays(items);
        	
			// More than one conference day, as counted by LeftDrawer, opens a day-by-day list. One
			// day or none, with at least one event, goes straight to a timetable. An empty group
			// does nothing.
			if (countOfDays > 1) {
        		FragmentTools.pushChild(new EventDayCollectionFragment(LCIDString.getString("DRAWER.CONFERENCES"), "MEPLAN_SESSIONS", (ArrayList<GeoItem>)tableItem.obj));
        	} else if (items.size() > 0) {
        		// TimeTable
        		
        		GeoItem firstItem = items.get(0);
        		String dateStr = "";
        		if (firstItem.hasProperty("TS_START_EVENT_TIME"))
        		{
        			// The value needs at least eight characters, read as year (0-3), month (4-5)
        			// and day (6-7), which are then reordered. Without the property, dateStr stays
        			// empty.
        			dateStr = firstItem.getProperty("TS_START_EVENT_TIME");
        			// DD,MM,YYYY
        			dateStr = dateStr.substring(6,8) + "," + dateStr.substring(4,6) + "," + dateStr.substring(0,4);
        		}
        		
        		FragmentTools.pushChild(new TimeTableFragment(dateStr, items));
        	}
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_conference_collection, container, false);
        MainActivity mainActivity = MainActivity.getInstance();

        listItems = (ListView) rootView.findViewById(R.id.listItems);

        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(position);
            }
        });

        // Rows are rebuilt on each view creation and kept in currentItems, which onItemClicked
        // indexes by position.
        currentItems = createCurrentItems();
        // The adapter takes MainActivity.getInstance() as its context rather than getActivity().
        adapter = new TableAdapter(mainActivity, currentItems);
        listItems.setAdapter(adapter);

        return rootView;
    }
}
