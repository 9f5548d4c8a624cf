package com.calterix.android.meplan.conferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.R;

/**
 * Header row of the session details: the session name, its location and "DATE, SESSION_TIME",
 * as in the session rows of the list.
 */
public class SessionHeaderView extends LinearLayout {

	private GeoItem geoItem;

	public SessionHeaderView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGeoItem(final GeoItem geoItem) {
		this.geoItem = geoItem;
		updateControls();
	}

	private void updateControls() {
		final TextView textName = (TextView) findViewById(R.id.textName);
		textName.setText(geoItem.getProperty("SESSION"));
		final TextView textLocation = (TextView) findViewById(R.id.textLocation);
		textLocation.setText(geoItem.getProperty("LOCATION"));
		final TextView textTime = (TextView) findViewById(R.id.textTime);
		textTime.setText(geoItem.getProperty("DATE") + ", " + geoItem.getProperty("SESSION_TIME"));
	}
}
