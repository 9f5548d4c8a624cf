/*
 * Tests the popup menu on list rows and the favourite button in a details header, each time
 * against a started MainActivity. The helper open clicks a row's context-menu layout and returns
 * the popup that Robolectric recorded last. The helper click calls that popup's item listener
 * directly with the item for an id, so no popup is ever drawn. Results are read from
 * FavoriteTools, from intents the activity started, and from the resource id of the header icon's
 * drawable.
 */
package com.calterix.android.meplan.general;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.favorites.FavoriteTools;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemInflater;
import com.calterix.android.meplan.tableview.TableItemKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The item context menu of the list rows and the buttons of a details header.
 */
@RunWith(RobolectricTestRunner.class)
public class ContextMenuTest
{
	/**
	 * Returns the latest popup that ShadowPopupMenu recorded, so the click must create the popup
	 * synchronously, and the popup must be read before any other popup opens.
	 */
	private static PopupMenu open(View row)
	{
		row.findViewById(R.id.layoutContextMenu).performClick();
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	private static void click(PopupMenu popup, int id)
	{
		// Calling the listener directly skips showing the menu; findItem gives null for an id the
		// menu lacks, and that null would reach the listener.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
	}

	@Test
	public void featuredExhibitorMenuTogglesFavoriteAndShares() throws Exception
	{
		MainActivity activity = AppHost.start();
		ListView list = (ListView) activity.getRootFragment().getView().findViewById(R.id.listItems);
		// Scans from row 0 for the first GridItem; getItem throws past the end if the list has
		// none.
		int grid = 0;
		while (((TableItem) list.getAdapter().getItem(grid)).itemKind != TableItemKind.GridItem)
			grid++;
		View row = list.getAdapter().getView(grid, null, list);
		// The exhibitor is taken from the context-menu layout's tag, which is the object the menu
		// acts on.
		GeoItem exhibitor = (GeoItem) row.findViewById(R.id.layoutContextMenu).getTag();
		boolean wasFavorite = FavoriteTools.contains(exhibitor);

		Menu menu = open(row).getMenu();
		// Only one of add and remove is offered, chosen by the current state: for a favourite the
		// add item must be missing, otherwise the remove item.
		assertNull(menu.findItem(wasFavorite ? R.id.menuAddToFav : R.id.menuRemoveFromFav));
		assertEquals(LCIDString.getString("MENU.SHARE"), menu.findItem(R.id.menuShare).getTitle().toString());
		click(ShadowPopupMenu.getLatestPopupMenu(), wasFavorite ? R.id.menuRemoveFromFav : R.id.menuAddToFav);
		assertEquals(!wasFavorite, FavoriteTools.contains(exhibitor));

		// The menu is opened again because the earlier popup was built for the old favourite
		// state.
		click(open(row), R.id.menuShare);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Sharing goes through a chooser, so the actual send intent is taken from the chooser's
		// EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains(exhibitor.getProperty("NAME")));
		// Hall and stand are expected joined by ", "; for example, HALL "B2" and STAND "101" must
		// appear as "B2, 101".
		assertTrue(text.contains(exhibitor.getProperty("HALL") + ", " + exhibitor.getProperty("STAND")));
		// The placeholder in the share text must have been replaced before sending.
		assertFalse(text.contains("[Veranstaltungsname]"));
	}

	@Test
	public void eventMenuAddsItToTheCalendar() throws Exception
	{
		MainActivity activity = AppHost.start();
		GeoItem event = FairData.getInstance().events.get(0);
		// The event row is inflated directly from a TableItem with no parent, not taken from a
		// list, so only the inflater and the menu are involved.
		View row = TableItemInflater.inflateItemView(LayoutInflater.from(activity), null, new TableItem(TableItemKind.Event, event));
		click(open(row), R.id.menuAddToCal);
		Intent insert = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(event.getProperty("NAME"), insert.getStringExtra(CalendarContract.Events.TITLE));
		// The end time must be strictly after the begin time; a missing extra reads as 0.
		assertTrue(insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) > insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
	}

	@Test
	public void headerFavoriteButtonTogglesAndFollowsChanges() throws Exception
	{
		MainActivity activity = AppHost.start();
		Intent changed = new Intent("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");
		// The number of receivers for the favourites-changed action before the header exists is
		// the baseline for the final check.
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(changed).size();
		GeoItem exhibitor = FairData.getInstance().exhibitors.get(0);
		HeaderButtonsView header = (HeaderButtonsView) LayoutInflater.from(activity).inflate(R.layout.header_buttons, null);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Adding the header to the content view attaches it to the window, so it can react to
		// changes until it is removed.
		content.addView(header);
		header.setGeoItem(exhibitor);
		boolean wasFavorite = FavoriteTools.contains(exhibitor);
		ImageView icon = (ImageView) header.findViewById(R.id.imageFav);
		// getCreatedFromResId gives the resource the icon was loaded from, and this must match the
		// starting favourite state.
		assertEquals(wasFavorite ? R.drawable.icon_favorite1 : R.drawable.icon_no_favorite, shadowOf(icon.getDrawable()).getCreatedFromResId());

		header.findViewById(R.id.buttonFavorites).performClick();
		// Idling runs work posted by the click before the icon is checked again.
		AppHost.idle();
		assertEquals(!wasFavorite, FavoriteTools.contains(exhibitor));
		assertEquals(wasFavorite ? R.drawable.icon_no_favorite : R.drawable.icon_favorite1, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// once its screen is gone the header no longer listens
		content.removeView(header);
		// Back at the baseline count means detaching the view removed the receiver the header had
		// registered.
		assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(changed).size());
	}
}
