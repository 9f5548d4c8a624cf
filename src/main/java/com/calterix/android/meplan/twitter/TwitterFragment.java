/*
 * Shows a list of tweets for the configured Twitter account or hash tag and opens a tapped tweet.
 * onCreateView reads the account name and hash tag from the app configuration, builds the tab bar,
 * gives the list an adapter over an empty item list and starts the first load. Each load creates a
 * TwitterLoader with this fragment as delegate, and onTweetsLoaded rebuilds the rows and refreshes
 * the adapter. Choosing a tab starts a new load, and tapping a tweet opens it in the Twitter app
 * if it is installed, or else in the browser.
 */
package com.calterix.android.meplan.twitter;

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
import com.calterix.android.meplan.general.ITabBarListener;
import com.calterix.android.meplan.general.TabBarCtrl;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;

public class TwitterFragment extends FairFragment implements ITwitterLoader, ITabBarListener
{
	private View rootView;
	private ListView listItems;
	private TableAdapter adapter;
	/**
	 * Rows in display order. onItemClicked indexes this list with the list view position, so it
	 * must be the same list the adapter shows.
	 */
	private ArrayList<TableItem> currentItems = null;
	/**
	 * Starts empty, so rows built before the first load produce an empty list.
	 */
	private ArrayList<GeoItem> source = new ArrayList<GeoItem>();
	private boolean firstTimeInit = true;
	private TabBarCtrl tabBarCtrl;
	private TwitterLoader twitterLoader;
	private String twitterName;
	private String twitterHashTag;
	
	
	public TwitterFragment()
	{
		super (R.id.fragmentTwitter, "Twitter");
	}

	@Override
	public String getTitle(Context context)
	{
		return LCIDString.getString("DRAWER.TWITTER");
	}
	
	// creates the current table items
	protected ArrayList<TableItem> createCurrentItems()
	{
		// Each tweet is followed by a separator, so n tweets give 2n rows: with 3 tweets the
		// tweets sit at rows 0, 2 and 4.
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		
		for (GeoItem item : source)
		{
			// create table item
			TableItem tableItem = new TableItem (TableItemKind.TwitterItem, item);
			result.add(tableItem);
				
			// add separation item
			result.add(TableItemTools.createSeparator());
		}
		return result;
	}
	
	protected void onRefresh (boolean hashTags)
	{
  	    // Each refresh creates a new loader, and the delegate is set before load so that the
  	    // result comes back to onTweetsLoaded. hashTags is true only when the hash tag tab was
  	    // chosen.
  	    twitterLoader = new TwitterLoader (getActivity(), twitterName, twitterHashTag);
		twitterLoader.setDelegate(this);
		twitterLoader.load(getActivity(), hashTags);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_twitter, container, false);
		MainActivity mainActivity = MainActivity.getInstance();
		
		// Twitter name & hash tag
		twitterName = FairData.getInstance().appConfig.getProperty("TWITTER-NAME");
		twitterHashTag = FairData.getInstance().appConfig.getProperty("TWITTER-HASHTAG");

		// init tab bar
		initTabs();
		
		// twitter items list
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
		onRefresh(false);
		firstTimeInit = false;
		
		return rootView;
	}
	
	public void initTabs()
	{
		tabBarCtrl = (TabBarCtrl)rootView.findViewById(R.id.tabBarCtrl);
		tabBarCtrl.setListener(this);
		// The account tab is added every time. The hash tag tab is added only when a non-empty tag
		// is configured, so the value 1 that onTabSelected tests for can only come from that tab.
		tabBarCtrl.add ("@" + twitterName, 0);
		if (twitterHashTag != null && twitterHashTag.length() > 0)
		{
			tabBarCtrl.add ("#" + twitterHashTag, 1);
		}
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
			
			// open in app (or browser after failing)
			String name = geoItem.getProperty("SCREEN_NAME");
			String id = geoItem.getProperty("ID");
			
			Intent intent;
			try
			{
				// try to open in app (where installed)
				MainActivity.getInstance().getPackageManager().getPackageInfo("com.twitter.android", 0);
				
				// get twitter uri
		        String url = "twitter://status?id=" + id;

		        // intent for twitter
		        intent = new Intent("android.intent.action.VIEW", Uri.parse(url)); 
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			catch (Exception e)
			{
				// on any exception use the browser
				String url = "http://www.twitter.com/" + name + "/status/" + id;
				intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			}
			
			startActivity(intent);
		}
	}
	
	@Override
	public void onTweetsLoaded(TwitterLoader loader, ArrayList<GeoItem> result)
	{
		// A null result keeps the current rows. An empty list replaces them and clears the view.
		if (result != null)
		{
			// remember source
			source = result;
			
			// create current items
			currentItems = createCurrentItems();
			adapter.setItems(currentItems);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onTabSelected(Object obj)
	{
		// The tab object is expected to be the Integer given to tabBarCtrl.add; a different type
		// would throw ClassCastException here.
		Integer i = (Integer)obj;
		onRefresh (i == 1);
	}
}
