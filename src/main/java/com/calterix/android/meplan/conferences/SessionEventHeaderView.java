/*
 * Header view for a session event that shows the event's NAME and SESSION properties and passes
 * the event on to the header buttons. setGeoItem stores the event and fills the child views at
 * once, looking each one up by id. For that reason it has to be called after the layout's children
 * have been inflated.
 */
package com.calterix.android.meplan.conferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.general.HeaderButtonsView;

public class SessionEventHeaderView extends LinearLayout {

	private GeoItem geoItem;
	// TODO unused variable
	@SuppressWarnings("unused")
	private HeaderButtonsView headerButtonsView;

	public SessionEventHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SessionEventHeaderView(Context context) {
		super(context);
	}

	public GeoItem getGeoItem() {
		return geoItem;
	}

	public void setGeoItem(GeoItem geoItem) {
		this.geoItem = geoItem;

		updateControls();
	}

	private void updateControls() {

		TextView textLine1 = ((TextView) findViewById(R.id.textName));
		// Set Line1 to Name
		textLine1.setText(geoItem.getProperty("NAME"));

		TextView textLine2 = ((TextView) findViewById(R.id.textLocation));
		// Line2 - Session
		textLine2.setText(geoItem.getProperty("SESSION"));

		// The buttons receive the same event, so they act on the item shown in the text lines.
		HeaderButtonsView headerButtons = (HeaderButtonsView) findViewById(R.id.headerButtons);
		headerButtons.setGeoItem(geoItem);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

}
