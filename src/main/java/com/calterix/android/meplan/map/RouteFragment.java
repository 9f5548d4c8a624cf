/*
 * Shows a calculated route as a list screen. Each RoutePart becomes one RoutePart table row that
 * also carries the whole destination list, and a TableAdapter turns the rows into the list on
 * R.id.listItems. show pushes a new instance as a child screen, passing both lists through the
 * constructor.
 */
package com.calterix.android.meplan.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.routes.RoutePart;

import java.util.ArrayList;

/**
 * A calculated route as a list with one row per part, in walking order.
 */
@SuppressLint("ValidFragment")
public class RouteFragment extends FairFragment {
	private final ArrayList<NamedGeoPoint> destinations;
	private final ArrayList<RoutePart> routeParts;

	public RouteFragment(ArrayList<NamedGeoPoint> destinations, ArrayList<RoutePart> routeParts) {
		this.destinations = destinations;
		this.routeParts = routeParts;
	}

	public static void show(ArrayList<NamedGeoPoint> destinations, ArrayList<RoutePart> routeParts) {
		FragmentTools.pushChild(new RouteFragment(destinations, routeParts));
	}

	@Override
	public String getTitle(Context context) {
		// The title comes from resources, not from a constructor argument.
		return context.getString(R.string.route_title);
	}

	/**
	 * There is one row per part, in the order of routeParts; an empty list gives an empty screen.
	 */
	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		for (RoutePart routePart : routeParts) {
			TableItem tableItem = new TableItem(TableItemKind.RoutePart, routePart);
			// Every row gets the same destinations list, so a row for the last part can name the
			// route's final destination.
			tableItem.add(TableItemProperty.RoutePart_Destiantions, destinations);
			result.add(tableItem);
		}
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the news layout, which only needs to provide R.id.listItems.
		View rootView = inflater.inflate(R.layout.fragment_news, container, false);

		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		ListView listItems = (ListView)rootView.findViewById(R.id.listItems);
		listItems.setAdapter(new TableAdapter(getActivity(), createCurrentItems()));
		return rootView;
	}
}
