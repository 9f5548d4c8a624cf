/*
 * Shows the days on which a set of events take place and opens a day's events on tap. onCreateView
 * takes the kind from the first event and then calls createCurrentItems. That method sorts the
 * events by their start stamp, groups them by calendar day into dates and eventsPerDate, and
 * builds one EventGroup row per day, ordered by day. The day rows follow a leading "now" row, with
 * a separator after every row. Clicks map back to rows through currentItems. The now row looks up
 * today's group in the same dates and eventsPerDate, so it works only after createCurrentItems has
 * run.
 */
package com.calterix.android.meplan.timetable;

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
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.conferences.SessionCollectionFragment;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemComparator;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressLint( "ValidFragment" )
public class EventDayCollectionFragment extends FairFragment
{
	private TableAdapter adapter;
	private ListView listItems;
	private View rootView;
		
	/**
	 * Selects the timestamp property; onCreateView replaces it with the first event's KIND when
	 * present.
	 */
	private String kind;
		
	private ArrayList<GeoItem> events;
	/**
	 * Holds the parsed stamp of the first event of each day; the same Date objects are the keys of
	 * eventsPerDate.
	 */
	private ArrayList<Date> dates;	
	private Map<Date, ArrayList<GeoItem>> eventsPerDate;
	
	/**
	 * The same list the adapter shows, so a list position indexes it directly, separators
	 * included.
	 */
	private ArrayList<TableItem> currentItems = null;
		
	
	public EventDayCollectionFragment( String fragmentDisplayName, String kind, ArrayList<GeoItem> events )
	{				
		super( R.id.fragmentEventDay, fragmentDisplayName );
						
		this.kind = kind;
		
		this.events = events;
	}	
			
	private String getKeyName()
	{
		return ( ( this.kind != null && this.kind.equalsIgnoreCase( "MEPLAN_SESSIONS" ) ) ? "TS_START_EVENT_TIME" : "TS_START" );
	}
	
	protected ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<TableItem> result = new ArrayList<TableItem>();		
		
		// Grouping below only compares each event with the day of the previous group, so events of
		// one day join one group only if this sort puts them next to each other.
		GeoItemComparator geoItemComperator = new GeoItemComparator( new String[] { getKeyName() } );
		geoItemComperator.sort( this.events );		
		
		dates = new ArrayList<Date>();
		eventsPerDate = new HashMap<Date, ArrayList<GeoItem>>();							
		
		Date dateTmp = null;	
						
		SimpleDateFormat dayFormat = new SimpleDateFormat( "yyyyMMdd", Locale.GERMAN );	
		SimpleDateFormat dateFormat;
		Locale currentLocale = super.getResources().getConfiguration().locale;
				
		for( GeoItem item : events )
		{
			String dateStr = item.getProperty( getKeyName() );
			
			// The stamp's length picks the pattern: 12 characters have no seconds, and 13 have a
			// one-digit hour plus seconds. Any other length is read as a full 14-character stamp
			// with seconds.
			if( dateStr.length() == 12 )
			{
				dateFormat = new SimpleDateFormat( "yyyyMMddHHmm", currentLocale );
			}
			else if( dateStr.length() == 13 )
			{
				dateFormat = new SimpleDateFormat( "yyyyMMddHmmss", currentLocale );
			}
			else
			{
				dateFormat = new SimpleDateFormat( "yyyyMMddHHmmss", currentLocale );
			}
			
			try
			{
				Date date = dateFormat.parse( dateStr );
				
				if( dateTmp != null )
				{
					String dayString = dayFormat.format( date );
					String dayStringFromTmp = dayFormat.format( dateTmp );
					
					// Both days are formatted as yyyyMMdd, so two stamps match when they fall on
					// the same calendar day, whatever their times.
					if( dayString.equals( dayStringFromTmp ) == true )
					{
						// same day
						ArrayList<GeoItem> currentEvents = this.eventsPerDate.get( dateTmp );
						
						currentEvents.add( item );
						continue;
					}
				}
				
				// A new day starts here; this event's Date becomes the group's key and the new
				// comparison day.
				dates.add( date );
				dateTmp = date;
				
				ArrayList<GeoItem> items = new ArrayList<GeoItem>();
				
				items.add( item );
			
				this.eventsPerDate.put( date, items );
			}
			catch( ParseException e )
			{
				// An unparsable stamp is only logged, so its event appears in no group.
				e.printStackTrace();
			}
						
		}
		
		
		ArrayList<TableItem> resultTmp = new ArrayList<TableItem>();				
		
		for( Date date : this.dates )
		{
			ArrayList<GeoItem> items = this.eventsPerDate.get( date );
		
			// The day's events are kept as the row's object for the click handler.
			TableItem tableItem = new TableItem( TableItemKind.EventGroup, items );
			
			String dateStr = null;
			
			if( items.size() > 0 )
			{
				GeoItem firstItem = items.get( 0 );
				
				// A non-empty DATE property on the day's first event replaces the generated
				// headline.
				if( firstItem.hasProperty( "DATE" ) )
				{
					dateStr = firstItem.getProperty( "DATE" );
				}
			}				
					
			if( dateStr == null || dateStr.length() == 0 )
			{
				SimpleDateFormat fmt = new SimpleDateFormat( "EEE, dd.MM.yyyy", currentLocale );
			
				dateStr = fmt.format( date );
			}
			
		
			tableItem.add( TableItemProperty.EventGroup_Headline, dateStr);
			
			SimpleDateFormat fmt = new SimpleDateFormat( "yyyyMMdd", currentLocale );
			
			String sortStr = fmt.format( date );
						
			tableItem.add( TableItemProperty.Sort, sortStr );				
																			
			resultTmp.add( tableItem );
		}
		
		// sort dates
		Collections.sort( resultTmp, new TableItemComparator( new TableItemProperty[] { TableItemProperty.Sort } ) );				
		
		// add "now" entry
		
		TableItem tableItem = new TableItem( TableItemKind.EventGroup, null );
		// The now row has no object and is the only row with the branding flag, which
		// onItemClicked uses to recognise it.
		tableItem.add( TableItemProperty.EventGroup_Headline, LCIDString.getString( "TIMETABLE.NOW" ) );
		tableItem.add( TableItemProperty.EventGroup_Headline_BrandingColor, true );
		
		result.add( tableItem );
		
		// A separator follows every row, so day rows and separators alternate in currentItems.
		result.add( TableItemTools.createSeparator() );
		
		for( TableItem item : resultTmp )
		{
			result.add( item );
			result.add( TableItemTools.createSeparator() );
		}
		
		return result;
	}		
	
	protected void onItemClicked( int position )
	{			
		final TableItem tableItem = this.currentItems.get( position );
		
		if( tableItem.getBoolean( TableItemProperty.EventGroup_Headline_BrandingColor, false ) == true )
		{
			nowAction();
		}
		else
		{
			// Separators carry no object and no flag, so clicks on them do nothing.
			if( TimeTableTools.isTimeTableEnabled() && tableItem.obj != null )
			{				
				// The cast matches the event list stored as the day row's object in
				// createCurrentItems.
				FragmentTools.pushChild( new TimeTableFragment( tableItem.getString( TableItemProperty.EventGroup_Headline ), (ArrayList<GeoItem>)tableItem.obj ));
			}
			else if( tableItem.obj != null )
			{
				// Without the timetable view, a day of conference sessions opens as the session list.
				SessionCollectionFragment.show( (ArrayList<GeoItem>)tableItem.obj );
			}
		}
	}		

	private void nowAction()
	{
		ArrayList<GeoItem> itemsOfToday = new ArrayList<GeoItem>();
		
		Date now = new Date();				
		
		// Today and each day's first stamp go through the same pattern, and the first equal string
		// selects that day's events.
		SimpleDateFormat fmt = new SimpleDateFormat( "yyyyMMDD", MainActivity.getInstance().getResources().getConfiguration().locale );
		String todayStr = fmt.format( now );
		
		for( Date d : this.dates )						
		{
			if( fmt.format( d ).equalsIgnoreCase( todayStr ) == true )
			{
				itemsOfToday = eventsPerDate.get( d );
				break;
			}
		}
		
		// If no day matches, the list stays empty and the no-result screen opens; a matching day
		// opens its events under today's date.
		if( itemsOfToday.size() > 0 )
		{					
			fmt = new SimpleDateFormat( "EEE, dd.MM.yyyy", MainActivity.getInstance().getResources().getConfiguration().locale );
			FragmentTools.pushChild( new TimeTableFragment( fmt.format( now ), itemsOfToday) );
		}
		else
		{
			FragmentTools.pushChild( new NoResultFragment() );
		}
	}			
	
	
		
	@Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {									
		rootView = inflater.inflate( R.layout.fragment_event_day, container, false );
		
		MainActivity mainActivity = MainActivity.getInstance();
						
		this.listItems = (ListView)rootView.findViewById( R.id.listItems );
        this.listItems.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				onItemClicked( position );
			}
		} );
       
                        
        // The kind must be set before createCurrentItems, because getKeyName reads it to choose
        // the stamp property.
        if( this.events.size() > 0)
        {
        	GeoItem firstItem = this.events.get( 0 );
        	
        	if( firstItem.hasProperty( "KIND" ) )
        	{
        		this.kind = firstItem.getProperty( "KIND" );
        	}
        }
        
        // Builds the rows and fills dates and eventsPerDate, which later clicks on the now row
        // read.
        currentItems = createCurrentItems();
        
    	adapter = new TableAdapter( mainActivity, currentItems );    
                	    	
        this.listItems.setAdapter( adapter );
                                      
        return rootView;
    }
	
	
	@Override
	public String getTitle( Context context )
	{		
		String title = "";
		
		// The first event supplies the title: SUBCONFERENCE is preferred over CONFERENCE, else the
		// localized events title is used. With no events the title is empty.
		if( events.size() > 0  )
		{
			GeoItem firstEvent = events.get( 0 );
			
			if( firstEvent.hasProperty( "SUBCONFERENCE" ) )
			{
				title = firstEvent.getProperty( "SUBCONFERENCE" );
			}
			else if( firstEvent.hasProperty( "CONFERENCE" ) )
			{
				title = firstEvent.getProperty( "CONFERENCE" );
			}
			else
			{
				title = LCIDString.getString( "EVENTS.TITLE" );
			}
		}
		return title;
	}	
}
