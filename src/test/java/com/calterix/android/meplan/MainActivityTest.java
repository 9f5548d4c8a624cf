/*
 * Drives MainActivity under Robolectric through AppHost and checks the app shell once the fair
 * data is served: the title and start image, the one-time notifications question and its stored
 * answer, the retry dialog when loading fails, the drawers and action-bar items, full-text search,
 * up and back navigation, a push after stop, network loss on resume, and screen tracking. Most
 * tests begin with AppHost.start and call AppHost.idle after each action, so work the action posts
 * has run before the assertions read the screen. The static notifications flag on MainActivity is
 * not reset by the runner, so the test that changes it writes it back to false at its end.
 */
package com.calterix.android.meplan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.exhibitors.ExhibitorDetailsFragment;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.live.LiveFragment;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Map;


/**
 * The app's start and the jobs of its shell, through MainActivity as the launcher starts it
 * against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Half a second on the main looper: animations end.
	 */
	private static void settle()
	{
		// Idles many times rather than once, so work that one step posts for a later step, such as
		// the frames of an animation, also gets to run.
		for (int i = 0; i < 50; i++)
			AppHost.idle();
	}

	/**
	 * Depth-first search in child order that returns the view itself when it matches, else the
	 * first match among its descendants. For example, it reaches the SearchView that sits deep
	 * inside the decor view's action bar.
	 */
	private static <T> T find(View view, Class<T> type)
	{
		if (type.isInstance(view))
			return type.cast(view);
		// A view that neither matches nor has children ends its branch and leaves the result null.
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		// Null means nothing in this subtree matches, and the caller's loop then moves on to the
		// next sibling.
		return null;
	}

	private static String lcid(String key)
	{
		// Dialog titles are compared with the served texts, so the tests hold in whatever language
		// the server delivers.
		return LCIDString.getString(key);
	}

	@Test
	public void startShowsLiveHomeOfServedFairWithItsName() throws Exception
	{
		MainActivity activity = AppHost.start();

		String name = FairData.getInstance().appConfig.getProperty("NAME");
		// Guards the next assertion: two empty titles would otherwise compare equal without
		// proving anything.
		assertFalse(name.isEmpty());
		assertEquals(name, activity.getActionBar().getTitle());
		// The start image stays visible while loading and is hidden once the data has arrived.
		assertEquals(View.GONE, activity.findViewById(R.id.imageStartScreen).getVisibility());
		assertTrue(activity.getRootFragment() instanceof LiveFragment);
		assertFalse(MainActivity.isBlackMenu);
	}

	@Test
	public void firstStartAsksOnceAboutNotifications() throws Exception
	{
		AppHost.start();
		// After a first start the latest dialog is the notifications question.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(lcid("NOTIFICATIONS.SETTING.ALERT.TITLE"), shadowOf(dialog).getTitle().toString());
		// Answering with the negative button is what sets the stored answer checked next.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertTrue(MainActivity.notificationDisabledAfterFirstStart());

		// a restart begins with nothing in memory; the stored answer holds
		java.lang.reflect.Field answer = MainActivity.class.getDeclaredField("notificationsDisabledAfterFirstStart");
		answer.setAccessible(true);
		answer.set(null, false);
		// Clearing the shadow's record means the assertNull below sees only dialogs from the
		// second launch.
		ShadowAlertDialog.reset();
		MainActivity second = AppHost.launch().get();
		// The second launch also has to load before its dialogs and preferences mean anything.
		assertTrue(AppHost.awaitLoaded(second, 30000));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The first start left this preference true, which is why no question is asked again.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(second).getBoolean("isnotfirststart", false));
		// The flag was forced to false above, so its being true again comes from the stored
		// answer.
		assertTrue(MainActivity.notificationDisabledAfterFirstStart());

		// later tests start as a new process would
		answer.set(null, false);
	}

	@Test
	public void serverDownShowsRetryDialogAndRetryLoads() throws Exception
	{
		// The activity is only prepared and launched, not started, because AppHost.start would
		// wait for a load that is meant to fail here.
		AppHost.prepare();
		String port = System.getProperty("http.proxyPort");
		// Points the HTTP proxy at port 1 so that loading the fair data fails; the old value is
		// kept to restore it.
		System.setProperty("http.proxyPort", "1");
		MainActivity activity = AppHost.launch().get();
		assertTrue(AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(app.getString(R.string.INTERNETCONNECTIONERROR_TITLE), shadowOf(dialog).getTitle().toString());
		// The dialog cannot be cancelled, so the user has to answer it.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageStartScreen).getVisibility());

		// The port must be restored before retrying, otherwise the retry fails the same way.
		System.setProperty("http.proxyPort", port);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.awaitLoaded(activity, 30000));
		assertEquals(View.GONE, activity.findViewById(R.id.imageStartScreen).getVisibility());
	}

	@Test
	public void actionBarFavoritesOpensRightDrawerAndFilterIsBroadcast() throws Exception
	{
		MainActivity activity = AppHost.start();
		DrawerLayout drawer = activity.getDrawerLayout();

		// The favourites item opens the right-hand drawer, and the title becomes "My " followed by
		// the fair's name.
		shadowOf(activity).clickMenuItem(R.id.menu_favorites);
		slide(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.END));
		assertEquals("My " + FairData.getInstance().appConfig.getProperty("NAME"), activity.getTitle().toString());

		shadowOf(activity).clickMenuItem(R.id.menu_filter);
		// The filter item does not filter here itself; it sends this broadcast, which the
		// exhibitor list acts on.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.calterix.android.meplan.data.ACTION_EXHIBITORS_FILTER_CALLED".equals(i.getAction())));
		// After the filter click the drawer ends up closed, which this second slide lets settle.
		slide(drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.END));
	}

	/**
	 * Half a second of drawer animation (the steps drawing would take).
	 */
	private static void slide(DrawerLayout drawer)
	{
		// Each computeScroll lets the drawer's drag helpers advance the settling slide by one
		// step, as a drawn frame would; otherwise the drawer's open state would not change.
		for (int i = 0; i < 50; i++)
		{
			AppHost.idle();
			drawer.computeScroll();
		}
	}

	@Test
	public void searchListsMatchesGroupedAndOpensTheTappedItem() throws Exception
	{
		MainActivity activity = AppHost.start();
		GeoItem exhibitor = FairData.getInstance().exhibitors.get(0);
		String name = exhibitor.getProperty("NAME");

		View decor = activity.getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<View>();
		// The search action item is found by its content description, since it is an icon without
		// visible text.
		decor.findViewsWithText(found, activity.getString(R.string.menu_search), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
		// Lets the search view expand before it is looked up.
		settle();
		SearchView search = find(decor, SearchView.class);
		// A lower-case query checks that matching ignores case. Passing false sets the text
		// without submitting.
		search.setQuery(name.toLowerCase(), false);
		AppHost.idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutFulltextSearch).getVisibility());

		ListView results = (ListView) activity.findViewById(R.id.listSearchResult);
		int hit = -1;
		// Matches by identity with the data object; if the exhibitor appears in more than one row,
		// the last one wins.
		for (int i = 0; i < results.getAdapter().getCount(); i++)
		{
			TableItem row = (TableItem) results.getAdapter().getItem(i);
			if (row.obj == exhibitor)
				hit = i;
		}
		// Above 0, because row 0 must be the headline of the first group, as the next assertion
		// checks.
		assertTrue("the exhibitor is found", hit > 0);
		assertEquals(TableItemKind.Headline, ((TableItem) results.getAdapter().getItem(0)).itemKind);

		// Opening a result also hides the search layout.
		results.performItemClick(null, hit, hit);
		AppHost.idle();
		assertTrue(activity.getActiveFragment() instanceof ExhibitorDetailsFragment);
		assertEquals(View.GONE, activity.findViewById(R.id.layoutFulltextSearch).getVisibility());
	}

	@Test
	public void upAndBackPopChildThenGoLiveThenAskToExit() throws Exception
	{
		MainActivity activity = AppHost.start();
		// Clears the start-up dialog so that the assertNull further down checks only what back
		// navigation shows.
		ShadowAlertDialog.reset();
		FairFragment root = activity.getRootFragment();
		com.calterix.android.meplan.data.GeoItemTools.showDetails(FairData.getInstance().exhibitors.get(0));
		AppHost.idle();
		// showDetails pushes the details as a child of the current root fragment.
		assertTrue(root.hasChilds());

		// on a child screen the home button is the up arrow
		shadowOf(activity).clickMenuItem(android.R.id.home);
		AppHost.idle();
		assertFalse(root.hasChilds());
		// Going up pops the child but keeps the same root instance.
		assertSame(root, activity.getRootFragment());

		com.calterix.android.meplan.more.MoreFragment more = new com.calterix.android.meplan.more.MoreFragment();
		com.calterix.android.meplan.drawer.DrawerTools.switchToFragment(null, -1, more);
		AppHost.idle();
		// Back on a root other than Live switches to the Live root without asking anything.
		activity.onBackPressed();
		AppHost.idle();
		assertTrue(activity.getRootFragment() instanceof LiveFragment);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Back on the Live root asks whether to exit.
		activity.onBackPressed();
		assertEquals(lcid("EXITDLG.TITLE"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aChildPushedAfterTheActivityStoppedIsNotKept() throws Exception
	{
		AppHost.prepare();
		ActivityController<MainActivity> controller = AppHost.launch();
		assertTrue(AppHost.awaitLoaded(controller.get(), 30000));
		// The activity is paused and stopped before the push, which then leaves no child on the
		// root.
		controller.pause().stop();
		com.calterix.android.meplan.data.GeoItemTools.showDetails(FairData.getInstance().exhibitors.get(0));
		AppHost.idle();
		assertFalse(controller.get().getRootFragment().hasChilds());
	}

	@Test
	public void resumeWithoutNetworkTellsTheUser() throws Exception
	{
		ActivityController<MainActivity> controller;
		AppHost.prepare();
		controller = AppHost.launch();
		assertTrue(AppHost.awaitLoaded(controller.get(), 30000));
		// Clears any start-up dialog, so the dialog read below is the one the resume shows.
		ShadowAlertDialog.reset();

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a Wi-Fi network that is disconnected, which the resume has to notice.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
		// A pause and resume alone, without a reload, is enough to show the connection error
		// dialog.
		controller.pause().resume();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.INTERNETCONNECTIONERROR_TITLE), shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void screensAreTrackedWhenAnalyticsIsConfigured() throws Exception
	{
		MainActivity activity = AppHost.start();
		com.calterix.android.meplan.drawer.DrawerTools.switchToFragment(null, -1, new com.calterix.android.meplan.more.MoreFragment());
		AppHost.idle();
		boolean home = false, more = false;
		// In these hit maps "&cd" holds the screen name and "&t" the hit type. The flags are
		// OR-ed, so the order of hits does not matter.
		for (Map<String, String> hit : MainActivity.tracker.getHits())
		{
			home |= "Home Screen".equals(hit.get("&cd"));
			more |= "/More".equals(hit.get("&cd")) && "appview".equals(hit.get("&t"));
		}
		assertTrue(home);
		assertTrue(more);
	}
}
