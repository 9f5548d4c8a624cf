/*
 * Lists one row per conference name found in the fair's conference items, with a separator after
 * every row. Each row carries the list of items that share that name. onCreateView builds these
 * rows once and hands them to a TableAdapter. A tap looks the row up by position in the same list
 * and pushes one child fragment, chosen in this order: a sub-conference list, then a per-day list,
 * then a single timetable.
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

@SuppressLint("ValidFragment")
public class ConferenceCollectionFragment extends FairFragment
{
	private View rootView;
	private TableAdapter adapter;
	/**
	 * Rows shown by the list, in display order. onItemClicked indexes it by the tapped position,
	 * so it must be the same list that was given to the adapter.
	 */
	private ArrayList<TableItem> currentItems = null;
	private ListView listItems;
	
	public ConferenceCollectionFragment(String menueTitle)
	{
		super(R.id.fragmentConferences, menueTitle);
	}

	@Override
	public String getTitle(Context context) 
	{
		return LCIDString.getString("DRAWER.CONFERENCES");
	}

	/**
	 * Builds the rows as group rows sorted by headline, each followed by a separator. For groups
	 * named B and A the result is A, separator, B, separator.
	 */
	protected ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<TableItem> tempResult = new ArrayList<TableItem>();
		FairData fairData = FairData.getInstance();

		// Group the conference items by their conference name
		TreeMap<String, ArrayList<GeoItem> > foundGroups = new TreeMap<String, ArrayList<GeoItem> >();
		for (GeoItem geoItem : fairData.conferences)
		{
			String s = geoItem.getProperty("CONFERENCE");
            // Items with an empty CONFERENCE value are skipped and end up in no group.
            if (s.length() != 0)
            {
				// The TreeMap only finds an existing group; row order comes from the sort below.
				// Names are matched exactly, so names that differ only in case form separate
				// groups.
				if (foundGroups.containsKey(s))
				{
					foundGroups.get(s).add(geoItem);
				}
				else
				{
					// The first item of a name opens its group. The new list is stored in the map,
					// so later items of that name are appended to it, and it becomes the row's
					// object that onItemClicked reads back as a list.
					ArrayList<GeoItem> geoItems = new ArrayList<GeoItem>();
					foundGroups.put(s, geoItems);
					geoItems.add(geoItem);
                    TableItem tableItem = new TableItem(TableItemKind.EventGroup, geoItems);
                    tableItem.add(TableItemProperty.EventGroup_Headline, s);
                    tableItem.add(TableItemProperty.Section_Headline, geoItem.getProperty("CONFERENCE") );
                    tempResult.add(tableItem);
				}
			}
		}
		// Both headline properties hold the same name, so sorting by EventGroup_Headline orders
		// the rows by conference name.
		Collections.sort(tempResult, new TableItemComparator(new TableItemProperty[] {TableItemProperty.EventGroup_Headline}));

        ArrayList<TableItem> result = new ArrayList<TableItem>();
		for (TableItem groupItem : tempResult)
		{
            result.add(groupItem);
            result.add(TableItemTools.createSeparator());
        }

		return result;
	}

    /**
     * Only rows whose object is a list react; any other row does nothing.
     */
    protected void onItemClicked(int position)
    {
        TableItem tableItem = currentItems.get(position);
        if (tableItem.obj != null)
        {
            if (tableItem.obj instanceof ArrayList<?>)
            {
                ArrayList<GeoItem> geoItems = (ArrayList<GeoItem>) tableItem.obj;
                if (LeftDrawer.countOfSubConferences(geoItems) > 1)
                {
                	// More than one sub-conference wins over several days. The conference name
                	// from Section_Headline is passed on, not the item list.
                	FragmentTools.pushChild(new SubConferenceCollectionFragment(LCIDString.getString("DRAWER.CONFERENCES"), tableItem.getString(TableItemProperty.Section_Headline)));
                }
                else
                if (LeftDrawer.countOfConferenceDays(geoItems) > 1)
                {
                    FragmentTools.pushChild(new EventDayCollectionFragment(LCIDString.getString("DRAWER.CONFERENCES"), "MEPLAN_SESSIONS", geoItems));
                }
                else
                if (geoItems.size() > 0)
                {
                    GeoItem firstItem = geoItems.get(0);

                    String dateStr = "";
                    if (firstItem.hasProperty("TS_START_EVENT_TIME"))
                    {
                        dateStr = firstItem.getProperty("TS_START_EVENT_TIME");
                        // Reads the first eight characters as four year digits, two month digits
                        // and two day digits, and reorders them to day,month,year joined by
                        // commas: YYYYMMDD becomes DD,MM,YYYY. A value shorter than eight
                        // characters throws StringIndexOutOfBoundsException, and without the
                        // property the string stays empty.
                        dateStr = dateStr.substring(6, 8) + "," + dateStr.substring(4, 6) + "," + dateStr.substring(0, 4);
                    }
                	// Reached for a group with one sub-conference and one day. The timetable gets
                	// the date string and all of the group's items, and an empty group pushes
                	// nothing.
                	FragmentTools.pushChild(new TimeTableFragment(dateStr, geoItems));
                }
            }
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_conference_collection, container, false);
		MainActivity mainActivity = MainActivity.getInstance();

        listItems = (ListView) rootView.findViewById(R.id.listItems);
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                onItemClicked(position);
            }
        });

        // Rows are rebuilt from the fair data each time the view is created.
        currentItems = createCurrentItems();
        adapter = new TableAdapter(mainActivity, currentItems);
        listItems.setAdapter(adapter);


		return rootView;
	}

}
