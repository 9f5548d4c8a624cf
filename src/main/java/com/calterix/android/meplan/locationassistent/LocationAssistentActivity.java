/*
 * Lets the user choose how a location is picked: automatic positioning, a map, a list of points,
 * or favourites. The rows are built from the "CURRENT" extra, so the source that produced the
 * current point is ticked. A tapped row either answers at once with an automatic position or
 * starts a chooser activity under SubResult. A chooser's OK result is passed on unchanged as this
 * activity's own result, so callers receive the chooser's extras.
 */
package com.calterix.android.meplan.locationassistent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.data.PosSource;
import com.calterix.android.meplan.general.ActionBarTools;
import com.calterix.android.meplan.general.ActivityTools;
import com.calterix.android.meplan.map.MapTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.splunk.mint.Mint;

import java.util.ArrayList;

public class LocationAssistentActivity extends Activity {

	/**
	 * Request codes used with other activities; SubResult tags every chooser started here, and
	 * AcceptIndoorPositioning is answered in onActivityResult.
	 */
	public static final int Result = 34245345;
	public static final int SubResult = 34245346;
	public static final int AcceptResult = 34245347;
	public static final int AcceptIndoorPositioning = 34245348;

	/**
	 * Menu IDs travel as each TableItem's obj and are compared case-insensitively when a row is
	 * tapped.
	 */
	private final String MENU_QRCODE = "MENU_QRCODE";
	private final String MENU_FAVORITES = "MENU_FAVORITES";
	private final String MENU_MAP = "MENU_MAP";
	private final String MENU_POIS = "MENU_POIS";
	private final String MENU_AUTO = "MENU_AUTO";

	private TableAdapter adapter;
	private ListView listItems;
	/**
	 * Holds the rows in on-screen order, so a clicked position indexes straight into it.
	 */
	private ArrayList<TableItem> currentItems;

	/**
	 * Title from the "TITLE" extra; when set it is also handed to each chooser, so they share the
	 * caller's title.
	 */
	private String customTitle = null;

	public LocationAssistentActivity() {

	}

	/**
	 * Only works after setContentView, because the text view comes from the inflated layout.
	 */
	public void setHint(String hint) {
		TextView textHint = (TextView) findViewById(R.id.textHint);
		textHint.setText(hint);
	}

	/**
	 * The menu ID goes into the item's obj slot, where onItemClicked reads it back as a String.
	 */
	protected TableItem createTableItem(String stringID, String subline,
			int imageID, String menuID, boolean checked) {
		TableItem result = new TableItem(TableItemKind.LocationAssistentItem,
				menuID);
		result.add(TableItemProperty.LocationAssistent_Headline, stringID);
		result.add(TableItemProperty.LocationAssistent_Subline, subline);
		result.add(TableItemProperty.LocationAssistent_Image, imageID);
		result.add(TableItemProperty.LocationAssistent_Checked, checked);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Builds four rows in fixed order: auto (0), map (1), POIs (2), favourites (3). Every row
	 * shows the same current location as its subline, and only the row whose PosSource matches is
	 * ticked; e.g. a "CURRENT" point with PosSource.POI ticks just row 2. Without the extra,
	 * posSource stays Undef, so no row is ticked and the sublines are empty.
	 */
	protected ArrayList<TableItem> createCurrentItems() {

		// main menu
		ArrayList<TableItem> result = new ArrayList<TableItem>();

		PosSource posSource = PosSource.Undef;
		String currentLocation = "";

		String current = getIntent().getStringExtra("CURRENT");
		if (current != null) {
			NamedGeoPoint currentPoint = MapTools.toGeoPoint(current);
			posSource = currentPoint.getPosSource();
			currentLocation = currentPoint
					.getNavigationPointDisplayName(LocationAssistentActivity.this);
		}

		result.add(createTableItem(
				LCIDString.getString("LOCASSISTENT.MENU.AUTO"),
				currentLocation, R.drawable.icon_automatic_localization,
				MENU_AUTO, posSource == PosSource.Auto));
		result.add(createTableItem(LCIDString.getString("LOCASSISTENT.MENU.MAP"),
				currentLocation, R.drawable.icon_mark_location_on_map, MENU_MAP,
				posSource == PosSource.Map));
		result.add(createTableItem(
				LCIDString.getString("LOCASSISTENT.MENU.POIS"),
				currentLocation, R.drawable.icon_choose_location_from_list,
				MENU_POIS, posSource == PosSource.POI));
		result.add(createTableItem(
				LCIDString.getString("LOCASSISTENT.MENU.FAVORITES"),
				currentLocation, R.drawable.icon_choose_location_from_favorites,
				MENU_FAVORITES, posSource == PosSource.Favorite));

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

		ActionBarTools.applyBackground(this);
		ActivityTools.applyCloseProvider(this);

		customTitle = getIntent().getStringExtra("TITLE");
		if (customTitle != null) {
			getActionBar().setTitle(customTitle);
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(FairData.getPrimaryColor()));

		// The layout must be set before setHint and findViewById, which look up views in it.
		setContentView(R.layout.activity_location_assistent);
		setHint(LCIDString.getString("LOCASSISTENT.HINT"));

		listItems = (ListView) findViewById(R.id.listItems);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LocationAssistentActivity.this.onItemClicked(position);

			}
		});

		// The same list backs the adapter and the click lookup, which keeps positions aligned.
		currentItems = createCurrentItems();
		adapter = new TableAdapter(this, currentItems);
		listItems.setAdapter(adapter);

		// Black menu theme: recolours the platform's own action-bar title and up icon, which are
		// looked up by name in the system resources.
		if (MainActivity.isBlackMenu) {
			// black version
			int titleId = Resources
					.getSystem()
					.getIdentifier("action_bar_title", "id", "android");
			TextView titleTextView = (TextView) findViewById(titleId);
			// An action bar without this view (another decor) keeps its own title colour.
			if (titleTextView != null) {
				titleTextView.setTextColor(Color.BLACK);
			}

			int upId = Resources.getSystem().getIdentifier("up", "id", "android");
			int newId = Resources.getSystem().getIdentifier("ic_ab_back_holo_light", "drawable", "android");
			// getIdentifier returns 0 for an unknown name, so the back icon is only swapped when
			// both lookups succeed and the action bar has that view.
			if (upId > 0 && newId > 0) {
				ImageView up = (ImageView) findViewById(upId);
				if (up != null) {
					up.setImageResource(newId);
				}
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled chooser leaves the assistant open so the user can pick another source; on OK
		// the chooser's intent is passed through as is.
		if (requestCode == SubResult) {
			if (resultCode == RESULT_OK) {
				this.setResult(RESULT_OK, data);
				this.finish();
			}

		} else if (requestCode == AcceptIndoorPositioning) {
			if (resultCode == RESULT_OK) {
				NamedGeoPoint result = new NamedGeoPoint(PosSource.Auto, "",
						0.0, 0.0, 0);
				data.putExtra("POS", MapTools.toBundleString(result));
				this.setResult(RESULT_OK, data);

				adapter.setItems(createCurrentItems());
				adapter.notifyDataSetChanged();

				this.finish();
			}
		}

	}

	/**
	 * Only the auto row answers directly; every other matched menu ID opens a chooser activity
	 * whose result comes back through onActivityResult with SubResult.
	 */
	protected void onItemClicked(int position) {

		TableItem tableItem = currentItems.get(position);
		String menuID = (String) tableItem.obj;
		Intent intent = null;

		if (menuID.equalsIgnoreCase(MENU_AUTO)) {

			// ask the user to enable wifi if it is off
			final WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// With wifi off, only a dialog is shown and the activity stays open with no result
			// set; the user must switch wifi on and tap again.
			if (!wifi.isWifiEnabled()) {

				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(LCIDString.getString("ALERT.ENABLEWIFI.TITLE"));
				alert.setMessage(LCIDString
						.getString("ALERT.ENABLEWIFI.MESSAGE"));

				alert.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				alert.show();
			} else {
				// With wifi on, answers with an automatic point at zero coordinates and level 0,
				// marked with "STATUS" OK.
				NamedGeoPoint result = new NamedGeoPoint(PosSource.Auto, "",
						0.0, 0.0, 0);
				Intent data = new Intent();
				data.putExtra("STATUS", "OK");
				data.putExtra("POS", MapTools.toBundleString(result));
				this.setResult(RESULT_OK, data);

				adapter.setItems(createCurrentItems());
				adapter.notifyDataSetChanged();
				this.finish();
			}
			// Returning here keeps the auto branch from reaching the chooser launch below.
			return;

		} else if (menuID.equalsIgnoreCase(MENU_MAP)) {
			intent = new Intent(this, ChooseMapsStartActivity.class);
		} else if (menuID.equalsIgnoreCase(MENU_QRCODE)) {
			intent = new Intent(this, ChooseQRStartActivity.class);
		} else if (menuID.equalsIgnoreCase(MENU_POIS)) {
			intent = new Intent(this, ChoosePOIStartActivity.class);
		} else if (menuID.equalsIgnoreCase(MENU_FAVORITES)) {
			intent = new Intent(this, ChooseFavoritesStartActivity.class);
		}

		// An unmatched menu ID leaves intent null, and the tap does nothing.
		if (intent != null) {
			if (customTitle != null) {
				intent.putExtra("TITLE", customTitle);
			}
			startActivityForResult(intent, SubResult);
		}

	}
}
