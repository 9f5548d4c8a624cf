/*
 * Shows a scrollable timetable for one set of dated items, with one row per location, a
 * quarter-hour time axis across the top and location names down the side. onCreateView pads short
 * timestamps, finds the earliest start and latest end and stores that range in TimeTableTools.
 * Then initRows groups the items into TimeTableRow views, and initScroll lays them out, builds
 * both headers and ties header scrolling to the content. When the date text from getTitle()
 * matches today, a background thread posts updateTimeLine to the main thread each minute to draw
 * and move a vertical now-line. The now-line view, its thread and the stop flag are static, so all
 * instances share them.
 */
package com.calterix.android.meplan.timetable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.map.MapTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class TimeTableFragment extends FairFragment {

	private String title;
	
	// Views 
	private View rootView;
	private HorizontalScrollView scrollColumnHeader;
	private ScrollView scrollRowHeader;
	private HorizontalScrollView scrollContent;
	private ScrollView scrollContentVertical;
	private LinearLayout scrollContentLinearLayout;
	private RelativeLayout scrollColumnHeaderLinearLayout;
	private LinearLayout scrollRowHeaderLinearLayout;
	private LinearLayout scrollContentRootLinearLayout;
	
	// Business Values
	// Empty unless given, as after the system re-creates the fragment.
	private ArrayList<GeoItem> geoItems = new ArrayList<GeoItem>();
	/**
	 * Filled by initRows: rowNames and rowItems hold the location name and first item of each run
	 * of items sharing a location, one entry per TimeTableRow in rows, in the same order.
	 */
	private ArrayList<TimeTableRow> rows;
	private ArrayList<String> rowNames;
	private ArrayList<GeoItem> rowItems;
	
	// TimeLine 
	private Context context;
	/**
	 * Static, so one line is shared by every instance; updateTimeLine creates it once and later
	 * only moves it, and onStop and onDestroy detach it and reset it to null so the next update
	 * adds a fresh one to the current layout.
	 */
	private static View timeLineView;
	private boolean scrollToTimeLine = false;
	/**
	 * Checked by the running thread only between its one-minute sleeps, so a stop takes effect up
	 * to a minute late.
	 */
	private static boolean timeLineThreadStopFlag = false;
	private static Thread timeLineThread;
	
	/**
	 * Each constructor reads the application context from MainActivity.getInstance(), so the
	 * activity instance must exist before the fragment is built.
	 */
	public TimeTableFragment() {
		super(R.id.fragmentTimeTable, "Time Table");
		title = "Time Table";
		context = MainActivity.getInstance().getApplicationContext();
	}

	public TimeTableFragment(String fragmentDisplayName) {
		super(R.id.fragmentTimeTable, fragmentDisplayName);
		title = fragmentDisplayName;
		context = MainActivity.getInstance().getApplicationContext();
	}
	
	public TimeTableFragment(String fragmentDisplayName, ArrayList<GeoItem> geoItems) {
		super(R.id.fragmentTimeTable, fragmentDisplayName);
		title = fragmentDisplayName;
		this.geoItems = geoItems;
		context = MainActivity.getInstance().getApplicationContext();
	}

	@Override
	public String getTitle(Context context) {
		// Falls back to the localized exhibitors title only when no title was set.
		return (this.title != null) ? this.title : LCIDString.getString("EXHIBITORS.TITLE"); //$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        
		// Views 
		rootView = inflater.inflate(R.layout.fragment_timetable, container, false);
        scrollColumnHeader = (HorizontalScrollView) rootView.findViewById(R.id.scrollColumnHeader);
        scrollRowHeader = (ScrollView) rootView.findViewById(R.id.scrollRowHeader);
        scrollContent = (HorizontalScrollView) rootView.findViewById(R.id.scrollContentHorizontal);
        scrollContentVertical = (ScrollView) rootView.findViewById(R.id.scrollContentVertical);
        scrollContentLinearLayout = (LinearLayout) rootView.findViewById(R.id.scrollContentLinearLayout);
        scrollColumnHeaderLinearLayout = (RelativeLayout) rootView.findViewById(R.id.scrollColumnHeaderLinearLayout);
        scrollRowHeaderLinearLayout = (LinearLayout) rootView.findViewById(R.id.scrollRowHeaderLinearLayout);
        scrollContentRootLinearLayout = (LinearLayout) rootView.findViewById(R.id.scrollContentRootLinearLayout);
        
        // Determine Time Range
        int fromMin = 480;
        int toMin = 1080;
        // With no items the default range of 480 to 1080 minutes is used, which is 08:00 to
        // 18:00.
        if (geoItems.size() > 0) {
            
        	// start datetime
        	GeoItem firstItem = geoItems.get(0);
        	// The key pair is chosen from the first item only and then applied to every item, so
        	// all items are expected to be of the same kind.
        	String keyStart = TimeTableTools.keyStart(firstItem);
        	String keyEnd = TimeTableTools.keyEnd(firstItem);
        	
        	// 13-character timestamps: pad the one-digit hour with a "0" after the date part
        	for (GeoItem item : geoItems) {
        		
        		String tsStart = item.getProperty(keyStart);
        		// A 13-character value gets a "0" inserted after its first 8 characters and is
        		// written back into the item, so the sorts below see the new value.
        		if (tsStart.length() == 13) {
        			tsStart = tsStart.substring(0,8) + "0" + tsStart.substring(8);
        			item.addProperty(keyStart, tsStart);
        		}
        		String tsEnd = item.getProperty(keyEnd);
        		if (tsEnd.length() == 13) {
        			tsEnd = tsEnd.substring(0,8) + "0" + tsEnd.substring(8);
        			item.addProperty(keyEnd, tsEnd);
        		}
        	}
        	
        	////////////////////
        	// fromMin
        	GeoItemComparator geoItemComparator = new GeoItemComparator(new String[] {keyStart});
        	geoItemComparator.sort(geoItems);
        	// The item at index 0 after sorting by the start key gives the range start.
        	GeoItem fromItem = geoItems.get(0);
        	String tsStart = fromItem.getProperty(keyStart);
        	// Positions 8–9 hold the hour and 10–11 the minutes, so a value with "0930" there
        	// gives 9 * 60 + 30 = 570; a shorter or non-numeric value throws here.
        	int fromHh = Integer.parseInt(tsStart.substring(8, 10));
        	int fromMM = Integer.parseInt(tsStart.substring(10, 12));
        	fromMin = fromHh * 60 + fromMM;
        	
        	////////////////////
        	// toMin
        	geoItemComparator = new GeoItemComparator(new String[] {keyEnd});
        	geoItemComparator.sort(geoItems);
        	// The last item after sorting by the end key gives the range end.
        	GeoItem toItem = geoItems.get(geoItems.size() - 1);
        	String tsEnd = toItem.getProperty(keyEnd);
        	int toHh = Integer.parseInt(tsEnd.substring(8, 10));
        	int toMM = Integer.parseInt(tsEnd.substring(10, 12));
        	toMin = toHh * 60 + toMM;
        }
		// The range is stored statically, and initRows and initScroll run after this because the
		// header widths, label positions and time-line x all read fromMin and the row width
		// derived here.
		TimeTableTools.setTimeRangeFrom(fromMin, toMin);
        
        initRows();
        initScroll();
        
        // The timeline only applies when the title equals today's date; the flag makes the first
        // update scroll it into view.
        if (isToday()) {
        	startTimeLineThread();
        	scrollToTimeLine = true;
        }
        
        return rootView;
    }
	
	/**
	 * Sorts by LOCATION_SORTNO then TS_START, then walks the items and starts a new group each
	 * time LOCATION_SCROLL differs, ignoring case, from the previous item's. For locations A, A, B
	 * the result is two rows, with rowNames [A, B] and rowItems holding the first A item and the B
	 * item. A location that reappears after another one gets a second row.
	 */
	private void initRows() {
		
		rows = new ArrayList<TimeTableRow>();
		
		// (i) presort according location
		String[] keys = new String[] {"LOCATION_SORTNO", "TS_START"};
	    GeoItemComparator geoItemComparator = new GeoItemComparator(keys);
	    geoItemComparator.sort(geoItems);
		
	    // (ii) group into TimeTableRows
	    rowNames = new ArrayList<String>();
	    rowItems = new ArrayList<GeoItem>();
	    // Starts as null, so the first item always opens a group, while the still empty list
	    // creates no row.
	    String locationTmp = null;
	    ArrayList<GeoItem> eventsForLocation = new ArrayList<GeoItem>();
		for (GeoItem item : geoItems) { 
			
			String loc = item.getProperty("LOCATION_SCROLL");
			if (!loc.equalsIgnoreCase(locationTmp)) {

				// Store Location Names for Header
				rowNames.add(loc);
				rowItems.add(item);
				locationTmp = loc;
				
				// Create ListTimeTableRow
				if (eventsForLocation.size() > 0) {
					TimeTableRow row = new TimeTableRow(context);
					row.initWithGeoItems(eventsForLocation);
		    		rows.add(row);
				}
				// re-init for new location
				eventsForLocation = new ArrayList<GeoItem>();
			}
			eventsForLocation.add(item);
		}
		
		// if last row not yet created
		if (eventsForLocation.size() > 0) {
			TimeTableRow row = new TimeTableRow(context);
			row.initWithGeoItems(eventsForLocation);
    		rows.add(row);
		}
	}
	
	/**
	 * Estimates the visible content height as the display height minus a 25dp status bar, the
	 * system navigation bar height if that resource exists, the column header and 50 more pixels.
	 * At density 2 on a 1920px-high display with a 96px nav bar: 1920 - 50 - 96 - 65 - 50 = 1659.
	 */
	private int contentMinHeight() {
		
		// (0) screensize
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
		
		// (i) statusbar height
		Resources r = context.getResources();
	    int px = (int) Math.ceil(25 * r.getDisplayMetrics().density); // 25dp = statusbar height
	    
	    // (ii) navbar height
	    int navbarHeight = 0;
	    r = context.getResources();
	    int resourceId = r.getIdentifier("navigation_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        navbarHeight =  r.getDimensionPixelSize(resourceId);
	    }
	    
	    // (iii) header height
	    int headerHeight = TimeTableTools.columnHeaderHeight();
	    
	    // calcualte minheight 
	    int minHeight = size.y - px  - navbarHeight - headerHeight - 50;
		return minHeight;
	}
	
	/**
	 * Sizes the scroll contents from the range set in TimeTableTools, adds the rows, builds both
	 * headers, then links header scrolling to the content so the three panes stay aligned.
	 */
	private void initScroll() {
        
        
		// 1 - Header und Content Bereich werden breiter als der Bildschirm eingestellt
		//     Grund: kann daher gescrollt werden und ein Totale Breite ist erforderlich!
		// Spalten Header wird breiter gestaltet
		scrollContentLinearLayout.setMinimumWidth(TimeTableTools.rowScrollContentWidthExclHeader());
		scrollColumnHeaderLinearLayout.setMinimumWidth(TimeTableTools.rowScrollContentWidthInclHeader());
		
		// Makes the content area at least about one screen high even when there are few rows.
		scrollContentLinearLayout.setMinimumHeight(contentMinHeight());

		// 2 - Table Rows einbinden
		for (TimeTableRow row : rows) {
			scrollContentLinearLayout.addView(row);
		}
		
		// Create Header
		createColumnHeaderView();
		createRowHeaderView();
		
		// Set up scroll synchronization
		scrollContent.getViewTreeObserver().addOnScrollChangedListener(
	            new ViewTreeObserver.OnScrollChangedListener() {
	                @Override
	                public void onScrollChanged() {
	                        scrollColumnHeader.setScrollX(scrollContent.getScrollX());
	                }
	        });
		
		// Copies the content's vertical offset to the location header, posted through the
		// activity's UI thread.
		scrollContentVertical.getViewTreeObserver().addOnScrollChangedListener(
	            new ViewTreeObserver.OnScrollChangedListener() {
	                @Override
	                public void onScrollChanged() {
	                	MainActivity.getInstance().runOnUiThread(new Runnable() {
	                        public void run() {
	                        	scrollRowHeader.setScrollY(scrollContentVertical.getScrollY());
	                        }
	                    });
	                }
	        });
		
     	// disable both scrollviews
		scrollRowHeader.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps the headers from being scrolled by hand; they move
                // only through the listeners above.
                return true;
            }
        });
		
		scrollColumnHeader.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
	}
	
	
	/**
	 * Places one label per quarter hour, counting time in 15-minute slots. With fromMin 474 and
	 * toMin 1095, fromMin_ is 31 and rest is 9, so i runs from 32 (08:00) to 73 (18:15).
	 */
	private void createColumnHeaderView() {
		
		// calculate number of 15min views
	    int timeInterval = 15; // min
		int fromMin_ = TimeTableTools.fromMin() / timeInterval;
		int toMin_ = TimeTableTools.toMin() / timeInterval;
		int rest = TimeTableTools.fromMin() % timeInterval;
		for (int i = fromMin_+1; i < toMin_+1; i++) { 
			
			// create label
			int hh = i / (60/timeInterval);
			String hhStr = "" + hh;
			if (hhStr.length() < 2) {
				hhStr = "0"+hhStr;
			}
			String txt = "";
			// Four slots make an hour, so i / 4 gives the hour and i modulo 4 picks the minute
			// suffix.
			if (i%4 == 0) {
				txt = hhStr + ":00";
			}
			else if (i%4 == 1) {
				txt = hhStr + ":15";
			}
			else if (i%4 == 2) {
				txt = hhStr + ":30";
			}
			else if (i%4 == 3) {
				txt = hhStr + ":45";
			}
			// create textview with label
			TextView tv = new TextView(context);
			tv.setText(txt);
			tv.setTextColor(Color.rgb(146, 146, 146));
			
			// adjust give offset in px 
			int offset = (int)(tv.getPaint().measureText(txt) / 2f);
			
			// create layout
			int left = (i - fromMin_) * timeInterval;
			left -= rest;
			left *= TimeTableTools.xPerMin();
			left -= offset;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, TimeTableTools.columnHeaderHeight());
	    	params.leftMargin = left;
	    	params.topMargin = 15;
	    	scrollColumnHeaderLinearLayout.addView(tv, params);
	    	scrollColumnHeader.setHorizontalScrollBarEnabled(false);
		}
		
		// draw bottom border line
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		// The 1px line sits on the header's last pixel row.
		params.topMargin = TimeTableTools.columnHeaderHeight() - 1;
		View border = new View(context);
		border.setBackgroundColor(Color.RED);
		scrollColumnHeaderLinearLayout.addView(border, params);
	}
	
	/**
	 * Builds one clickable location label per entry in rowNames, separated by 1px dividers, in the
	 * same order as the rows.
	 */
	private void createRowHeaderView() {
		
		int rowH = TimeTableTools.rowHeight();
		int i = 0;
		
		// draw top border line
		View v = new View(context);
		v.setBackgroundColor(Color.parseColor("#c8c7cc"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		scrollRowHeaderLinearLayout.addView(v, params);
		
		// (i) Textviews anlegen
		for (i = 0; i < rowNames.size(); i++) {
			
			// create textview with location names
			TextView tv = new TextView(context);
			// A height of rowH - 11 plus 5px top and bottom margins and the 1px divider adds up to
			// exactly rowH per entry, e.g. 119 + 10 + 1 = 130 at density 2.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowH - 11);
			params1.setMargins(5, 5, 5, 5);
			
			String txt = rowNames.get(i);
			// Only the first space becomes a line break, so "Hall 3 North" shows as "Hall" over "3
			// North".
			int indexOfSpace = txt.indexOf(" ");
			if (indexOfSpace >= 0){
				String substr1 = txt.substring(0, indexOfSpace);
				String substr2 = txt.substring(indexOfSpace+1);
				txt = substr1 + "\n" + substr2;
			}
			tv.setTextColor(Color.rgb(146, 146, 146));
			tv.setGravity(Gravity.CENTER);
			// The length check counts the inserted line break; longer names get smaller text
			// capped at three lines with an ellipsis.
			if (txt.length() > 10) {
				tv.setTextSize(9);
				tv.setMaxLines(3);
				tv.setEllipsize(TextUtils.TruncateAt.END);
			}
	    	tv.setText(txt);
	    	
	    	// Click Listener
	    	final int rowIndex = i;
	    	tv.setOnClickListener(new View.OnClickListener() {
	    		
	    	    @Override
	    	    public void onClick(View v) {
	    	    	
	    	    	// Uses the first item of this location to build a navigation item and shows it
	    	    	// on the map only when one is returned.
	    	    	GeoItem item =  GeoItemTools.toNavigationItem(rowItems.get(rowIndex));
	    	    	if (item != null) {
	    	    		MapTools.showOnMap(context, (GeoPosItem)item);
	    	    	}
	    	    }
	    	    
	    	});
	    	
	    	// Add to parent
	    	scrollRowHeaderLinearLayout.addView(tv, params1);
			
	    	// create view as row divider
			v = new View(context);
			v.setBackgroundColor(Color.parseColor("#c8c7cc"));
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			scrollRowHeaderLinearLayout.addView(v, params);
		}
		
		// (ii) disable scrolling
		scrollRowHeader.setVerticalScrollBarEnabled(false);
	}
	
	/**
	 * Draws or moves the vertical now-line at the current minute and, on the first call after
	 * onCreateView, also scrolls it into view; it does nothing unless today matches the title.
	 */
	private void updateTimeLine() {
		
		// Nur am entsprechenden Tag relevant
		if (isToday()) {
			
			// (i) gegenwärtige zeit auslesen
			Locale locale = context.getResources().getConfiguration().locale;
			SimpleDateFormat fmt = new SimpleDateFormat("HH:mm", locale);
			String todayTimeStr = fmt.format(new Date()); 
			String hhStr = todayTimeStr.substring(0,2);
			String mmStr = todayTimeStr.substring(3,5);
			
			// (ii) x coord berechnen
			int hh = Integer.parseInt(hhStr);
			int mm = Integer.parseInt(mmStr);
			int min = hh * 60 + mm; // min total
			int minFrom = TimeTableTools.fromMin();
			// Measured from fromMin and reduced by the row header width because the content pane
			// starts after that header. At density 2 (xPerMin 20, header 134px) with fromMin 474
			// at 10:00: (600 - 474) * 20 - 134 = 2386.
			int x = (min - minFrom) * TimeTableTools.xPerMin();
			x -= TimeTableTools.rowHeaderWidth();
			
			// (iii) time line anlegen
    		int h = scrollContentLinearLayout.getHeight();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, h);
			// A negative top margin equal to the line's own height pulls it back up over the rows
			// added before it.
			params.topMargin = -h;
			params.leftMargin = x;

			// The static view is added only once; later calls just replace its layout params.
			if (timeLineView == null) {
				timeLineView = new View(context);
				timeLineView.setBackgroundColor(FairData.getPrimaryColor());
				scrollContentLinearLayout.addView(timeLineView, params);
			}
			else {
				timeLineView.setLayoutParams(params);
				timeLineView.requestLayout();
			}
			
			// (iv) bei bedarf scrollen
        	if (scrollToTimeLine) {
        		
        		// Windowbreite bestimmen
        		Display display = MainActivity.getInstance().getWindowManager().getDefaultDisplay();
        	    Point size = new Point();
        	    display.getSize(size);
        	    
        	    // screenwidth - rowheaderwidth
        	    int screenWidth = size.x;
        	    int scrollX = x;
        	    // Half the visible content width, so the line ends up centred; when x is smaller
        	    // than that, the scroll goes to x itself.
        	    int dx = (screenWidth - TimeTableTools.rowHeaderWidth()) / 2;
        	    
        	    if (x-dx > 0) {
        	    	scrollX = x - dx;
        	    }
        		scrollContent.scrollTo(scrollX, 0);
        		// Clearing the flag limits the automatic scroll to the first update, so later
        		// minute ticks leave the scroll position alone.
        		scrollToTimeLine = false;
        	}
		}
	}
	
	/**
	 * Formats today's date as weekday, day.month.year in the device locale and compares it,
	 * ignoring case, with getTitle(); the title must be in exactly that form for the timeline to
	 * appear.
	 */
	private boolean isToday() {
		// (i) Datum bestimmen
		Locale locale = MainActivity.getInstance().getResources().getConfiguration().locale;
		SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd.MM.yyyy", locale);
		String dateStr = fmt.format(new Date()); 
		
		if (dateStr.equalsIgnoreCase(getTitle())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Resets the shared stop flag before starting, so a new thread runs even after an earlier
	 * stop.
	 */
	private void startTimeLineThread() {
		timeLineThreadStopFlag = false;
		timeLineThread = new TimeLineThread();
		timeLineThread.start();
	}
	
	/**
	 * Only sets the shared flag; the thread ends after its current sleep, not at once.
	 */
	public static void stopTimeLineThread() {
		timeLineThreadStopFlag = true;
	}
	
	private class TimeLineThread extends Thread {
		
		public TimeLineThread() {
			this.setPriority(Thread.MIN_PRIORITY);
			this.setName("TimeLineThread");
		}
		
		@Override
		public void run() {
			
			// Each pass posts updateTimeLine to the main looper, since views may only be changed
			// there, then waits a minute; the first update is posted at once.
			while (!timeLineThreadStopFlag) {
				
				Handler refresh = new Handler(Looper.getMainLooper());
				refresh.post(new Runnable() {
	
	   		        @Override
	   		        public void run() 
	   		        {
	   		            updateTimeLine();
	   		        }
	   		    });
				
				// An interrupt is only logged; the loop keeps running until the flag is set.
				try {
					sleep(1000 * 60); // 1 min warten
				} catch (InterruptedException e) {
					Log.e("TimeLineThread", e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * Stops the timeline thread and detaches the shared line so a later instance starts with a new
	 * one.
	 */
	@Override
    public void onDestroy() {
        super.onDestroy();
        
        stopTimeLineThread();
		if (timeLineView != null && timeLineView.getParent() != null && scrollContentLinearLayout != null) {
			scrollContentLinearLayout.removeView(timeLineView);
			timeLineView = null;
		}
    }
	
	/**
	 * Only detaches the line; the thread keeps running, so its next tick re-creates the line in
	 * this layout.
	 */
	@Override
	public void onStop() {
	    super.onStop();

	    if (timeLineView != null && timeLineView.getParent() != null && scrollContentLinearLayout != null) {
			scrollContentLinearLayout.removeView(timeLineView);
			timeLineView = null;
		}
	}

}
