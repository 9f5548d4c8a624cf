/*
 * Shows one session: a header row for the session's item, then its events sorted by date, time and
 * name and split into sections by DATE. SessionCollectionFragment opens it through show with the
 * first event of a run and that run's event list. The rows are built in onCreateView and handed to
 * a TableAdapter. Tapping a row whose object is a GeoItem opens that event's details.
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
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class SessionDetailsFragment extends FairFragment
{
	private View rootView;
    private ArrayList<TableItem> currentItems = null;
    private final GeoItem geoItem;
    /**
     * Kept by reference and sorted in place when the rows are built, so the caller's list changes
     * order too.
     */
    private ArrayList<GeoItem> events;

	private TableAdapter adapter;

    private ListView listItems;
	
    public SessionDetailsFragment(GeoPosItem geoItem, ArrayList<GeoItem> events)
	{
		this.geoItem = geoItem;
		this.events = events;
	}

	@Override
	public String getTitle(Context context)
	{
		return LCIDString.getString("CONFERENCE.SESSIONDETAILS");
	}

    /**
     * Treats a property whose value is empty as missing, and looks only at the session item, not
     * its events.
     */
    protected boolean hasProperty(String propertyName)
    {
        String propertyValue = geoItem.getProperty(propertyName);
        return (propertyValue.length() != 0);
    }

    protected ArrayList<TableItem> createCurrentItems()
    {
    	ArrayList<TableItem> result = new ArrayList<TableItem>();

    	// The header is always the first row, so event rows start at position 1 or later.
    	result.add(createSessionHeaderItem());
    	
    	GeoItemComparator geoItemComparator = new GeoItemComparator(new String[] {"DATE", "EVENT_TIME", "NAME"});
        geoItemComparator.sort(events);
        String lastSectionName = "";
    	
        for (GeoItem geoItem : events)
    	{
    		String s = geoItem.getProperty("DATE");
            // A new DATE, ignoring case, adds a section header; a repeated one adds a separator.
            // Dates D1, D1, D2 give: header D1, row, separator, row, header D2, row.
            if (!(lastSectionName.equalsIgnoreCase(s)))
            {
            	result.add(TableItemTools.createListSection(s));
                lastSectionName = s;
            }
            else
            {
            	result.add( TableItemTools.createSeparator());
            }

            TableItem tableItem = new TableItem(TableItemKind.SessionEventItem, geoItem);
            tableItem.add(TableItemProperty.SectionIndicator, s);
            result.add(tableItem);
    	}
    	
    	return result;
    }

    protected TableItem createSessionHeaderItem()
    {
        return new TableItem(TableItemKind.SessionHeader, geoItem);
    }

    protected void onItemClicked(int position)
    {
        TableItem tableItem = currentItems.get(position);
        // Rows without a GeoItem do nothing. A GeoItem found here must also be a GeoPosItem for
        // the cast to succeed.
        if (tableItem.obj instanceof GeoItem)
        {
        	GeoPosItem geoItem = (GeoPosItem) tableItem.obj;

		    SessionEventDetailsFragment.show(geoItem);
        }
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_session, container, false);
		
		// Enable the up navigation button in the action bar 
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		
        listItems = (ListView) rootView.findViewById(R.id.listItems);
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                onItemClicked(position);
            }
        });

        // currentItems is the same list the adapter shows, so the tapped position maps directly to
        // its row.
        currentItems = createCurrentItems();
        adapter = new TableAdapter(getActivity(), currentItems);
        listItems.setAdapter(adapter);

		return rootView;
	}

	/**
	 * events is stored as given and sorted when the view is built.
	 */
	public static void show(GeoPosItem poi, ArrayList<GeoItem> events)
	{
		FragmentTools.pushChild(new SessionDetailsFragment(poi, events));
	}
}
