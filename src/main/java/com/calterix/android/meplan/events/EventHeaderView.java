/*
 * Header row for one event. setGeoItem stores the item, writes its NAME and CATEGORY into child
 * text views and passes the item to the header buttons view. Those children are found by id, so
 * setGeoItem must be called once they exist, after inflation.
 */
package com.calterix.android.meplan.events;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.general.HeaderButtonsView;

public class EventHeaderView extends LinearLayout {

	private GeoItem geoItem;

	public EventHeaderView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public EventHeaderView(final Context context) {
		super(context);
	}

	public GeoItem getGeoItem() {
		return geoItem;
	}

	public void setGeoItem(final GeoItem geoItem) {
		this.geoItem = geoItem;
		updateControls();
	}

	private void updateControls() {
		final TextView textName = (TextView) findViewById(R.id.textName);
		textName.setText(geoItem.getProperty("NAME"));
		final TextView textLocation = (TextView) findViewById(R.id.textLocation);
		// The view with id textLocation shows the CATEGORY property, not LOCATION.
		textLocation.setText(geoItem.getProperty("CATEGORY"));

		final HeaderButtonsView headerButtons = (HeaderButtonsView) findViewById(R.id.headerButtons);
		headerButtons.setGeoItem(geoItem);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
}
