/*
 * Shows a single NoResult row in a list, titled with the localised TIMETABLE.NOW string, and turns
 * on the action bar's up arrow.
 */
package com.calterix.android.meplan.timetable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;

import java.util.ArrayList;

/**
 * The "now" page of the day list when no event takes place today: one no-result row.
 */
public class NoResultFragment extends FairFragment {

	/**
	 * The no-argument constructor lets the platform create the fragment again.
	 */
	public NoResultFragment() {
		super();
	}

	@Override
	public String getTitle(Context context) {
		return LCIDString.getString("TIMETABLE.NOW");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The news layout is reused because it holds the listItems ListView this page needs.
		View rootView = inflater.inflate(R.layout.fragment_news, container, false);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		ArrayList<TableItem> currentItems = new ArrayList<TableItem>();
		// The row shows no object, so obj is null; what appears comes from how TableItemInflater
		// draws TableItemKind.NoResult.
		currentItems.add(new TableItem(TableItemKind.NoResult, null));
		ListView listItems = (ListView) rootView.findViewById(R.id.listItems);
		listItems.setAdapter(new TableAdapter(getActivity(), currentItems));
		return rootView;
	}
}
