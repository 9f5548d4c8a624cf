/*
 * Opens the exhibitor list from the drawer of the started app and checks its sections and tabs,
 * the INDEX2 popup filter, the filter menu item's visibility, and the details screen with its
 * stands and navigation target. The popup is reached through ShadowPopupMenu and a pick is applied
 * by calling its listener directly. A broadcast with the filter action opens the popup again. The
 * expected names and stands are those of the served fair data.
 */
package com.calterix.android.meplan.exhibitors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.ActionMenuView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.FeatureScreens;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.drawer.DrawerItemKind;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The exhibitor list with its tabs and INDEX2 filter, and the exhibitor details, opened from the
 * drawer of the started app.
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorScreensTest
{
	private static MainActivity openExhibitors() throws Exception
	{
		MainActivity activity = AppHost.start();
		// Every test here begins on the exhibitor list.
		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.Exhibitors);
		assertTrue(FeatureScreens.top(activity) instanceof ExhibitorCollectionFragment);
		return activity;
	}

	@Test
	public void listShowsFeaturedFirstThenLettersAndHallsOnTheirTab() throws Exception
	{
		MainActivity activity = openExhibitors();
		String featured = "[" + LCIDString.getString("EXHIBITOR.FEATURED") + "]";
		// The featured section comes first, so a featured exhibitor such as Sunbeam Solar GmbH
		// also appears again under its letter.
		assertEquals(Arrays.asList(featured, "Sunbeam Solar GmbH", "[A]", "Apex Inverters", "[B]", "Biotech Energy Ltd",
				"[O]", "Ocean Power Co", "[S]", "Sunbeam Solar GmbH", "[V]", "Voltstore AG"), FeatureScreens.names(activity));

		TextView hallsTab = (TextView) ((android.view.ViewGroup) activity.findViewById(R.id.tabBarCtrl)).getChildAt(1);
		assertEquals(LCIDString.getString("EXHIBITORS.SORT.HALLS"), hallsTab.getText().toString());
		// On the halls tab the rows are grouped by hall, and an exhibitor appears under every hall
		// where it has a stand.
		hallsTab.performClick();
		assertEquals(Arrays.asList(featured, "Sunbeam Solar GmbH", "[A1]", "Biotech Energy Ltd", "Sunbeam Solar GmbH", "[B2]",
				"Apex Inverters", "Voltstore AG", "[C3]", "Ocean Power Co"), FeatureScreens.names(activity));
	}

	@Test
	public void index2PopupOffersSortedValuesAndAPickFiltersTheList() throws Exception
	{
		MainActivity activity = openExhibitors();
		// Opening the list already shows the INDEX2 popup, so it is the latest one.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertNotNull(popup);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < popup.getMenu().size(); i++)
			titles.add(popup.getMenu().getItem(i).getTitle().toString());
		String all = LCIDString.getString("EXHIBITORS.DISPLAYALL");
		// The values are sorted, and the entry that shows everything comes last.
		assertEquals(Arrays.asList("Biotech", "Energy Storage", "Marine Biotech", "Photovoltaics", "Wind", all), titles);

		// "Biotech" is one entry of a list, not a part of "Marine Biotech".
		pick(popup, "Biotech");
		// Only an exact list entry matches, so "Marine Biotech" does not count as "Biotech". The
		// picked value also becomes the title.
		assertEquals(Arrays.asList("[B]", "Biotech Energy Ltd"), FeatureScreens.names(activity));
		assertEquals("Biotech", activity.getActionBar().getTitle().toString());

		// The filter button of the action bar opens the menu again; lists match each entry.
		MainActivity.getInstance().sendBroadcast(new android.content.Intent("com.calterix.android.meplan.data.ACTION_EXHIBITORS_FILTER_CALLED"));
		AppHost.idle();
		popup = ShadowPopupMenu.getLatestPopupMenu();
		pick(popup, "Energy Storage");
		// An exhibitor whose list contains "Energy Storage" matches it.
		assertEquals(Arrays.asList("[A]", "Apex Inverters", "[V]", "Voltstore AG"), FeatureScreens.names(activity));

		pick(popup, all);
		// Showing everything restores all twelve rows and the list's own title.
		assertEquals(12, FeatureScreens.names(activity).size());
		assertEquals(LCIDString.getString("EXHIBITORS.TITLE"), activity.getActionBar().getTitle().toString());
	}

	private static void pick(PopupMenu popup, String title)
	{
		for (int i = 0; i < popup.getMenu().size(); i++)
		{
			MenuItem item = popup.getMenu().getItem(i);
			if (item.getTitle().toString().equals(title))
			{
				// Calls the popup's listener directly, the same way a tap on the item would.
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
				AppHost.idle();
				return;
			}
		}
		// Fails with the missing title instead of leaving the filter unchanged.
		fail("no menu item " + title);
	}

	@Test
	public void filterItemShowsAgainBackOnTheListAfterDetails() throws Exception
	{
		MainActivity activity = openExhibitors();
		assertTrue(filterItem(activity).isVisible());
		FeatureScreens.tapRow(activity, FeatureScreens.rowOfItem(activity, "Voltstore AG"));
		// The details screen hides the filter item, and going back shows it again.
		assertFalse(filterItem(activity).isVisible());
		activity.onBackPressed();
		AppHost.idle();
		assertTrue(FeatureScreens.top(activity) instanceof ExhibitorCollectionFragment);
		assertTrue(filterItem(activity).isVisible());
	}

	/**
	 * The filter item of the menu that the action bar shows (beside the search item).
	 */
	private static MenuItem filterItem(MainActivity activity)
	{
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.menu_search),
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// The search item's parent is the action menu view, whose menu also holds the filter item.
		return ((ActionMenuView) found.get(0).getParent()).getMenu().findItem(R.id.menu_filter);
	}

	@Test
	public void tapOpensDetailsWithStandsAndTheFirstStandIsTheNavigationTarget() throws Exception
	{
		MainActivity activity = openExhibitors();
		int voltstore = FeatureScreens.rowOfItem(activity, "Voltstore AG");
		GeoItem exhibitor = (GeoItem) FeatureScreens.rows(activity).get(voltstore).obj;
		FeatureScreens.tapRow(activity, voltstore);

		assertTrue(FeatureScreens.top(activity) instanceof ExhibitorDetailsFragment);
		assertEquals("Voltstore AG", activity.getActionBar().getTitle().toString());
		List<String> stands = new ArrayList<String>();
		for (TableItem row : FeatureScreens.rows(activity))
			if (row.itemKind == TableItemKind.LocationLink)
				stands.add(row.getString(TableItemProperty.LocationLink_Location));
		// Each stand is a LocationLink row, kept in the order of the data.
		assertEquals(Arrays.asList("B2.110", "B2.112"), stands);

		android.view.View header = FeatureScreens.list(activity).getAdapter().getView(0, null, FeatureScreens.list(activity));
		assertTrue(header instanceof ExhibitorHeaderView);
		// The header names the hall and the first stand.
		assertEquals("B2, B2.110", ((TextView) header.findViewById(R.id.textLocation)).getText().toString());
		// The navigation target is the location object that FairData holds for the first stand,
		// not a copy.
		assertSame(FairData.getInstance().findLocationByName("B2.110"), GeoItemTools.toNavigationItem(exhibitor));

		// Without a stand there is nothing to navigate to, and the subline stays empty.
		GeoItem apex = null;
		for (GeoItem item : FairData.getInstance().exhibitors)
			if (item.getProperty("NAME").equals("Apex Inverters"))
				apex = item;
		assertNull(GeoItemTools.toNavigationItem(apex));
		// Without a stand the subline is the empty string.
		assertEquals("", ExhibitorTools.getFullNameOfFirstStand(RuntimeEnvironment.getApplication(), apex));
	}
}
