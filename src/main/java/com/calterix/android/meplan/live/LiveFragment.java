/*
 * Builds a live start screen with a rotating advertisement banner above a list made of a teaser
 * pager, then either a pager of highlighted events and news or the latest tweet, then a grid of
 * featured exhibitors. createCurrentItems turns the FairData singleton into TableItem rows for a
 * TableAdapter. onCreateView builds the first list, which is rebuilt when the data-loaded
 * broadcast arrives or when the TwitterLoader hands tweets to onTweetsLoaded. The banner advances
 * itself through a Handler that reschedules updateBannerImage, and onDestroyView stops that chain
 * and unregisters the receiver that onCreateView registered.
 */
package com.calterix.android.meplan.live;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.general.ImageLoader;
import com.calterix.android.meplan.general.ViewPagerForLiveHighlighted;
import com.calterix.android.meplan.general.ViewPagerForTeaser;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;
import com.calterix.android.meplan.twitter.ITwitterLoader;
import com.calterix.android.meplan.twitter.TwitterFragment;
import com.calterix.android.meplan.twitter.TwitterLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

/**
 * Lint's ValidFragment check is suppressed because of the extra constructor; the framework
 * recreates fragments through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class LiveFragment extends FairFragment implements ITwitterLoader {
	private ListView listItems;
	private TableAdapter adapter;
	private View rootView;
	private TwitterLoader twitterLoader;
	/**
	 * Static, so a tweet received by one instance is shared by every LiveFragment and survives
	 * view rebuilds; once set, the list shows the tweet instead of the highlighted pager.
	 */
	private static GeoItem twitterItem = null;
	/**
	 * The rows last handed to the adapter; onItemClicked indexes into this list, so it must stay
	 * the same list the adapter shows.
	 */
	private ArrayList<TableItem> currentItems = null;	 
	private BroadcastReceiver broadcastReceiver;
	
	/**
	 * Counts banner rotations and is never reset; it is always used modulo the advertisement
	 * count.
	 */
	private int bannerIndex = 0;
	private boolean detachHandlerNextImage = false;
	private Handler handlerNextImage = null;
	
	public LiveFragment() {
	}
	
	public LiveFragment(String fragmentDisplayName) {
		super(R.id.fragmentLive, fragmentDisplayName);
	}

	public String getTitle(Context context) {
		return FairData.getInstance().appConfig.getProperty("NAME");
	}
	
	/**
	 * True only when the HIGHLIGHTED property exists and equals TRUE, ignoring case.
	 */
	protected boolean isHighlighted(GeoItem item) {
		return item.hasProperty("HIGHLIGHTED") && 
			item.getProperty("HIGHLIGHTED").equalsIgnoreCase("TRUE");
	}
	
	protected boolean hasNews() {
		FairData fairData = FairData.getInstance();
		
		for( GeoItem item : fairData.news ) {
			if( isHighlighted(item) )
				return true;
		}
		
		return false;
	}

	protected boolean hasEvents() {
		FairData fairData = FairData.getInstance();
		
		for( GeoItem item : fairData.events ) {
			if( isHighlighted(item) )
				return true;
		}
		
		return false;		
	}
	
	/**
	 * Gates the featured-exhibitors section in createCurrentItems.
	 */
	protected boolean hasExhibitors() {
		FairData fairData = FairData.getInstance();
		
		for( GeoItem item : fairData.exhibitors ) {
			if( isHighlighted(item) )
				return true;
		}
		
		return false;		
	}	
	
	/**
	 * Keeps highlighted items whose TS_START falls on the current calendar day in the default time
	 * zone, by comparing both dates formatted as yyyyMMdd; a start of 10:30 today and the current
	 * time give the same string, so the item is kept.
	 */
	protected ArrayList<GeoItem> filterHighlightedAndToday( ArrayList<GeoItem> items ) {
		ArrayList<GeoItem> res = new ArrayList<GeoItem>();
		
		for( GeoItem item : items ) {
			if( isHighlighted(item) && item.hasProperty("TS_START") ) {
				// parse
				String startDateString = item.getProperty("TS_START");
				SimpleDateFormat sdfWithTime = new SimpleDateFormat("yyyyMMddHHmm");
				
				try {
					Date startDate = sdfWithTime.parse(startDateString);
					Date today = new Date();
					
					SimpleDateFormat sdfWithoutTime = new SimpleDateFormat("yyyyMMdd");
					String startStr = sdfWithoutTime.format(startDate);
					String todayStr = sdfWithoutTime.format(today);					

					if(startStr.equalsIgnoreCase(todayStr))
						res.add(item);
				} catch (ParseException e) {
					// An unparsable TS_START only skips that item; the remaining items are still
					// checked.
					e.printStackTrace();
				}
			}
		}
		
		return res;
	}
	
	/**
	 * Returns an empty list until FairData is loaded, so the first view can show nothing until the
	 * data-loaded broadcast triggers a rebuild.
	 */
	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		FairData fairData = FairData.getInstance();
		
		if(fairData.isLoaded() ) {			
			// 1. live teaser?
			TableItem tableItem;
			
			if( fairData.teasers.size() > 0 ) {
				tableItem = new TableItem(TableItemKind.LiveTeaserPagerItem, null);
				// Spacing items are interleaved with the pictures, so n teasers with a PICTURE
				// give 2n+1 sub-items; the pager is added even when no teaser has a picture.
				tableItem.subItems.add(TableItemTools.createSingleGridSpacingItem());
				
				for( GeoItem item : fairData.teasers ) {
					if( item.hasProperty("PICTURE")) {
						TableItem subItem = new TableItem(TableItemKind.SingleGridItem, item);
						tableItem.subItems.add(subItem);
						tableItem.subItems.add(TableItemTools.createSingleGridSpacingItem());						
					}
				}
				
				result.add(tableItem);
			}	
			
			// 2. Highlighted events/news or twitter
			if( twitterItem == null ) {
				tableItem = new TableItem(TableItemKind.LiveHighlightedPagerItem, null);
				
				ArrayList<GeoItem> items = new ArrayList<GeoItem>();				
				items.addAll(filterHighlightedAndToday(fairData.events));
				// Events are filtered to highlighted ones starting today, but all news is taken
				// here; the loop below then drops non-highlighted news.
				items.addAll(fairData.news);
				String[] sortFields = new String[1];
				sortFields[0] = "PRIORITY";
				GeoItemComparator geoItemComparator = new GeoItemComparator( sortFields );	
				// Sorting by PRIORITY happens before filtering, so the pager order follows
				// priority across events and news together.
				geoItemComparator.sort(items);				
				
				for( GeoItem item : items ) {
					if( isHighlighted(item) ) {
						TableItem subItem = new TableItem(TableItemKind.LiveHighlightedItem, item);
						tableItem.subItems.add(subItem);
					}
				}
				// With nothing highlighted, no pager row is added at all.
				if( tableItem.subItems.size() > 0 )
					result.add(tableItem);
			} else {
				TableItem twitterTableItem = new TableItem(TableItemKind.LiveTwitterItem, twitterItem);
				result.add(twitterTableItem);
			}
			
			// 3. featured exhibitors
			if(hasExhibitors() ) {
				result.add(TableItemTools.createHeadline(LCIDString.getString("LIVE.FEATURED")));
				
				ArrayList<GeoItem> featured = new ArrayList<GeoItem>();
				for( GeoItem item : fairData.exhibitors ) {
					if( isHighlighted(item) )
						featured.add(item);
				}
				
				// The featured order is randomized on each rebuild, seeded from System.nanoTime().
				long seed = System.nanoTime();
				Collections.shuffle(featured, new Random( seed ));
				Collections.shuffle(featured, new Random( seed ));
				
				tableItem = new TableItem(TableItemKind.GridItem, null);
				tableItem.subItems.add(TableItemTools.createSingleGridSpacingItem());				
				for( GeoItem item : featured ) {
					TableItem subItem = new TableItem(TableItemKind.SingleGridItem, item);
					tableItem.subItems.add(subItem);
					tableItem.subItems.add(TableItemTools.createSingleGridSpacingItem());					
				}		
				result.add(tableItem);
			}
		}
		
		return result;
	}
	
	protected void updateBannerImage() {
		FairData fairData = FairData.getInstance();
		ImageView imageBanner = (ImageView)rootView.findViewById(R.id.imageBanner);
		int countAdv = fairData.advertisements.size();
		
		// A call while a rotation runs (a later data load) drops its pending follow-up, so only
		// one rotation runs at a time.
		if( handlerNextImage != null )
			handlerNextImage.removeCallbacksAndMessages(null);
		if( countAdv > 0 && !detachHandlerNextImage ) {
			// The modulo wraps the index: with 3 advertisements and bannerIndex 4, the
			// advertisement at position 1 is shown.
			GeoItem adv = fairData.advertisements.get(bannerIndex % countAdv);
			ImageLoader imageLoader = new ImageLoader(imageBanner);
			imageLoader.loadImage(adv, "IMAGE", null);
		
			imageBanner.setVisibility(View.VISIBLE);
			
			// A Handler made without a Looper binds to the calling thread's looper; each message
			// advances bannerIndex and calls this method again, which schedules the next message.
			handlerNextImage = new Handler() {
				public void handleMessage(Message msg) {
					bannerIndex++;
					updateBannerImage();
				}
			};
			// The delay before the next advertisement is that advertisement's TIMETOSHOWINMSECS
			// property, in milliseconds.
			handlerNextImage.sendMessageDelayed(new Message(), Integer.parseInt(adv.getProperty("TIMETOSHOWINMSECS")));			
		} else {
			imageBanner.setVisibility(View.GONE);
		}
	}	
	
	/**
	 * Runs on the data-loaded broadcast; the adapter already exists, because the receiver is
	 * registered after the adapter is created in onCreateView.
	 */
	protected void onDataLoaded() {	
		updateBannerImage();
		updateTwitter();
		currentItems = createCurrentItems();		
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}
	
	protected void onURL( String url ) {
		try {
			// A URL without a scheme is treated as http, so a bare host name still opens in a
			// browser.
			if( !url.startsWith("http://") && !url.startsWith("https://") )
				url = "http://" + url;
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));   
			startActivity(intent);
		} catch( Exception e ) {
		}
	}	
	
	protected void onExhibitor( String exhibitor ) {
		try{
			// A malformed UUID throws and is caught below, so the click does nothing; an unknown
			// UID does nothing as well.
			UUID uid = UUID.fromString(exhibitor);
			FairData data = FairData.getInstance();
			GeoItem item = data.geoItemByUID.get(uid);
			if( item != null ) {
				GeoItemTools.showDetails(item);
			}				
		} catch( Exception e ) {
		}
	}
	
	private void updateTwitter() {
		FairData fairData = FairData.getInstance();
		// Each call makes a new loader that reports back through onTweetsLoaded; with no
		// TWITTER-NAME, or an empty one, no tweets are loaded.
		String channel = fairData.appConfig.getProperty("TWITTER-NAME");
		
		// channel configured?
		if( (channel != null) && (channel.length() != 0) ) {
			twitterLoader = new TwitterLoader(getActivity(), channel, null);
			twitterLoader.setShowLoading(false);
			twitterLoader.setDelegate(this);
			twitterLoader.load(getActivity(), false);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_live, container, false);
		// A view made again after onDestroyView rotates the banner again.
		detachHandlerNextImage = false;
		updateBannerImage();
		
		listItems = (ListView)rootView.findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(position);
			}
		});
		
		currentItems = createCurrentItems();			
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);

		ImageView imageBanner = (ImageView)rootView.findViewById(R.id.imageBanner);
		imageBanner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FairData fairData = FairData.getInstance();
				int countAdv = fairData.advertisements.size();
				// The click uses the same bannerIndex modulo the count as the displayed banner, so
				// it acts on the advertisement shown; a URL takes priority over an EXHIBITOR.
				if( countAdv != 0 ) {
					GeoItem adv = fairData.advertisements.get(bannerIndex % countAdv);
					String exhibitor = adv.getProperty("EXHIBITOR");
					String url = adv.getProperty("URL");
					if( (url != null) && (url.length() != 0) )
						onURL(url);
					else if( (exhibitor != null) && (exhibitor.length() != 0) ) {
						onExhibitor(exhibitor);
					}
				}
			}
		});
		
		// new data
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calterix.android.meplan.data.ACTION_DATA_LOADED");
		broadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent itent) {
				onDataLoaded();
			}
		};
		// Registered with the activity here and unregistered in onDestroyView, so each created
		// view has exactly one receiver.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);		
		
		updateTwitter();
		return rootView;
	}
		
	@Override
	public void onTweetsLoaded(TwitterLoader loader, ArrayList<GeoItem> result) {			
		// Only the first tweet is kept; a null or empty result leaves the current list unchanged.
		if( (result != null) && (result.size() != 0) ) {
			twitterItem = result.get(0);
			currentItems = createCurrentItems();
			adapter.setItems(currentItems);
			adapter.notifyDataSetChanged();
		}
	}	
	
	protected void onItemClicked(int position) {
		TableItem tableItem = currentItems.get(position);
		
		// Only the tweet row reacts to a click; it opens the full TwitterFragment.
		if( tableItem.itemKind == TableItemKind.LiveTwitterItem ) {
			FragmentTools.pushChild( new TwitterFragment() );
		}
	}	
	
	public void onPause() {
		super.onPause();
		try {
			// The pagers are paused and resumed through static methods; errors are logged so they
			// do not break the lifecycle call.
			ViewPagerForTeaser.onFragmentPause();
			ViewPagerForLiveHighlighted.onFragmentPause();
		} catch( Throwable th ) 	{
			Log.e("LiveFragment", "onPause", th);
		}
	}
	
	public void onResume() {
		super.onResume();
		try {
			ViewPagerForTeaser.onFragmentResume();
			ViewPagerForLiveHighlighted.onFragmentResume();
		} catch( Throwable th ) 	{
			Log.e("LiveFragment", "onResume", th);
		}
	}	
	
	public void onDestroyView() {
		super.onDestroyView();
		try {
			getActivity().unregisterReceiver(broadcastReceiver);		
		} catch( Throwable th ) {
			Log.e("onDestroyView", "Exception with unregisterReceiver", th);
		}
		// Setting this flag ends the banner rotation until the view is made again: the next
		// pending callback calls updateBannerImage, which then hides the banner and schedules no
		// further message.
		detachHandlerNextImage = true;
	}
}
