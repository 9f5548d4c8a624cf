package com.calterix.android.meplan.timetable;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

/**
 * One row of the timetable grid: the cells of one location, each placed by its own layout
 * parameters (left margin from its start, width from its duration).
 */
public class TimeTableRow extends RelativeLayout {

	public TimeTableRow(Context context) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TimeTableTools.rowHeight()));
	}

	public void initWithGeoItems(ArrayList<GeoItem> items) {
		for (GeoItem item : items) {
			TimeTableCell cell = new TimeTableCell(getContext());
			cell.prepareWithGeoItem(item);
			addView(cell);
		}
	}
}
