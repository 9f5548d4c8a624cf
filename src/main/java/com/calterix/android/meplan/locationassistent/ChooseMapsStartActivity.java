/*
 * Embeds a MapView without POIs or a 3D button and centres it on the fair's location at zoom 18.
 * An overlay turns a confirmed single tap into a map coordinate through fromScreenPoint, names it
 * after its level, and hands it to confirmPosition as a NamedGeoPoint tagged Map. Because the tap
 * itself is the choice, there is no separate confirmation step.
 */
package com.calterix.android.meplan.locationassistent;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.data.PosSource;
import com.splunk.mint.Mint;

/**
 * Picks the start position with a tap on the map, on the level the map shows.
 */
public class ChooseMapsStartActivity extends LocationAssistentBaseActivity {
	/**
	 * Created in onCreate. toNamedGeoPoint needs it for the screen-to-map conversion, so it works
	 * only after onCreate.
	 */
	private MapView mapView;

	/**
	 * The position under a tap, named after its level.
	 */
	protected NamedGeoPoint toNamedGeoPoint(float x, float y) {
		GeoPoint pos = mapView.fromScreenPoint(x, y);
		// The name is the string resource formatted with the tapped point's level, and the same
		// level is stored in the point.
		return new NamedGeoPoint(PosSource.Map, getString(R.string.choose_map_point_name, pos.getLevel()),
				pos.getLatitude(), pos.getLongitude(), pos.getLevel());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

		applyActionBar();

		setContentView(R.layout.activity_location_assistent_result);
		setHint(getString(R.string.choose_map_hint));
		// the tap on the map is the choice
		findViewById(R.id.buttonOkay).setVisibility(View.GONE);

		mapView = new MapView(this, "YOUR_MAPS_API_KEY");
		mapView.setDisplayPOIs(false);
		mapView.setDisplayButton3D(false);
		// Only a confirmed single tap chooses a point, so double taps and drags still work on the
		// map.
		mapView.getOverlays().add(new Overlay() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
				confirmPosition(toNamedGeoPoint(e.getX(), e.getY()));
				// Returning true marks the tap as handled.
				return true;
			}
		});

		LinearLayout mapContainer = (LinearLayout) findViewById(R.id.mapContainer);
		// The map fills the whole container.
		mapContainer.addView(mapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		GeoPosItem location = FairData.getInstance().getLocation();
		// The first view uses level 0, not the location's own level. Taps then take whatever level
		// fromScreenPoint reports.
		mapView.animateTo(new GeoPoint(location.getPos().getLatitude(), location.getPos().getLongitude(), 0), 18);
	}
}
