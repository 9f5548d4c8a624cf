/*
 * Shows a selected position on a map and asks the user to confirm it. It reads "POS" (decoded with
 * MapTools.toGeoPoint) and "DISPLAY" from the extras, writes the display name into the hint, marks
 * the point with an overlay and zooms to it. Confirming returns RESULT_OK with only "STATUS" set
 * to "OK"; the position itself is not put in the result.
 */
package com.calterix.android.meplan.locationassistent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.general.ActionBarTools;
import com.calterix.android.meplan.map.MapTools;
import com.splunk.mint.Mint;

public class LocationResultActivity extends LocationAssistentBaseActivity {

	/**
	 * Position decoded from "POS"; it is only set when extras exist.
	 */
	private NamedGeoPoint result;

	/**
	 * Called from the OK button; the caller gets no coordinates back, only the status.
	 */
	protected void onOkay() {
		Intent data = new Intent();
		data.putExtra("STATUS", "OK");
		setResult(RESULT_OK, data);

		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		
		ActionBarTools.applyBackground(this);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_location_assistent_result);

		// Without extras the layout is shown, but no hint, button handler or map is set up.
		if (getIntent() != null && getIntent().getExtras() != null) {

			String posAsString = getIntent().getExtras().getString("POS");
			String display = getIntent().getExtras().getString("DISPLAY");

			result = MapTools.toGeoPoint(posAsString);

			String hint = LCIDString.getString("LOCASSISTENT.RESULT.HINT");
			// The localised hint carries a "[NAME]" placeholder, which is swapped for the display
			// text.
			hint = hint.replace("[NAME]", display);
			setHint(hint);

			TextView textOkay = (TextView) findViewById(R.id.textOkay);
			textOkay.setText(LCIDString.getString("LOCASSISTENT.RESULT.BUTTON"));
			textOkay.setTextColor(FairData.getPrimaryColor());

			View buttonOkay = findViewById(R.id.buttonOkay);
			buttonOkay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					LocationResultActivity.this.onOkay();
				}
			});

			// The map is built in code and added to mapContainer, filling it; the level wheel and
			// POIs are hidden, so only the marked point shows.
			MapView mapView = new MapView(LocationResultActivity.this,
					"YOUR_MAPS_API_KEY");
			mapView.setDisplayButtonLevelWheel(false);
			mapView.setDisplayPOIs(false);

			mapView.getOverlays().add(
					new LocationResultPosOverlay(new GeoPoint(result
							.getLatitude(), result.getLongitude(), result
							.getLevel())));

			LinearLayout mapContainer = (LinearLayout) findViewById(R.id.mapContainer);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			mapContainer.addView(mapView, p);

			// Centres on the same point as the overlay, at zoom level 19.
			mapView.animateTo(
					new GeoPoint(result.getLatitude(), result.getLongitude(),
							result.getLevel()), 19);

		}
	}
}
