/*
 * Lists every favourite, in stored order and of any kind, as rows for choosing a start position. A
 * tap converts the favourite with GeoItemTools.toNavigationItem. When that yields a positioned
 * item, the favourite's NAME and the item's latitude, longitude and level become a NamedGeoPoint
 * tagged Favorite, which goes to confirmPosition; otherwise a not-available dialog is shown.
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
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.data.PosSource;
import com.calterix.android.meplan.general.Dialogs;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.splunk.mint.Mint;

import java.util.ArrayList;

/**
 * Picks the start position from the user's favourites: an exhibitor stands for its first stand,
 * an event or session for its event position.
 */
public class ChooseFavoritesStartActivity extends LocationAssistentBaseActivity {
	/**
	 * Built once in onCreate. There are no separator rows, so a tap position indexes this list
	 * directly.
	 */
	private ArrayList<TableItem> currentItems;

	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		// Takes every favourite, with no filtering by KIND.
		for (GeoItem item : FairData.getInstance().favorites) {
			result.add(new TableItem(TableItemKind.LocationAssistentFavoriteItem, item));
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

		applyActionBar();

		// This layout supplies the listItems list.
		setContentView(R.layout.activity_location_assistent);
		setHint(getString(R.string.choose_favorite_hint));

		currentItems = createCurrentItems();
		ListView listItems = (ListView) findViewById(R.id.listItems);
		listItems.setAdapter(new TableAdapter(this, currentItems));
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every row holds a favourite, so the cast needs no type check.
				GeoItem favorite = (GeoItem) currentItems.get(position).obj;
				// A favourite without a position, such as an exhibitor without a stand, can't be a
				// start position.
				GeoPosItem item = GeoItemTools.toNavigationItem(favorite);
				if (item == null) {
					Dialogs.showNotAvailable(ChooseFavoritesStartActivity.this);
					return;
				}
				// The label is the favourite's NAME rather than the navigation item's, so it
				// matches the row the user tapped, while the coordinates and level come from the
				// converted item.
				confirmPosition(new NamedGeoPoint(PosSource.Favorite, favorite.getProperty("NAME"),
						item.getPos().getLatitude(), item.getPos().getLongitude(), item.getPos().getLevel()));
			}
		});
	}
}
