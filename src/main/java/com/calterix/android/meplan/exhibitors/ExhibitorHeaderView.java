/*
 * Fills a header row from an exhibitor: its NAME, the hall and first stand text from
 * ExhibitorTools, and the header buttons bound to the same item.
 */
package com.calterix.android.meplan.exhibitors;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.general.HeaderButtonsView;

/**
 * Header row of the exhibitor details: name, first stand and the header buttons.
 */
public class ExhibitorHeaderView extends LinearLayout {

	private GeoItem geoItem;

	public ExhibitorHeaderView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be called after the children are inflated, since updateControls finds them by id; each
	 * call refreshes all three parts.
	 */
	public void setGeoItem(final GeoItem geoItem) {
		this.geoItem = geoItem;
		updateControls();
	}

	private void updateControls() {
		final TextView textName = (TextView) findViewById(R.id.textName);
		textName.setText(geoItem.getProperty("NAME"));
		final TextView textLocation = (TextView) findViewById(R.id.textLocation);
		// Gives "HALL, STAND" for the first stand, the stand alone without a hall, or "" without a
		// stand.
		textLocation.setText(ExhibitorTools.getFullNameOfFirstStand(getContext(), geoItem));

		final HeaderButtonsView headerButtons = (HeaderButtonsView) findViewById(R.id.headerButtons);
		headerButtons.setGeoItem(geoItem);
	}
}
