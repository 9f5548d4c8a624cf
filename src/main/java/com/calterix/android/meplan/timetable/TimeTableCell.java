/*
 * Lays out one timetable entry as a bordered white box whose horizontal offset and width come from
 * the item's start and end times. prepareWithGeoItem must be called once after construction. It
 * sets the layout parameters and shows either a single image, for entries shorter than 15 minutes,
 * or a name line with a subline. It also makes the whole cell open the item's details when
 * clicked. Short entries share one default bitmap that is loaded once for all cells.
 */
package com.calterix.android.meplan.timetable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.data.CIData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.general.ImageLoader;

public class TimeTableCell extends RelativeLayout {
	
	private TextView nameTextView;
	private TextView sublineTextView;
	private ImageView imageView;
	private GeoItem geoItem;
	private static int testi = 0;
	
	public TimeTableCell(Context context) {
		super(context);
		
		// A white fill with a 1px gray stroke draws the cell's border.
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(0xFFFFFFFF);
		gd.setStroke(1, 0xFFC8C7CC);
		setBackgroundDrawable(gd);
	}

	public void prepareWithGeoItem(final GeoItem item) {
		
		geoItem = item;
		
		String keyStart = TimeTableTools.keyStart(item);
		String keyEnd = TimeTableTools.keyEnd(item);
		
		
		// Minutes since midnight, read after the eight-digit date. "201405061430" gives 14*60+30 =
		// 870; the 13-character "2014050693000" has a one-digit hour and gives 9*60+30 = 570.
		int startMin;
		String startTime = geoItem.getProperty(keyStart);
		if(startTime.length() == 13)
			// expand time
			startMin = Integer.parseInt(startTime.substring(8,9))*60 + Integer.parseInt(startTime.substring(9,11));
		else
			startMin = Integer.parseInt(startTime.substring(8,10))*60 + Integer.parseInt(startTime.substring(10,12));
		
		int endMin;
		String endTime = geoItem.getProperty(keyEnd);
		if(endTime.length() == 13)
			// expand time
			endMin = Integer.parseInt(endTime.substring(8,9))*60 + Integer.parseInt(endTime.substring(9,11));
		else
			endMin = Integer.parseInt(endTime.substring(8,10))*60 + Integer.parseInt(endTime.substring(10,12));
		
		// Width spans the duration, and x is the offset from the timetable's first minute less the
		// row header width. E.g. with 4 per minute, 09:00 to 09:30 is 120 wide.
		int w = (endMin-startMin)*TimeTableTools.xPerMin();
		int x = (startMin - TimeTableTools.fromMin())*TimeTableTools.xPerMin() - TimeTableTools.rowHeaderWidth();
		
		RelativeLayout.LayoutParams params= 
			new RelativeLayout.LayoutParams(w, 
					TimeTableTools.rowHeight());
		params.leftMargin=x;
		params.topMargin=0;
		setLayoutParams(params);
		
		if(endMin-startMin <15) { //bei kurzen Terminen nur das Bild darstellen
			imageView = new ImageView(getContext());
			// Shared by all cells once loaded. Until then each cell loads it on the loader's own
			// thread, which sets it on the cell's view and keeps it for later cells.
			if(defaultBitmap == null) {
				ImageLoader imgLoader = new ImageLoader(imageView) {
					@Override
					public void run() {
						super.run();
						defaultBitmap = getImage();
					}
				};
				imgLoader.loadImage(CIData.getDefaultTimeTableImage(), CIData.getDefaultTimeTableImage());
			}
			else
				imageView.setImageBitmap(defaultBitmap);
			// A square icon five minutes wide minus 10, centered by the gravity set below.
			int size = TimeTableTools.xPerMin()*5-10;
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(size, size);
			addView(imageView, params2);
			setGravity(Gravity.CENTER);
		}
		else {
			
			String txt;
			
			txt =  item.getProperty("NAME");
			nameTextView = new TextView(getContext());
			
			//Nach rechts und links ein Abstand
			params = 
				new RelativeLayout.LayoutParams(w-20, 
						LayoutParams.WRAP_CONTENT);
			params.setMargins(30, 10, 30, 0);
		
			
			addView(nameTextView,params);
			nameTextView.setText(txt);
			nameTextView.setTextSize(11);
			nameTextView.setTextColor(Color.BLACK);
			nameTextView.setBackgroundColor(Color.WHITE);
			nameTextView.setMaxLines(3);
			nameTextView.setEllipsize(TextUtils.TruncateAt.END);
			
			nameTextView.setGravity(Gravity.LEFT);
			// The id lets the subline's BELOW rule place it under the name; it need only be unique
			// within this cell.
			nameTextView.setId(1);
			
			sublineTextView = new TextView(getContext());
			
			//Nach rechts und links ein Abstand
			params= 
				new RelativeLayout.LayoutParams(w-20, 
						LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, nameTextView.getId());
			params.setMargins(30, 0, 30, 10);
			addView(sublineTextView,params);
			// The subline prefers SESSION, then CATEGORY, and is otherwise empty.
			if(item.hasProperty("SESSION"))
				txt = item.getProperty("SESSION");
			else if(item.hasProperty("CATEGORY"))
				txt = item.getProperty("CATEGORY");
			else 
				txt = "";
			sublineTextView.setText(txt);
			sublineTextView.setTextSize(10);
			sublineTextView.setBackgroundColor(Color.WHITE);
			sublineTextView.setMaxLines(1);
			sublineTextView.setEllipsize(TextUtils.TruncateAt.END);
			
			sublineTextView.setGravity(Gravity.LEFT);
			sublineTextView.setTextColor(Color.rgb(146, 146, 146));
		}
		
		// The listener uses the item passed in, the same one stored in geoItem.
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				GeoItemTools.showDetails(item);
			}
		});
	}
	
	public GeoItem getGeoItem() {
		return geoItem;
	}
	
	/**
	 * Static, so once loaded it serves every later cell in the process.
	 */
	private static Bitmap defaultBitmap;
}
