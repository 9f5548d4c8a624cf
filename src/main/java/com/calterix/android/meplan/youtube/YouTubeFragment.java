/*
 * Shows the videos of the configured YouTube channel and opens a tapped video. onCreateView gives
 * the list an adapter over an empty item list and starts a load. onRefresh reads the channel name
 * from the app configuration and starts a YouTubeLoader with this fragment as delegate.
 * onMoviesLoaded then rebuilds the rows from the returned GeoItems and refreshes the adapter, and
 * a tap sends the video ID to any app that handles the vnd.youtube scheme.
 */
package com.calterix.android.meplan.youtube;

import android.content.ActivityNotFoundException;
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
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;

public class YouTubeFragment extends FairFragment implements IYouTubeLoader
{
	private View rootView;
	private ListView listItems;
	private TableAdapter adapter;
	private ArrayList<TableItem> currentItems = null;
	/**
	 * Starts empty, so rows built before a load finishes produce an empty list.
	 */
	private ArrayList<GeoItem> source = new ArrayList<GeoItem>();
	private boolean firstTimeInit = true;
	private YouTubeLoader youTubeLoader;
	
	public YouTubeFragment()
	{
		super (R.id.fragmentYouTube, "YouTube");
	}

	@Override
	public String getTitle(Context context)
	{
		return LCIDString.getString("DRAWER.YOUTUBE");
	}
	
	// creates the current table items
	protected ArrayList<TableItem> createCurrentItems()
	{
		// Each video is followed by a separator, so n videos give 2n rows, with the videos at the
		// even positions.
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		
		for (GeoItem item : source)
		{
			// create table item
			TableItem tableItem = new TableItem (TableItemKind.YouTubeItem, item);
			result.add(tableItem);
				
			// add separation item
			result.add(TableItemTools.createSeparator());
		}
		return result;
	}
	
	protected void onRefresh ()
	{
		// get the name of the channel from configuration
		FairData fairData = FairData.getInstance();
		// The channel is read from the configuration when each load starts, not stored in the
		// fragment.
		String channel = fairData.appConfig.getProperty("YOUTUBE-CHANNEL");
		
		// load movies
		youTubeLoader = new YouTubeLoader (getActivity(), channel);
		// The delegate must be set before load so that the result reaches onMoviesLoaded.
		youTubeLoader.setDelegate(this);
		youTubeLoader.load(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_youtube, container, false);
		MainActivity mainActivity = MainActivity.getInstance();
		
		// movie items list
		listItems = (ListView)rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				onItemClicked (position);
		    }
		});
		
		// create list model (empty up to now)
		currentItems = createCurrentItems();
		
		// create adapter
		adapter = new TableAdapter (mainActivity, currentItems);
		listItems.setAdapter(adapter);
		
		// initial load
		onRefresh();
		firstTimeInit = false;
		
		return rootView;
	}
	
	protected void onItemClicked (int position)
	{
		// get table item by position
		TableItem tableItem = currentItems.get(position);
		
		// check if an object is available
		if (tableItem.obj != null && tableItem.obj instanceof GeoItem)
		{
			// get geoitem
			GeoItem geoItem = (GeoItem)tableItem.obj;
			
			String id = geoItem.getProperty("ID");
			
			// create intent for youtube
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("vnd.youtube://" + id));
			// With no installed app for the vnd.youtube scheme, the tap does nothing.
			try
			{
				startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
			}
		}
	}
	
	@Override
	public void onMoviesLoaded(YouTubeLoader loader, ArrayList<GeoItem> result)
	{
		// Both null and an empty result keep the rows already shown. This differs from the Twitter
		// fragment, where an empty result clears the list.
		if (result != null && result.size() != 0)
		{
			// remember source
			source = result;
			
			// create current items
			currentItems = createCurrentItems();
			adapter.setItems(currentItems);
			adapter.notifyDataSetChanged();
		}
	}
}
