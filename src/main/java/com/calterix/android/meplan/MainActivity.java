/*
 * Hosts the whole app in one activity: onCreate builds both drawers, shows a LiveFragment, starts
 * fair data loading with itself as delegate, and hides the action bar behind a start image. The
 * first onFairDataLoaded sets up reminders, push, analytics, colours and the drawer toggle, then
 * sets loaded so that onCreateOptionsMenu builds the menu. Later loads only refresh the time table
 * and rebroadcast. calcRoute and onRouteCalced share routeProvider and the progress dialog across
 * an async route calculation. The static instance lets static helpers such as
 * setFilterButtonVisibleAndEnabled reach the live menu.
 */
package com.calterix.android.meplan;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.calterix.android.locator.Location;
import com.calterix.android.locator.LocationListener;
import com.calterix.android.locator.LocationManager;
import com.calterix.android.meplan.connection.ConnectionTest;
import com.calterix.android.meplan.data.BroadcastEvents;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.IFairDataDelegate;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.MeplanLocationProvider;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.data.PosSource;
import com.calterix.android.meplan.drawer.DrawerTools;
import com.calterix.android.meplan.drawer.LeftDrawer;
import com.calterix.android.meplan.drawer.RightDrawer;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.general.CustomResource;
import com.calterix.android.meplan.general.FulltextSearch;
import com.calterix.android.meplan.live.LiveFragment;
import com.calterix.android.meplan.map.MapTools;
import com.calterix.android.meplan.map.RouteFragment;
import com.calterix.android.meplan.notes.NotesFragment;
import com.calterix.android.meplan.timetable.EventReminder;
import com.calterix.android.meplan.timetable.TimeTableFragment;
import com.calterix.android.meplan.timetable.TimeTableTools;
import com.calterix.android.routes.GpsPos;
import com.calterix.android.routes.IRouteProviderListener;
import com.calterix.android.routes.RouteProvider;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends FragmentActivity implements IFairDataDelegate, IRouteProviderListener, LocationListener
{
	/**
	 * Stays false until the first onFairDataLoaded, so any menu requested before data exists is
	 * left empty.
	 */
	private boolean loaded = false;
	/**
	 * Set in onCreate to the most recently created activity; read by getInstance and
	 * setFilterButtonVisibleAndEnabled.
	 */
	private static MainActivity instance;

	/**
	 * Assigned only by initGA when a tracking id is configured; null otherwise.
	 */
	public static Tracker tracker;

	/**
	 * Chosen on the first data load from the fair's font colour; picks the black menu resource and
	 * black icons.
	 */
	public static boolean isBlackMenu = false;

	private LocationManager locationManager;
	private MeplanLocationProvider locationProvider;

	private DrawerLayout m_DrawerLayout;
	private View m_DrawerRight;
	private LeftDrawer m_LeftDrawerTools;
	private RightDrawer m_RightDrawerTools;
	private ActionBarDrawerToggle drawerToggle;

	private RouteProvider routeProvider;
	private ProgressDialog pd;

	/**
	 * Read for titles, the drawer indicator and back navigation; null means no fair fragment is
	 * shown and the app name is used as the title.
	 */
	public FairFragment rootFragment;

	/**
	 * Built on the first getResources call and kept for the life of the activity.
	 */
	private Resources customResource;

	/**
	 * Returns the root fragment's top child when the root is a FairFragment, otherwise the root
	 * itself, which may be null.
	 */
	public Fragment getActiveFragment()
	{
		Fragment res = getRootFragment();
		if (res instanceof FairFragment)
		{
			res = ((FairFragment) res).topFragment();
		}
		return res;
	}

	public FairFragment getRootFragment()
	{
		return rootFragment;
	}

	public MeplanLocationProvider getLocationProvider()
	{
		return locationProvider;
	}

	@Override
	public Resources getResources()
	{
		// Every getResources call in this class, including the icon lookup and the push channel
		// fallback, goes through this CustomResource.
		if (customResource == null)
		{
			customResource = new CustomResource(super.getAssets(), super.getResources().getDisplayMetrics(), super.getResources()
					.getConfiguration());
		}

		return customResource;
	}

	/**
	 * Null until the menu is first inflated after loading; closeSearch and the filter toggle rely
	 * on them.
	 */
	private MenuItem m_MenuFilter, m_MenuSearch;
	private FulltextSearch fulltextSearch;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		if (loaded) {
			MenuInflater inflater = getMenuInflater();
			if (isBlackMenu)
				inflater.inflate(R.menu.menu_main_black, menu);
			else
				inflater.inflate(R.menu.menu_main, menu);

			// The title is only replaced while both drawers are closed, so a drawer's title, such
			// as the favorites one, stays visible.
			boolean drawerOpen = m_DrawerLayout.isDrawerOpen(Gravity.LEFT) || m_DrawerLayout.isDrawerOpen(m_DrawerRight);

			getActionBar();
			if (rootFragment != null && rootFragment instanceof FairFragment) {
				// With children on the stack the indicator is off, so the home button acts as an
				// up arrow and reaches onBackPressed through onOptionsItemSelected.
				drawerToggle.setDrawerIndicatorEnabled(!rootFragment.hasChilds());
				if (!drawerOpen)
					setTitle(rootFragment.getTitle());
			} else {
				drawerToggle.setDrawerIndicatorEnabled(true);
				if (!drawerOpen)
					setTitle(FairData.getInstance().appConfig.getProperty("NAME"));
			}

			m_MenuFilter = menu.findItem(R.id.menu_filter);
			// Each inflation creates a new item, so the stored flag is applied again here.
			setFilterButtonVisibleAndEnabled(isFilterButtonOn);
			m_MenuSearch = menu.findItem(R.id.menu_search);

			SearchView searchView = (SearchView) m_MenuSearch.getActionView();
			// Shows the search field expanded instead of as an icon.
			searchView.setIconifiedByDefault(false);
			replaceSearchIcon(searchView);
			searchView.setOnQueryTextListener(new OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					return false;
				}
				@Override
				public boolean onQueryTextChange(String newText) {
					// The results panel follows the text: typing "a" shows it, deleting back to an
					// empty string hides it; returning false leaves default handling in place.
					fulltextSearch.showSearchResults(newText.length() != 0);
					fulltextSearch.onSearch(newText);
					return false;
				}
			});
			searchView.setOnQueryTextFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Gaining focus shows the results panel and losing it hides it, whatever the
					// text.
					fulltextSearch.showSearchResults(hasFocus);
				}
			});
		}
		return true;
	}

	private void replaceSearchIcon(SearchView searchView) {
		// Looks up the platform's search icon view by name; if no such view exists, the default
		// icon stays.
		int searchImgId = getResources().getIdentifier("android:id/search_mag_icon", null, null);
		ImageView v = (ImageView) searchView.findViewById(searchImgId);
		if (v != null)
		{
			if (isBlackMenu)
				v.setImageResource(R.drawable.ic_menu_search_black);
			else
				v.setImageResource(R.drawable.ic_menu_search);
		}
	}

	/**
	 * Closes the search
	 */
	public void closeSearch()
	{
		// Works only after the menu has been built, since m_MenuSearch is set there.
		m_MenuSearch.collapseActionView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		getActionBar();

		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (drawerToggle.onOptionsItemSelected(item))
		{
			setTitle(FairData.getInstance().appConfig.getProperty("NAME"));
			m_DrawerLayout.closeDrawer(m_DrawerRight);
		}
		else
		{
			// Any other item first closes both drawers.
			m_DrawerLayout.closeDrawers();

			// Home reaches here only when the indicator is off, so it is treated as back.
			if (item.getItemId() == android.R.id.home) {
				onBackPressed();
			} else if (item.getItemId() == R.id.menu_filter) {
				Intent intent = new Intent();
				// Sent through the application context; the activity itself does not handle the
				// filter.
				intent.setAction("com.calterix.android.meplan.data.ACTION_EXHIBITORS_FILTER_CALLED");
				getApplicationContext().sendBroadcast(intent);
			} else if (item.getItemId() == R.id.menu_favorites) {
				// Favorites toggles the right drawer and sets the "My ..." title while it is open.
				if (m_DrawerLayout.isDrawerOpen(m_DrawerRight)) {
					m_DrawerLayout.closeDrawer(m_DrawerRight);
				} else {
					setTitle("My " + FairData.getInstance().appConfig.getProperty("NAME"));
					m_DrawerLayout.openDrawer(m_DrawerRight);
				}
			} else {
				// Items not handled here return the superclass result; all others report true.
				return super.onOptionsItemSelected(item);
			}
		}

		return true;
	}

	public DrawerLayout getDrawerLayout()
	{
		return m_DrawerLayout;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	protected void onShowExit()
	{
		// Asks before leaving; OK ends the whole process with System.exit and Cancel just closes
		// the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setPositiveButton(LCIDString.getString("EXITDLG.OK"), new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				System.exit(0);
			}
		});

		builder.setNegativeButton(LCIDString.getString("EXITDLG.CANCEL"), new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		builder.setTitle(LCIDString.getString("EXITDLG.TITLE"));
		builder.setMessage(LCIDString.getString("EXITDLG.MESSAGE"));

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// popChild is tried first; only if nothing was popped does the code fall back. Example: a
		// child inside Notes is popped by the first back, the second switches to a new
		// LiveFragment, the third shows the exit dialog.
		if (rootFragment == null || !rootFragment.popChild()) {
			if (rootFragment == null || (rootFragment instanceof LiveFragment)) {
				onShowExit();
			} else {
				LiveFragment fragment = new LiveFragment("LIVE");
				DrawerTools.switchToFragment(null, -1, fragment);
				getActionBar().setTitle(FairData.getInstance().appConfig.getProperty("NAME"));
			}
		} else {
			// the up arrow gives way to the drawer icon again once the last child is gone
			invalidateOptionsMenu();
		}
	}

	/**
	 * Logs the per-app memory class in megabytes and the VM's maximum heap in bytes at warning
	 * level.
	 */
	public void logMemory() {
		Runtime rt = Runtime.getRuntime();
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		Log.w("logMemory", "memoryClass:" + Integer.toString(am.getMemoryClass()) + ", maxMemory:" + Long.toString(rt.maxMemory()));
	}

	/**
	 * True from each onPause until the next onResume, and also before the first resume.
	 */
	public static boolean appInBackground = true;

	/**
	 * Read from preferences on the first data load; a "yes" changes it only in memory, while a
	 * "no" is also stored.
	 */
	private static boolean notificationsDisabledAfterFirstStart = false;

	public static boolean notificationDisabledAfterFirstStart() {
		return notificationsDisabledAfterFirstStart;
	}

	/**
	 * The flag is stored before the dialog opens, so the question is asked only once even if
	 * dismissed without a choice; a "no" is stored too, and read back on every later start.
	 */
	private void checkReminderSetting() {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		notificationsDisabledAfterFirstStart = sp.getBoolean("notificationsdisabled", false);
		if (!sp.getBoolean("isnotfirststart", false)) {
			SharedPreferences.Editor e = sp.edit();
			e.putBoolean("isnotfirststart", true);
			e.apply();
			new AlertDialog.Builder(this)
					.setTitle(LCIDString.getString("NOTIFICATIONS.SETTING.ALERT.TITLE"))
					.setMessage(LCIDString.getString("NOTIFICATIONS.SETTING.ALERT.MESSAGE"))
					.setPositiveButton(LCIDString.getString("NOTIFICATIONS.SETTING.ALERT.YES"),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									notificationsDisabledAfterFirstStart = false;
								}
							})
					.setNegativeButton(LCIDString.getString("NOTIFICATIONS.SETTING.ALERT.NO"),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									notificationsDisabledAfterFirstStart = true;
									sp.edit().putBoolean("notificationsdisabled", true).apply();
								}
							})
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();
		}
	}

	/**
	 * Created on the first data load; while null, onResume and onPause skip reminder handling.
	 */
	private EventReminder eventReminder;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

		ActionBar actionBar = getActionBar();
		// Stays hidden behind the start image until onFairDataLoaded shows it in the fair's
		// primary colour.
		actionBar.hide();

		setContentView(R.layout.activity_main);

		instance = this;

		fulltextSearch = new FulltextSearch((LinearLayout) findViewById(R.id.layoutFulltextSearch));

		locationProvider = new MeplanLocationProvider(this);

		// Loading starts here; the result arrives through onFairDataLoaded or onFairDataError.
		fairData = FairData.createAndGetInstance(this);
		fairData.setDelegate(this);

		m_DrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Must exist before onPostCreate and onConfigurationChanged use it; on a black menu it is
		// replaced before being registered as the drawer listener.
		drawerToggle = new ActionBarDrawerToggle(this,
				m_DrawerLayout,
				R.drawable.ic_drawer, R.string.DRAWER_EVENTS, R.string.DRAWER_EVENTS) {

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};

		m_DrawerRight = findViewById(R.id.listDrawerRight);

		m_LeftDrawerTools = new LeftDrawer(this);
		m_LeftDrawerTools.init();

		m_RightDrawerTools = new RightDrawer(this);
		m_RightDrawerTools.init();

		// The first content shown is the live view, the same fragment back navigation falls back
		// to.
		LiveFragment fragment = new LiveFragment("LIVE");
		DrawerTools.switchToFragment(null, -1, fragment);

		if (locationManager == null) {
			locationManager = LocationManager.getService(MainActivity.this);
		}
		// Updates come to onLocationChanged until onDestroy removes this listener.
		locationManager.requestLocationUpdates(MainActivity.this, 2000, 1000, MainActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location service outlives this activity; it must not keep calling it.
		locationManager.removeUpdates(MainActivity.this);
	}

	@Override
	public void onResume() {
		super.onResume();

		appInBackground = false;
		// Before the first data load a resume does nothing more; afterwards each resume rechecks
		// the connection and moves reminders back from alarms into the in-process thread.
		if (fairDataLoadedMinOneTime) {
			new ConnectionTest().check(this);
			if (eventReminder != null) {
				eventReminder.resetAllAlarms();
				eventReminder.startReminderThread();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the flag RefreshRunnable polls, stops the time line thread, and hands reminders
		// to alarms before stopping the reminder thread, so reminders continue in the background.
		appInBackground = true;
		isRefreshThreadRunning = false;
		TimeTableFragment.stopTimeLineThread();
		if (eventReminder != null) {
			eventReminder.createAndFireAlarms();
			eventReminder.stopReminderThread();
		}
	}

	private Thread refreshThread;
	/**
	 * Polled by RefreshRunnable's loop; clearing it ends the loop after the current sleep.
	 */
	boolean isRefreshThreadRunning;
	/**
	 * Separates the first successful load, which does the one-time setup, from later reloads.
	 */
	private boolean fairDataLoadedMinOneTime = false;
	int progress = 0;

	private void startRefreshThread()
	{
	}

	/**
	 * Push is set up only when both the application id and the client key are present and
	 * non-empty; otherwise it returns without subscribing.
	 */
	private void initPush() {

		Log.w("MainActivity", "initPush");

		String appID = null;
		if (FairData.getInstance().appConfig.hasProperty("PUSH-APPLICATION-ID")) {
			appID = FairData.getInstance().appConfig.getProperty("PUSH-APPLICATION-ID");
		}
		if (appID == null || appID.length() == 0) {
			return;
		}

		String pushKey = null;
		if (FairData.getInstance().appConfig.hasProperty("PUSH-CLIENT-KEY")) {
			pushKey = FairData.getInstance().appConfig.getProperty("PUSH-CLIENT-KEY");
		}
		if (pushKey == null || pushKey.length() == 0) {
			return;
		}

		Parse.initialize(this, appID, pushKey);

		// Fall back to the channel from the string resources if no localized one exists
		final String key = "PUSH-CHANNEL";
		String channel = LCIDString.getString(key);
		// The key coming back unchanged, in any case, means no localized channel, so the string
		// resource is used instead.
		if (channel.equalsIgnoreCase(key)) {
			channel = getResources().getString(R.string.PUSH_CHANNEL);
		}

		if (channel == null)
			channel = "";

		// The subscription runs in the background and its result is not examined.
		ParsePush.subscribeInBackground(channel, new SaveCallback() {
			@Override
			public void done(ParseException e) {
			}
		});
	}

	final void onRefreshThread() {
	}

	private void initGA() {
		// An empty tracking id leaves tracker null and writes a note to standard error.
		final String gtid = fairData.appConfig.getProperty("GOOGLE-TRACKINGID");

		if (gtid.length() == 0) {
			System.err.println("MainActivity cant start GA becauce GOOGLE-TRACKINGID empty.");
			return;
		}
		GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
		tracker = ga.getTracker(gtid);

		// Send initial screen load.
		HashMap<String, String> hitParameters = new HashMap<String, String>();
		// Sends one "appview" hit named "Home Screen" through the tracker's parameter map.
		hitParameters.put("&t", "appview");
		hitParameters.put("&cd", "Home Screen");
		tracker.send(hitParameters);
	}

	private void setBlackTitleDrawerToggleAndBackButton() {
		// Finds the platform action bar title view by name; it is changed only if found.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		TextView title = (TextView) findViewById(titleId);
		// An action bar without this view (another decor) keeps its own title colour.
		if (title != null) {
			title.setTextColor(Color.BLACK);
		}
		// Replaces the white toggle with one using the black icon; because onFairDataLoaded calls
		// this before registering the drawer listener, the black toggle is the one registered.
		drawerToggle = new ActionBarDrawerToggle(this, m_DrawerLayout, R.drawable.ic_drawer_black, R.string.DRAWER_EVENTS, R.string.DRAWER_EVENTS) {
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		// Applies the new indicator at once instead of waiting for onPostCreate.
		drawerToggle.syncState();
	}

	@Override
	public void onRouteCalced(RouteProvider routeProvider, boolean pathNotNull) {
		// The progress dialog closes for any result; results from a provider that was cancelled
		// (set to null) or replaced by a newer calcRoute are ignored.
		pd.cancel();
		if (this.routeProvider != routeProvider) return;
		if (pathNotNull == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setPositiveButton(LCIDString.getString("CALCROUTEERR.BUTTON"), new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			builder.setTitle(LCIDString.getString("CALCROUTEERR.TITLE"));
			builder.setMessage(LCIDString.getString("CALCROUTEERR.MESSAGE"));

			AlertDialog dialog = builder.create();
			dialog.show();

		} else {
			// The tag holds the point list calcRoute stored before starting.
			ArrayList<NamedGeoPoint> geoPoints = (ArrayList<NamedGeoPoint>) routeProvider.getTag();
			RouteFragment.show(geoPoints, routeProvider.getRouteParts());
		}
	}

	protected void calcRoute(ArrayList<NamedGeoPoint> geoPoints) {
		// The dialog cannot be dismissed except by its cancel button, which drops routeProvider so
		// a late result is ignored.
		pd = new ProgressDialog(this);
		pd.setMessage(LCIDString.getString("CALCROUTE.MESSAGE"));
		pd.setTitle(LCIDString.getString("CALCROUTE.TITLE"));
		pd.setCancelable(false);
		pd.setButton(ProgressDialog.BUTTON_NEGATIVE, LCIDString.getString("CALCROUTE.BUTTON.CANCEL"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				routeProvider = null;
				dialog.dismiss();
			}
		});
		pd.show();

		routeProvider = new RouteProvider(this, "YOUR_ROUTE_PROVIDER_KEY");
		FairData fairData = FairData.getInstance();
		// Landmark POIs are passed only when fair data has loaded them.
		if (fairData != null && fairData.landmarkPOIs != null)
			routeProvider.setLandmarkPOIs(fairData.landmarkPOIs);
		ArrayList<GpsPos> gpsPosCollection = new ArrayList<GpsPos>();
		// Each point becomes a GpsPos with the same latitude, longitude and level, in the same
		// order.
		for (NamedGeoPoint geoPoint : geoPoints) {
			gpsPosCollection.add(new GpsPos(geoPoint.getLatitude(), geoPoint.getLongitude(), geoPoint.getLevel()));
		}

		// Stored before the async call so onRouteCalced can show the named points with the route
		// parts.
		routeProvider.setTag(geoPoints);
		routeProvider.calcRouteAsync(gpsPosCollection, this);
	}

	public static MainActivity getInstance() {
		return instance;
	}

	private FairData fairData;

	@Override
	public void onFairDataLoaded() {
		// Already loaded once: only refresh the time table and notify listeners
		if (fairDataLoadedMinOneTime) {
			TimeTableTools.initTimeTableEnabledWithAppConfig();
			BroadcastEvents.fireEvent(this, "com.calterix.android.meplan.data.ACTION_DATA_LOADED");
			return;
		}
		fairDataLoadedMinOneTime = true;

		startRefreshThread();

		// Runs before the reminder is created, so the notification flag is read from preferences
		// first.
		checkReminderSetting();
		if (eventReminder == null) {
			eventReminder = new EventReminder();
		}

		initPush();

		initGA();

		TimeTableTools.initTimeTableEnabledWithAppConfig();

		// A non-white font colour gives black menu icons and title text.
		isBlackMenu = !FairData.isFontColorWhite();
		if (isBlackMenu) setBlackTitleDrawerToggleAndBackButton();

		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(FairData.getPrimaryColor()));
		actionBar.show();

		// Hides the start image that covered the content during loading.
		findViewById(R.id.imageStartScreen).setVisibility(View.GONE);

		if (!loaded)
		{
			loaded = true;

			// Registered only once; invalidateOptionsMenu then rebuilds the menu now that loaded
			// is true.
			m_DrawerLayout.setDrawerListener(drawerToggle);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
			invalidateOptionsMenu();
		}
		// Listeners hear about the first load only after the action bar and menu are ready.
		BroadcastEvents.fireEvent(this, "com.calterix.android.meplan.data.ACTION_DATA_LOADED");
	}

	public FragmentManager getMyFragmentManager()
	{
		return getSupportFragmentManager();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Null or invalid fixes are ignored; valid ones go to the shared location provider.
		if (location != null && location.isValid()) {
			MeplanLocationProvider.getInstance().setAutoLocation(this, location);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results other than OK are dropped entirely, including the forwarding to NotesFragment
		// below.
		if (resultCode != RESULT_OK) return;
		if (intent != null) {
			// Request 2 returns a position string; only non-automatic sources set a virtual
			// position, and listeners are told about both the kind and the location.
			if (requestCode == 2) {
				String p = intent.getStringExtra("POS");
				NamedGeoPoint pos = MapTools.toGeoPoint(p);
				locationProvider.setKind(pos.getPosSource());
				if (pos.getPosSource() != PosSource.Auto)
					locationProvider.setVirtualPos(pos);
				MeplanLocationProvider.fireKindChanged(this);
				MeplanLocationProvider.fireLocationChanged(this);
			} else if (requestCode == 3) {
				// Request 3 returns route points; any parsing or route start error is swallowed,
				// so nothing is shown.
				try {
					String points = intent.getStringExtra("POINTS");
					ArrayList<NamedGeoPoint> geoPoints = MapTools.toGeoPoints(points);
					calcRoute(geoPoints);
				} catch (Exception e) {
				}
			}
		}
		// OK results for any request code, including 2 and 3, are also passed to an active
		// NotesFragment.
		Fragment fragment = getActiveFragment();
		if (fragment instanceof NotesFragment) {
			NotesFragment notesFragment = (NotesFragment) fragment;
			notesFragment.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onFairDataError() {
		Log.w("MainActivity", "onFairDataError");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String title = "INTERNETCONNECTIONERROR.TITLE";
		{
			// The key coming back unchanged means no translation; the string resource is then
			// tried, and the key itself is shown if that is empty or fails.
			final String v = LCIDString.getString(title);
			if (v != null && v.equals(title) == false)
				title = v;
			else {
				try {
					title = getApplicationContext().getString(R.string.INTERNETCONNECTIONERROR_TITLE);
				} catch (Throwable e) {
				}
			}
			if (title == null || title.length() == 0)
				title = "INTERNETCONNECTIONERROR.TITLE";
		}
		String message = "INTERNETCONNECTIONERROR.MESSAGE";
		{
			final String v = LCIDString.getString(message);
			if (v != null && v.equals(message) == false)
				message = v;
			else {
				try {
					message = getApplicationContext().getString(R.string.INTERNETCONNECTIONERROR_MESSAGE);
				} catch (Throwable e) {
				}
			}
			if (message == null || message.length() == 0)
				message = "INTERNETCONNECTIONERROR.MESSAGE";
		}
		String button_retry = "INTERNETCONNECTIONERROR.RETRY";
		{
			final String v = LCIDString.getString(button_retry);
			// A null lookup leaves the key as the button text.
			if (v != null && v.equals(button_retry)) {
				try {
					button_retry = getApplicationContext().getString(R.string.INTERNETCONNECTIONERROR_RETRY);
				} catch (Throwable e) {
				}
			} else if (v != null) {
				button_retry = v;
			}
			if (button_retry == null || button_retry.length() == 0)
				button_retry = "INTERNETCONNECTIONERROR.RETRY";
		}
		String button_cancel = "INTERNETCONNECTIONERROR.CANCEL";
		{
			final String v = LCIDString.getString(button_cancel);
			if (v != null && v.equals(button_cancel)) {
				try {
					button_cancel = getApplicationContext().getString(R.string.INTERNETCONNECTIONERROR_CANCEL);
				} catch (Throwable e) {
				}
			} else {
				button_cancel = v;
			}
			if (button_cancel != null && button_cancel.length() == 0)
				button_cancel = "INTERNETCONNECTIONERROR.CANCEL";
		}

		builder.setTitle(title);
		builder.setMessage(message);
		// Not cancelable, so the dialog ends only through retry, which creates FairData again and
		// re-registers this activity to get the next result.
		builder.setCancelable(false);
		builder.setPositiveButton(button_retry, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				fairData = FairData.createAndGetInstance(MainActivity.this);
				fairData.setDelegate(MainActivity.this);
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Static so a value set before the menu exists is applied when the menu is built.
	 */
	private static boolean isFilterButtonOn = false;

	/**
	 * Kept for each menu built from now on; an existing menu shows it at once.
	 */
	public static void setFilterButtonVisibleAndEnabled(boolean isOn)
	{
		// Kept for each menu built from now on; an existing menu item is shown or hidden at once.
		isFilterButtonOn = isOn;
		if (instance != null && instance.m_MenuFilter != null) {
			instance.m_MenuFilter.setVisible(isOn);
			instance.m_MenuFilter.setEnabled(isOn);
		}
	}
}
