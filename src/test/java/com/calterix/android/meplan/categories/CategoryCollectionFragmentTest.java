/*
 * Walks a category index on top of the started app: it builds a CategoryCollectionFragment for the
 * first category source, makes it the root, and taps through from a top-level category via a
 * sub-category to an exhibitor. The helpers read the active fragment's whole adapter and tap a row
 * by its position there. The link rules are checked against FairData's categories1 list, where a
 * category's LINK string contains the uids of what it leads to.
 */
package com.calterix.android.meplan.categories;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.exhibitors.ExhibitorDetailsFragment;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A category index: its top level, a category's sub-categories and exhibitors, and an exhibitor's
 * details from there.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryCollectionFragmentTest
{
	private static ArrayList<TableItem> rows(MainActivity activity)
	{
		// Reads all adapter items, including rows scrolled out of view, not only the child views
		// on screen.
		ListView list = (ListView) ((CategoryCollectionFragment) activity.getActiveFragment()).getView().findViewById(R.id.listItems);
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			result.add((TableItem) list.getAdapter().getItem(i));
		return result;
	}

	private static void click(MainActivity activity, TableItem row)
	{
		ListView list = (ListView) ((CategoryCollectionFragment) activity.getActiveFragment()).getView().findViewById(R.id.listItems);
		// indexOf finds the row among the current adapter items; the row has to come from the
		// screen shown now.
		int pos = rows(activity).indexOf(row);
		list.performItemClick(null, pos, pos);
		AppHost.idle();
	}

	@Test
	public void indexLeadsFromTopLevelToExhibitors() throws Exception
	{
		MainActivity activity = AppHost.start();
		// The root fragment shows nothing until setRootCategories fills it with the top level.
		CategoryCollectionFragment root = new CategoryCollectionFragment("Index", CategorySource.Categories1);
		root.setRootCategories();
		com.calterix.android.meplan.drawer.DrawerTools.switchToFragment(null, -1, root);
		AppHost.idle();

		TableItem top = null;
		for (TableItem row : rows(activity))
			if (row.itemKind == TableItemKind.Category && top == null)
				top = row;
		String topLinks = ((GeoItem) top.obj).getProperty("LINK");
		for (TableItem row : rows(activity))
			if (row.obj instanceof GeoItem)
				assertFalse("a sub-category is not on the top level", isLinkedByAny(((GeoItem) row.obj)));

		click(activity, top);
		assertTrue(activity.getRootFragment().hasChilds());
		TableItem exhibitor = null;
		for (TableItem row : rows(activity))
		{
			if (row.obj instanceof GeoItem)
				assertTrue(topLinks.contains(((GeoItem) row.obj).getUid().toString()));
			if (row.itemKind == TableItemKind.Category)
			{
				// Opens the first sub-category and stops, since the list shown changes with the
				// tap.
				click(activity, row);
				break;
			}
		}
		for (TableItem row : rows(activity))
			if (row.itemKind == TableItemKind.Exhibitor)
				exhibitor = row;
		click(activity, exhibitor);
		assertTrue(activity.getActiveFragment() instanceof ExhibitorDetailsFragment);
	}

	private static boolean isLinkedByAny(GeoItem item)
	{
		for (GeoItem category : FairData.getInstance().categories1)
		{
			String link = category.getProperty("LINK");
			// A substring test on the LINK text, so a category with no LINK links nothing.
			if (link != null && link.contains(item.getUid().toString()))
				return true;
		}
		return false;
	}

	@Test
	public void searchHitOfACategoryOpensItsLevel() throws Exception
	{
		MainActivity activity = AppHost.start();
		// Opening a category the way a search hit does shows its own level, titled with its name.
		GeoItemTools.showDetails(FairData.getInstance().categories1.get(0));
		AppHost.idle();
		assertTrue(activity.getActiveFragment() instanceof CategoryCollectionFragment);
		assertEquals(FairData.getInstance().categories1.get(0).getProperty("NAME"), activity.getActionBar().getTitle());
	}
}
