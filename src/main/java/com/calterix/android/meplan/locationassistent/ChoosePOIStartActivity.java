/*
 * Lists the fair's meplan POIs that have a position, as POISearch rows in stored order. A tap
 * takes the row's POI and passes its NAME, latitude, longitude and level to confirmPosition as a
 * NamedGeoPoint tagged POI.
 */
package com.calterix.android.meplan.locationassistent;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.data.PosSource;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.splunk.mint.Mint;

import java.util.ArrayList;

/**
 * Picks the start position from the fair's POIs.
 */
public class ChoosePOIStartActivity extends LocationAssistentBaseActivity {
	/**
	 * Built once in onCreate. It has no separator rows, so a tap position indexes it directly.
	 */
	private ArrayList<TableItem> currentItems;

	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		for (GeoItem item : FairData.getInstance().meplanPOIs) {
			// Items without a position are left out, and this is what makes the cast in the click
			// handler hold.
			if (item instanceof GeoPosItem) {
				result.add(new TableItem(TableItemKind.POISearch, item));
			}
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

		applyActionBar();

		setContentView(R.layout.activity_location_assistent);
		setHint(getString(R.string.choose_poi_hint));

		// Built before the listener is attached, so every tap finds the rows ready.
		currentItems = createCurrentItems();
		ListView listItems = (ListView) findViewById(R.id.listItems);
		listItems.setAdapter(new TableAdapter(this, currentItems));
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast holds because createCurrentItems admitted only GeoPosItem entries.
				GeoPosItem item = (GeoPosItem) currentItems.get(position).obj;
				confirmPosition(new NamedGeoPoint(PosSource.POI, item.getProperty("NAME"),
						item.getPos().getLatitude(), item.getPos().getLongitude(), item.getPos().getLevel()));
			}
		});
	}
}
