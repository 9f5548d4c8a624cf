/*
 * Shows the events of one conference in a list that a tab bar can group four ways: by
 * sub-conference and session, by first letter of the event name, by day, or by location. The
 * chosen grouping sits in groupKind. onTabSelected and the favorites broadcast both rebuild the
 * rows from the shared events list, which each rebuild sorts in place, and hand them to the same
 * adapter. In session grouping one row stands for a run of events, and the run's events are kept
 * in sessionEventsMap for the details view. In the other groupings every event has its own row.
 * The receiver registered in onCreateView is unregistered in onDestroyView.
 */
package com.calterix.android.meplan.conferences;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.general.ITabBarListener;
import com.calterix.android.meplan.general.TabBarCtrl;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class SessionCollectionFragment extends FairFragment implements ITabBarListener
{
	private View rootView;
    private ArrayList<TableItem> currentItems = null;
    /**
     * The caller's list. Each rebuild reorders it in place, and outside session grouping it also
     * adds DATE_SORT to its items.
     */
    private final ArrayList<GeoItem> events;
	
    private TableAdapter adapter;
    private BroadcastReceiver broadcastReceiver;
    
    private ListView listItems;
    private SessionGroupKind groupKind = SessionGroupKind.Session;
    
    /**
     * Filled only by session grouping and replaced on each such rebuild. It maps the first event
     * of a run to all events of that run.
     */
    private Map< GeoItem, ArrayList<GeoItem> > sessionEventsMap;

    public SessionCollectionFragment(ArrayList<GeoItem> events)
	{
		this.events = events;
	}

	
	@Override
	public String getTitle(Context context)
	{
		// The first event names the conference, so the list must not be empty.
		return events.get(0).getProperty("CONFERENCE");
	}

    private String getSectionName(GeoItem geoItem)
    {
    	// Each section key matches the primary sort key from getComparators, so events of one
    	// section end up next to each other. Event grouping takes the first character of NAME,
    	// which throws on an empty name.
    	return groupKind == SessionGroupKind.Session? geoItem.getProperty("SUBCONFERENCE") : 
    		   groupKind == SessionGroupKind.Event? geoItem.getProperty("NAME").substring(0, 1) : 
    		   groupKind == SessionGroupKind.Day? geoItem.getProperty("DATE") : 
    		   groupKind == SessionGroupKind.Location? geoItem.getProperty("LOCATION") : "";
    }

    public String[] getComparators()
    {
    	// Sort keys passed to GeoItemComparator, primary key first. Day sorts by DATE_SORT while
    	// its sections are labelled by DATE.
    	return groupKind == SessionGroupKind.Session? new String[] {"SUBCONFERENCE", "SESSION"} :
    		   groupKind == SessionGroupKind.Event? new String[] {"NAME", "NAME"} :
    		   groupKind == SessionGroupKind.Day? new String[] {"DATE_SORT", "EVENT_TIME"} :
    		   groupKind == SessionGroupKind.Location? new String[] {"LOCATION", "NAME"} :
    		   new String[] {};
    }
    
    protected ArrayList<TableItem> createCurrentItems()
    {
    	if (groupKind == SessionGroupKind.Session)
    	{
    		return createCurrentItemsForSessionGroupKind();
    	}

    	ArrayList<TableItem> result = new ArrayList<TableItem>();
		
    	// Store a sortable date key (DATE without its first four characters) in each GeoItem
    	for (GeoItem geoItem : events)
    	{
            String date = geoItem.getProperty("DATE").substring(4);
            geoItem.addProperty("DATE_SORT", date);
    	}
		
    	// Sorting first is what lets the loop below start a new section simply when the section
    	// name changes.
    	GeoItemComparator geoItemComparator = new GeoItemComparator(getComparators());
        geoItemComparator.sort(events);

        String lastSectionName = "";
        
        for (GeoItem geoItem : events)
    	{
    		String sectionName = getSectionName(geoItem);
            // Each section name change, ignoring case, adds a header; every further event of that
            // section gets a separator instead. Sections A, A, B give: header A, row, separator,
            // row, header B, row. An empty section name equals the start value, so such events at
            // the top get a separator and no header.
            if (!(lastSectionName.equalsIgnoreCase(sectionName)))
            {
            	result.add(TableItemTools.createListSection(sectionName));
                lastSectionName = sectionName;
            }
            else
            {
            	result.add( TableItemTools.createSeparator());
            }

            TableItem tableItem = new TableItem(TableItemKind.SessionEventItem, geoItem);
            tableItem.add(TableItemProperty.SectionIndicator, sectionName);
            result.add(tableItem);
    	}
    	
    	return result;
    }

    /**
     * Adds one SessionItem row per run of events sharing a SUBCONFERENCE and a SESSION, not one per
     * event. The events of each run are kept in sessionEventsMap under the run's row item for the
     * details view.
     */
    protected ArrayList<TableItem> createCurrentItemsForSessionGroupKind()
    {
    	ArrayList<TableItem> result = new ArrayList<TableItem>();

    	GeoItemComparator geoItemComparator = new GeoItemComparator(getComparators());
        geoItemComparator.sort(events);

    	// Decided once per rebuild from the sorted list. Without headers, a change of
    	// sub-conference shows only as a separator.
    	boolean hasSectionHeaders = checkHasSubconferenceHeaders();
        String lastSubconference = "";
        String lastSession = "";
        GeoItem lastSessionItem = null;
        sessionEventsMap = new HashMap<GeoItem, ArrayList<GeoItem> >();
        ArrayList<GeoItem> evts = new ArrayList<GeoItem>();
        
    	// Sorted events (A,s1) e1, (A,s1) e2, (A,s2) e3, (B,s3) e4 with headers give: header A,
    	// row e1, separator, row e3, header B, row e4. The map then holds e1→[e1,e2], e3→[e3],
    	// e4→[e4].
    	for (GeoItem geoItem : events)
    	{
    		String subconference = geoItem.getProperty("SUBCONFERENCE");
    		String session = geoItem.getProperty("SESSION");
    		
    		// Because lastSubconference starts as an empty string, the first event opens a
    		// sub-conference unless its own SUBCONFERENCE is empty.
    		boolean newSubConf = !lastSubconference.equalsIgnoreCase(subconference);
    		if (newSubConf)
    		{
    			if (hasSectionHeaders)
    			{
    				result.add(TableItemTools.createListSection(subconference));
    			}
    			else
    			{
    				result.add(TableItemTools.createSeparator());
    			}
    			lastSubconference = subconference;
    		}

    		// A new sub-conference always starts a new run, even when the session name is repeated
    		// across sub-conferences.
    		boolean newSession = newSubConf || !lastSession.equalsIgnoreCase(session);
    		if (newSession)
    		{
    			// A list is stored only under a run's row item. Events read before the first row
    			// are not put in the map.
    			if (lastSessionItem != null)
    			{
    				sessionEventsMap.put(lastSessionItem, evts);
    			}
    			
    			// A new sub-conference has already added a header or separator, so a second
    			// separator is added only between runs inside the same sub-conference.
    			if (!newSubConf)
    			{
    				result.add(TableItemTools.createSeparator());
    			}
    			lastSession = session;
    			lastSessionItem = geoItem;
    			evts = new ArrayList<GeoItem>();
    			TableItem tableItem = new TableItem(TableItemKind.SessionItem, geoItem);
    			tableItem.add(TableItemProperty.SectionIndicator, subconference);
                result.add(tableItem);
    		}
    		
    		// collect the events of the current session
    		evts.add(geoItem);
    	}

		// The last run is never reached by the put inside the loop. With no events, an empty list
		// is stored under null.
		sessionEventsMap.put(lastSessionItem, evts); // add last in map
    	
    	return result;
    }

    /**
     * Only session grouping can turn headers off; every other kind returns true.
     */
    private boolean checkHasSubconferenceHeaders()
    {
    	if (groupKind == SessionGroupKind.Session)
    	{
    		// Counts changes of SUBCONFERENCE, ignoring case, along the current order. The count
    		// is above zero as soon as any event has a non-empty value.
    		String lastSubconference = "";
    		int cntSubconf = 0;
    		
    		for (GeoItem geoItem : events)
        	{
    			if (geoItem.hasProperty("SUBCONFERENCE"))
    			{
    				String subconf = geoItem.getProperty("SUBCONFERENCE");
    				if (!lastSubconference.equalsIgnoreCase(subconf))
    				{
    					lastSubconference = subconf;
    					cntSubconf++;
    				}
    			}
        	}

    		// Stays true only if every event has both properties and they match ignoring case. The
    		// first event missing either one ends the loop with false.
    		boolean sessionAndSubconfAlwaysEqual = true;
    		for (GeoItem geoItem : events)
        	{
    			if (geoItem.hasProperty("SUBCONFERENCE") && geoItem.hasProperty("SESSION"))
    			{
    				if (!geoItem.getProperty("SUBCONFERENCE").equalsIgnoreCase(geoItem.getProperty("SESSION")))
    				{
    					sessionAndSubconfAlwaysEqual = false;
    					break;
    				}
    			}
    			else
    			{
    				sessionAndSubconfAlwaysEqual = false;
    				break;
    			}
        	}
    		
			// Headers are shown when some sub-conference name exists and at least one event has a
			// session that differs from its sub-conference or lacks one of the two.
			return ((cntSubconf > 0) && !sessionAndSubconfAlwaysEqual);
    	}

		return true;
    }    
    
	/**
	 * Adds the tabs in the order Session, Event, Day, Location. Each tab is tagged with the
	 * SessionGroupKind that onTabSelected casts back. rootView must already be inflated.
	 */
	public void initTabs()
	{
		TabBarCtrl tabBarCtrl = (TabBarCtrl) rootView.findViewById(R.id.tabBarCtrl);
		tabBarCtrl.setListener(this);
		tabBarCtrl.add(LCIDString.getString("CONFERENCE.SESSION"), SessionGroupKind.Session);
		tabBarCtrl.add(LCIDString.getString("CONFERENCE.EVENT"), SessionGroupKind.Event);
		tabBarCtrl.add(LCIDString.getString("CONFERENCE.DAY"), SessionGroupKind.Day);
		tabBarCtrl.add(LCIDString.getString("CONFERENCE.LOCATION"), SessionGroupKind.Location);
	}

    protected void onItemClicked(int position)
    {
        TableItem tableItem = currentItems.get(position);
        if (tableItem.obj != null && tableItem.obj instanceof GeoItem)
        {
        	GeoPosItem geoItem = (GeoPosItem) tableItem.obj;

        	if (groupKind == SessionGroupKind.Session)
        	{
        		// The row was built from the first event of its run, which is the key used in
        		// sessionEventsMap.
        		SessionDetailsFragment.show(geoItem, sessionEventsMap.get(geoItem));
        	}
        	else
        	{
        		// The other groupings have one row per event, so only that event is shown.
        		SessionEventDetailsFragment.show(geoItem);
        	}
        }
    }

    /**
     * Resorts the events and regenerates the rows for the current grouping. Replacing currentItems
     * keeps tap positions matched to what the adapter shows.
     */
    protected void onFavoritesChanged()
	{
    	currentItems = createCurrentItems();
        adapter.setItems(currentItems);
        adapter.notifyDataSetChanged();
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_session_collection, container, false);
		MainActivity mainActivity = MainActivity.getInstance();
		
		initTabs();

        listItems = (ListView) rootView.findViewById(R.id.listItems);
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                onItemClicked(position);
            }
        });

        currentItems = createCurrentItems();
        adapter = new TableAdapter(mainActivity, currentItems);
        listItems.setAdapter(adapter);

        IntentFilter intentFilter = new IntentFilter();
    	// Every broadcast of this action rebuilds the list for the current grouping while the view
    	// exists.
    	intentFilter.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");
        broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent itent)
            {
            	onFavoritesChanged();
            }
        };

        // A new receiver is registered for each created view, and each one is paired with the
        // unregister call in onDestroyView.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        
		return rootView;
	}

    @Override	
	public void onTabSelected(Object tag)
	{
    	// The grouping must be set before rebuilding, since getComparators, getSectionName and
    	// createCurrentItems all read it.
    	groupKind = (SessionGroupKind) tag;
    	
    	currentItems = createCurrentItems();
        adapter.setItems(currentItems);
        adapter.notifyDataSetChanged();
	}	

	public static void show(ArrayList<GeoItem> sessions)
	{
		FragmentTools.pushChild(new SessionCollectionFragment(sessions));
	}

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Unregistering a receiver that is not registered throws IllegalArgumentException. The
        // exception is only logged, so tearing down the view goes on.
        try
        {
        	getActivity().unregisterReceiver(broadcastReceiver);
        }
        catch (Throwable t)
        {
        	Log.e("onDestroyView", "Exception with unregisterReceiver", t);
        }
    }
}
