/*
 * Checks the two drawers of the started app. The left drawer's rows, read as DrawerItemKind
 * values, each open a root screen titled in the action bar. The rows depend on the data, so
 * clearing the exhibitors removes an entry. The right drawer's My Exhibitors entry lists exactly
 * the favourites whose KIND marks them as exhibitors.
 */
package com.calterix.android.meplan.drawer;

import static org.junit.Assert.*;

import android.view.Gravity;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.favorites.FavoriteExhibitorsFragment;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.tableview.TableItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * The left drawer's root screens and the right drawer's favourites lists, as MainActivity shows
 * them for the served fair.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawersTest
{
	private static ArrayList<DrawerItemKind> kinds(ListView list)
	{
		ArrayList<DrawerItemKind> result = new ArrayList<DrawerItemKind>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			result.add((DrawerItemKind) ((TableItem) list.getAdapter().getItem(i)).obj);
		return result;
	}

	@Test
	public void leftDrawerOpensEveryRootScreen() throws Exception
	{
		MainActivity activity = AppHost.start();
		ListView list = (ListView) activity.findViewById(R.id.listDrawerLeft);
		ArrayList<DrawerItemKind> kinds = kinds(list);
		assertEquals(DrawerItemKind.Home, kinds.get(0));
		assertTrue(kinds.containsAll(EnumSet.of(DrawerItemKind.Exhibitors, DrawerItemKind.Maps, DrawerItemKind.VisitorInfo, DrawerItemKind.Categories1)));

		// Runs from the last row to the first and reopens the drawer each time, because a tap may
		// close it.
		for (int i = kinds.size() - 1; i >= 0; i--)
		{
			activity.getDrawerLayout().openDrawer(Gravity.START);
			list.performItemClick(null, i, i);
			AppHost.idle();
			FairFragment root = activity.getRootFragment();
			assertNotNull(kinds.get(i).name(), root.getView());
			// The root's own title must be the one the action bar shows.
			assertEquals(kinds.get(i).name(), root.getTitle(), activity.getActionBar().getTitle());
			// The tapped row stays checked to mark the screen in use.
			assertTrue(list.isItemChecked(i));
		}
	}

	@Test
	public void rowsFollowTheData() throws Exception
	{
		MainActivity activity = AppHost.start();
		// Built directly, so its rows can be compared with and without exhibitors.
		LeftDrawer left = new LeftDrawer(activity);
		int all = left.createCurrentItems().size();
		// Clears the shared exhibitor list; only the Exhibitors entry depends on it, so exactly
		// one row goes.
		FairData.getInstance().exhibitors.clear();
		ArrayList<TableItem> rows = left.createCurrentItems();
		assertEquals(all - 1, rows.size());
		for (TableItem row : rows)
			assertNotSame(DrawerItemKind.Exhibitors, row.obj);

		// With no exhibitors the right drawer drops My Exhibitors as well.
		assertFalse(new RightDrawer(activity).createCurrentItems().stream().anyMatch(r -> r.obj == DrawerItemKind.MyExhibitors));
	}

	@Test
	public void rightDrawerListsTheFavoriteExhibitors() throws Exception
	{
		MainActivity activity = AppHost.start();
		ListView list = (ListView) activity.findViewById(R.id.listDrawerRight);
		// The entry is found by its kind, so its position can change without breaking the test.
		int row = kinds(list).indexOf(DrawerItemKind.MyExhibitors);
		list.performItemClick(null, row, row);
		AppHost.idle();

		assertTrue(activity.getRootFragment() instanceof FavoriteExhibitorsFragment);
		ListView shown = (ListView) activity.getRootFragment().getView().findViewById(R.id.listItems);
		ArrayList<GeoItem> listed = new ArrayList<GeoItem>();
		for (int i = 0; i < shown.getAdapter().getCount(); i++)
		{
			Object obj = ((TableItem) shown.getAdapter().getItem(i)).obj;
			// Headline rows carry no GeoItem and are left out.
			if (obj instanceof GeoItem)
				listed.add((GeoItem) obj);
		}
		ArrayList<GeoItem> expected = new ArrayList<GeoItem>();
		for (GeoItem fav : FairData.getInstance().favorites)
			if ("MEPLAN_EXHIBITOR".equals(fav.getProperty("KIND")))
				expected.add(fav);
		// Guards the test: an empty favourites list would make both lists trivially equal.
		assertFalse(expected.isEmpty());
		assertEquals(expected.size(), listed.size());
		// Equal sizes together with containsAll show that the two lists hold the same items.
		assertTrue(listed.containsAll(expected));
	}
}
