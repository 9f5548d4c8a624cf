package com.calterix.android.meplan.locationassistent;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.general.ActionBarTools;
import com.calterix.android.meplan.map.MapTools;

/**
 * The screens of the location assistant. A chooser lets the user confirm the chosen position on
 * LocationResultActivity and then returns it as POS (see MapTools.toBundleString).
 */
public class LocationAssistentBaseActivity extends Activity {
	/**
	 * The position shown for confirmation; LocationResultActivity returns only STATUS.
	 */
	private NamedGeoPoint positionToConfirm;

	public void setHint(String hint) {
		TextView textHint = (TextView) findViewById(R.id.textHint);
		textHint.setText(hint);
	}

	/**
	 * The action bar of a chooser: the fair's colour, the Up arrow and the TITLE extra, if any.
	 */
	protected void applyActionBar() {
		ActionBarTools.applyBackground(this);
		String customTitle = getIntent().getStringExtra("TITLE");
		if (customTitle != null) {
			getActionBar().setTitle(customTitle);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Shows the position for confirmation; onActivityResult returns it once confirmed.
	 */
	protected void confirmPosition(NamedGeoPoint point) {
		positionToConfirm = point;
		Intent intent = new Intent(this, LocationResultActivity.class);
		intent.putExtra("POS", MapTools.toBundleString(point));
		intent.putExtra("DISPLAY", point.getDisplayName());
		startActivityForResult(intent, LocationAssistentActivity.AcceptResult);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LocationAssistentActivity.AcceptResult && resultCode == RESULT_OK) {
			Intent result = new Intent();
			result.putExtra("STATUS", "OK");
			result.putExtra("POS", MapTools.toBundleString(positionToConfirm));
			setResult(RESULT_OK, result);
			finish();
		}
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
}
