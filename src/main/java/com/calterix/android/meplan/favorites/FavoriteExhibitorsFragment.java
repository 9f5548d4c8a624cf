/*
 * Lists favourite exhibitors sorted by SORTNAME then NAME, grouped under headers by initial, and
 * falls back to the parent's list when there are none.
 */
package com.calterix.android.meplan.favorites;

import android.annotation.SuppressLint;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;

/**
 * "My exhibitors": the favourite exhibitors A-Z, with a section per initial as in the exhibitor
 * list.
 */
@SuppressLint("ValidFragment")
public class FavoriteExhibitorsFragment extends FavoritesFragment
{
	public FavoriteExhibitorsFragment(String title, String kind)
	{
		super(title, kind);
	}

	@Override
	protected ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<GeoItem> favorites = getFavorites();
		// With no favourites the parent's rows are shown instead.
		if (favorites.size() == 0)
			return super.createCurrentItems();
		new GeoItemComparator(new String[] { "SORTNAME", "NAME" }).sort(favorites);

		ArrayList<TableItem> result = new ArrayList<TableItem>();
		String lastSection = null;
		for (GeoItem item : favorites)
		{
			// An empty or missing SORTNAME falls back to NAME.
			String name = item.hasProperty("SORTNAME") && item.getProperty("SORTNAME").length() > 0 ? item.getProperty("SORTNAME") : item.getProperty("NAME");
			// The section is the uppercased first letter, or # for an empty name; e.g. "apple" and
			// "Axis" share section A.
			String section = name.length() == 0 ? "#" : name.substring(0, 1).toUpperCase();
			// A header is written whenever the initial differs from the previous row's; otherwise
			// a separator, so "Axis" after "apple" gets a separator.
			if (!section.equals(lastSection))
			{
				result.add(TableItemTools.createListSection(section));
				lastSection = section;
			}
			else
				result.add(TableItemTools.createSeparator());
			result.add(new TableItem(TableItemKind.Exhibitor, item));
		}
		return result;
	}
}
