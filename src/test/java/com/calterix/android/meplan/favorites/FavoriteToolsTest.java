/*
 * Checks favourites through the shared FairData singleton and FavoriteTools, with AppHost starting
 * the main activity at the start of each test. The first test works out the expected preselection
 * from the exhibitors' PRESELECTED-FAVORITE property and compares it with the start of the
 * favourites list. The second test changes the favourites, saves them, loads the data again into a
 * new FairData instance and checks the result by uid. The third test marks a category from its
 * list row, relaunches the activity and opens that category again from the right drawer.
 */
package com.calterix.android.meplan.favorites;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.FeatureScreens;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.categories.CategoryCollectionFragment;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.drawer.DrawerItemKind;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Favourites: the preselected ones on a first start, and the user's own (with notes) kept across
 * starts.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteToolsTest
{
	@Test
	public void firstStartPreselectsTheMarkedItems() throws Exception
	{
		AppHost.start();
		FairData fairData = FairData.getInstance();
		ArrayList<GeoItem> marked = new ArrayList<GeoItem>();
		// The match ignores case, so "true" or "True" also counts as marked, and marked keeps the
		// order of the exhibitors list.
		for (GeoItem item : fairData.exhibitors)
			if ("TRUE".equalsIgnoreCase(item.getProperty("PRESELECTED-FAVORITE")))
				marked.add(item);
		// Without at least one marked exhibitor, the subList and contains checks below would pass
		// without testing anything.
		assertFalse(marked.isEmpty());
		// The marked items must be the first entries of favorites, in exhibitor order; subList(0,
		// n) throws if favorites holds fewer than n items.
		assertEquals(marked, fairData.favorites.subList(0, marked.size()));
		// Each exhibitor must be a favourite exactly when it is marked, so no unmarked exhibitor
		// may be preselected.
		for (GeoItem item : fairData.exhibitors)
			assertEquals(marked.contains(item), FavoriteTools.contains(item));
	}

	@Test
	public void favoritesAndNotesAreKeptAcrossStarts() throws Exception
	{
		MainActivity activity = AppHost.start();
		FairData fairData = FairData.getInstance();
		GeoItem event = fairData.events.get(0);
		GeoItem preselected = fairData.favorites.get(0);
		GeoItem note = new GeoItem();
		note.addProperty("KIND", "NOTE");
		note.addProperty("NAME", "Bring the catalogue");
		FavoriteTools.add(event);
		// Adding the same event twice is part of the state that gets saved, and the size check
		// after the reload compares against the size at save time.
		FavoriteTools.add(event);
		FavoriteTools.remove(preselected);
		// The note is appended straight to the list, not through FavoriteTools, so it is the last
		// entry when saved; the final check reads it at saved - 1.
		fairData.favorites.add(note);
		FavoriteTools.save();
		// The count is taken after saving, so the reload must give exactly this count: the event,
		// the note, and no removed preselected item.
		int saved = fairData.favorites.size();

		FairData.createAndGetInstance(activity).setDelegate(activity);
		// Loading runs asynchronously, so the test polls isLoaded for up to 30 seconds before it
		// reads the new instance.
		assertTrue(AppHost.await(() -> FairData.getInstance().isLoaded(), 30000));
		fairData = FairData.getInstance();
		GeoItem reloaded = null;
		// The events are new objects after the reload, so the old event is found by uid; reloaded
		// stays null if no uid matches.
		for (GeoItem item : fairData.events)
			if (item.getUid().equals(event.getUid()))
				reloaded = item;
		// A different object proves the data was rebuilt, so the contains check cannot pass just
		// because it is the same object as before.
		assertNotSame(event, reloaded);
		assertTrue(FavoriteTools.contains(reloaded));
		// The removal must survive the reload even though this item is preselected on a first
		// start.
		assertFalse(FavoriteTools.contains(preselected));
		assertEquals(saved, fairData.favorites.size());
		assertEquals("Bring the catalogue", fairData.favorites.get(saved - 1).getProperty("NAME"));
	}

	@Test
	public void categoryFavoriteOpensTheCategoryAfterARestart() throws Exception
	{
		MainActivity activity = AppHost.start();
		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.Categories2);
		int row = FeatureScreens.indexOf(activity, TableItemKind.Category);
		GeoItem topic = (GeoItem) FeatureScreens.rows(activity).get(row).obj;
		// The row view comes from the list's own adapter, so the click runs the same favourites
		// handler that the screen uses.
		View view = FeatureScreens.list(activity).getAdapter().getView(row, null, FeatureScreens.list(activity));
		view.findViewById(R.id.layoutFavorites).performClick();
		AppHost.idle();

		activity = AppHost.launch().get();
		assertTrue(AppHost.awaitLoaded(activity, 30000));
		ListView drawer = (ListView) activity.findViewById(R.id.listDrawerRight);
		// The loop does not stop at the first match; it clicks every drawer row whose object is
		// MyCategories2.
		for (int i = 0; i < drawer.getAdapter().getCount(); i++)
			if (((TableItem) drawer.getAdapter().getItem(i)).obj == DrawerItemKind.MyCategories2)
				drawer.performItemClick(null, i, i);
		AppHost.idle();
		// The favourite row is found by the category's NAME, and tapping it must open a
		// CategoryCollectionFragment titled with that name.
		FeatureScreens.tapRow(activity, FeatureScreens.rowOfItem(activity, topic.getProperty("NAME")));
		assertTrue(activity.getActiveFragment() instanceof CategoryCollectionFragment);
		assertEquals(topic.getProperty("NAME"), activity.getActionBar().getTitle());
	}
}
