/*
 * Builds the left navigation drawer from the shared FairData singleton and its app config, and
 * turns a tapped entry into the fragment the main screen should show. init must run first: it
 * binds a TableAdapter to the list view and registers a receiver for the data-loaded broadcast.
 * Each broadcast rebuilds currentItems, so a tapped position always indexes the list the adapter
 * is showing. Each entry is a TableItem whose obj holds a DrawerItemKind. onItemClicked reads that
 * kind, findOrCreateFragment maps it to a FairFragment, and DrawerTools.switchToFragment shows it.
 * The static counting helpers decide which conference screen suits the loaded sessions.
 */
package com.calterix.android.meplan.drawer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.categories.CategoryCollectionFragment;
import com.calterix.android.meplan.categories.CategorySource;
import com.calterix.android.meplan.conferences.ConferenceCollectionFragment;
import com.calterix.android.meplan.conferences.SubConferenceCollectionFragment;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.events.EventGroupCollectionFragment;
import com.calterix.android.meplan.exhibitors.ExhibitorCollectionFragment;
import com.calterix.android.meplan.exhibitors.ExhibitorTools;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.guidedtours.GuidedToursFragment;
import com.calterix.android.meplan.jobs.JobsFragment;
import com.calterix.android.meplan.live.LiveFragment;
import com.calterix.android.meplan.map.MapFragment;
import com.calterix.android.meplan.more.MoreFragment;
import com.calterix.android.meplan.news.NewsCollectionFragment;
import com.calterix.android.meplan.pois.POICategoryCollectionFragment;
import com.calterix.android.meplan.publictransport.PublicTransportCollectionFragment;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.timetable.EventDayCollectionFragment;
import com.calterix.android.meplan.timetable.TimeTableFragment;
import com.calterix.android.meplan.timetable.TimeTableTools;
import com.calterix.android.meplan.twitter.TwitterFragment;
import com.calterix.android.meplan.youtube.YouTubeFragment;

import java.util.ArrayList;
import java.util.List;

public class LeftDrawer {

    /**
     * Used for view lookup, string resources, the action bar title and receiver registration.
     */
    private final Activity activity;

    private ListView listDrawer;
    /**
     * Must be the same list the adapter holds, because onItemClicked indexes it by the tapped list
     * position.
     */
    private ArrayList<TableItem> currentItems;
    private TableAdapter adapter;

    public LeftDrawer(final Activity activity) {
        this.activity = activity;
    }

    /**
     * True only for a non-null, non-empty YOUTUBE-CHANNEL config value, so a missing key and an
     * empty value both hide the YouTube entry.
     */
    protected boolean hasYouTube() {
        FairData fairData = FairData.getInstance();

        String channel = fairData.appConfig.getProperty("YOUTUBE-CHANNEL");

        return channel != null && channel.length() != 0;
    }

    protected boolean hasTwitter() {
        FairData fairData = FairData.getInstance();

        String name = fairData.appConfig.getProperty("TWITTER-NAME");

        return name != null && name.length() != 0;
    }

    /**
     * Same rule as hasYouTube, applied to JOBS-URL.
     */
    private boolean hasJobs() {
        FairData fairData = FairData.getInstance();

        String url = fairData.appConfig.getProperty("JOBS-URL");

        return url != null && url.length() != 0;
    }

    /**
     * The order of the adds is the display order. Home and Maps are always present; every other
     * entry appears only when its FairData collection is non-empty or its config value is set.
     * With no exhibitors, for example, Maps moves up to position 1, which is why clicks resolve
     * through this list and not through fixed indices.
     */
    protected ArrayList<TableItem> createCurrentItems() {
        ArrayList<TableItem> result = new ArrayList<TableItem>();

        FairData fairData = FairData.getInstance();

        // The Home headline is the fair's NAME config value, not a localized drawer string.
        result.add(createItem(fairData.appConfig.getProperty("NAME"), R.drawable.drawer_home,
                DrawerItemKind.Home));

        if (fairData.exhibitors.size() != 0)
            result.add(createItem(LCIDString.getString("DRAWER.EXHIBITORS"), R.drawable.drawer_exhibitor,
                    DrawerItemKind.Exhibitors));

        result.add(createItem(LCIDString.getString("DRAWER.MAPS"), R.drawable.drawer_map,
                DrawerItemKind.Maps));

        if (fairData.events.size() != 0)
            result.add(createItem(LCIDString.getString("DRAWER.EVENTS"), R.drawable.drawer_event,
                    DrawerItemKind.Events));

        if (fairData.conferences.size() != 0)
            result.add(createItem(LCIDString.getString("DRAWER.CONFERENCES"), R.drawable.drawer_conference,
                    DrawerItemKind.Conferences));

        if (fairData.categories1.size() != 0)
            result.add(createItem(LCIDString.getString("CATEGORIES1.TITLE"), R.drawable.drawer_categories1,
                    DrawerItemKind.Categories1));

        if (fairData.categories2.size() != 0)
            result.add(createItem(LCIDString.getString("CATEGORIES2.TITLE"), R.drawable.drawer_categories2,
                    DrawerItemKind.Categories2));

        if (fairData.guidedTours.size() != 0)
            result.add(createItem(LCIDString.getString("DRAWER.GUIDEDTOURS"), R.drawable.drawer_guidedtours,
                    DrawerItemKind.GuidedTours));

        if (fairData.meplanPOIs.size() != 0)
            result.add(createItem(LCIDString.getString("DRAWER.POIS"), R.drawable.drawer_poi,
                    DrawerItemKind.POIs));

        if (fairData.railwayStations.size() != 0)
            result.add(createItem(LCIDString.getString("DRAWER.PUBLICTRANSPORT"), R.drawable.drawer_publictransport,
                    DrawerItemKind.PublicTransport));

        if (fairData.visitorInfos.size() != 0)
            result.add(createItem(LCIDString.getString("DRAWER.VISITORINFO"), R.drawable.drawer_visitorinfo,
                    DrawerItemKind.VisitorInfo));

        if (fairData.news.size() != 0)
            result.add(createItem(LCIDString.getString("DRAWER.NEWS"), R.drawable.drawer_news,
                    DrawerItemKind.News));

        if (hasJobs())
            result.add(createItem(LCIDString.getString("DRAWER.JOBS"), R.drawable.drawer_jobs,
                    DrawerItemKind.Jobs));

        if (hasYouTube())
            result.add(createItem(LCIDString.getString("DRAWER.YOUTUBE"), R.drawable.drawer_youtube,
                    DrawerItemKind.YouTube));

        if (hasTwitter())
            result.add(createItem(LCIDString.getString("DRAWER.TWITTER"), R.drawable.drawer_twitter,
                    DrawerItemKind.Twitter));

        return result;
    }

    /**
     * The kind goes into the TableItem's obj so onItemClicked can cast it back and choose a
     * fragment.
     */
    protected TableItem createItem(final String headline, final int imageID, final DrawerItemKind kind) {
        TableItem result = new TableItem(TableItemKind.DrawerItem, kind);
        result.add(TableItemProperty.DrawerItem_Headline, headline);
        result.add(TableItemProperty.DrawerItem_ImageID, imageID);
        return result;
    }

    /**
     * Resolves an Android string resource through the activity, then builds the same item as the
     * String overload.
     */
    protected TableItem createItem(final int resId, final int imageID, final DrawerItemKind kind) {
        return createItem(activity.getString(resId), imageID, kind);
    }

    /**
     * Needs init to have created the adapter first. Replacing both the field and the adapter's
     * items keeps click positions in step with the displayed rows.
     */
    protected void onDataLoaded() {
        currentItems = createCurrentItems();
        adapter.setItems(currentItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Call this after the activity's layout containing listDrawerLeft is set, otherwise
     * findViewById returns null and the next line throws.
     */
    public void init() {
        listDrawer = (ListView)activity.findViewById(R.id.listDrawerLeft);

        listDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(position);
            }
        });

        // The items are built before the adapter, which takes them at construction.
        currentItems = createCurrentItems();
        adapter = new TableAdapter(activity, currentItems);
        listDrawer.setAdapter(adapter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calterix.android.meplan.data.ACTION_DATA_LOADED");
        // From now on, every ACTION_DATA_LOADED broadcast the activity receives rebuilds the
        // drawer. This lets entries for newly loaded collections appear.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent itent) {
                onDataLoaded();
            }
        }, intentFilter);
    }

    /**
     * Counts distinct non-empty CONFERENCE values in a copy of fairData.conferences. Each run of
     * adjacent values that are equal when case is ignored is counted once. For example, the sorted
     * values Alpha, alpha, Beta give 2.
     */
    private int countConferences() {

        int cnt = 0;

        FairData fairData = FairData.getInstance();
        if (fairData.conferences.size() != 0) {
            // Starting from an empty string, together with the skip of empty values, means the
            // first non-empty value always counts.
            String lastConf = "";
            // A copy is made so that sorting does not reorder the shared FairData list.
            ArrayList<GeoItem> conferences = new ArrayList<GeoItem>(fairData.conferences);

            String firstConf = conferences.get(0).getProperty("CONFERENCE");
            // The copy is sorted only when the first item has a CONFERENCE value; otherwise the
            // runs are counted in the list's own order.
            if (firstConf != null && firstConf.length() > 0) {
                GeoItemComparator geoItemComparator = new GeoItemComparator(new String[]{"CONFERENCE"});
                geoItemComparator.sort(conferences);
            }

            for (GeoItem item : conferences) {
                final String conf = item.getProperty("CONFERENCE");

                if (conf != null && conf.length() != 0) {
                    if (!conf.equalsIgnoreCase(lastConf)) {
                        ++cnt;
                        lastConf = conf;
                    }
                }
            }
        }

        return cnt;
    }

    /**
     * Same run counting as countConferences, but it always sorts a copy of the given items. The
     * list must not be null. An empty list returns 0.
     */
    public static int countOfConferences(final List<GeoItem> items) {
        int cnt = 0;

        if (items.size() != 0) {
            String lastConf = "";
            ArrayList<GeoItem> conferences = new ArrayList<GeoItem>();
            conferences.addAll(items);

            GeoItemComparator geoItemComparator = new GeoItemComparator(new String[]{"CONFERENCE"});
            geoItemComparator.sort(conferences);

            for (GeoItem item : conferences) {
                final String conf = item.getProperty("CONFERENCE");

                if (conf != null && conf.length() != 0) {
                    if (!conf.equalsIgnoreCase(lastConf)) {
                        ++cnt;
                        lastConf = conf;
                    }
                }
            }
        }

        return cnt;
    }

    /**
     * Counts distinct non-empty SUBCONFERENCE values by sorting a copy and counting runs that
     * differ when case is ignored.
     */
    public static int countOfSubConferences(final List<GeoItem> items) {
        int cnt = 0;

        if (items.size() != 0) {
            String lastConf = "";
            ArrayList<GeoItem> conferences = new ArrayList<GeoItem>();
            conferences.addAll(items);

            GeoItemComparator geoItemComparator = new GeoItemComparator(new String[]{"SUBCONFERENCE"});
            geoItemComparator.sort(conferences);

            for (GeoItem item : conferences) {
                final String conf = item.getProperty("SUBCONFERENCE");

                if (conf != null && conf.length() != 0) {
                    if (!conf.equalsIgnoreCase(lastConf)) {
                        ++cnt;
                        lastConf = conf;
                    }
                }
            }
        }

        return cnt;
    }

    /**
     * Counts distinct days by using the first 8 characters of TS_START_EVENT_TIME (the YYYYMMDD
     * part, as read later in this file) as the run key. Sessions at different times on one day
     * therefore count once. Each non-empty value must have at least 8 characters, or substring
     * throws.
     */
    public static int countOfConferenceDays(final List<GeoItem> items) {
        int cnt = 0;

        if (items.size() != 0) {
            String lastDate = "";
            ArrayList<GeoItem> conferences = new ArrayList<GeoItem>();
            conferences.addAll(items);

            GeoItemComparator geoItemComparator = new GeoItemComparator(new String[]{"TS_START_EVENT_TIME"});
            geoItemComparator.sort(conferences);

            for (GeoItem item : conferences) {
                final String startTime = item.getProperty("TS_START_EVENT_TIME");

                if (startTime != null && startTime.length() != 0) {
                    if (!startTime.substring(0, 8).equalsIgnoreCase(lastDate)) {
                        ++cnt;
                        lastDate = startTime.substring(0, 8);
                    }
                }
            }
        }

        return cnt;
    }

    /**
     * Home reuses a fragment already registered under its tag; every other kind gets a new
     * instance on each call. Kinds not listed here, such as the right drawer's kinds, return null.
     */
    protected FairFragment findOrCreateFragment(final DrawerItemKind drawerItemKind) {
        FairData fairData = FairData.getInstance();

        FairFragment fragment;

        // Looks up the fragment through MainActivity's fragment manager rather than through the
        // activity passed in.
        FragmentManager fm = MainActivity.getInstance().getMyFragmentManager();

        if (drawerItemKind == DrawerItemKind.Home) {
            // The existing fragment is found only if it was added under exactly this tag.
            String tag = "com.calterix.android.meplan.live.LiveFragment";
            fragment = (FairFragment) fm.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = new LiveFragment(LCIDString.getString("DRAWER.HOME"));
            }
        }
        else
        if (drawerItemKind == DrawerItemKind.Exhibitors)
            fragment = new ExhibitorCollectionFragment(LCIDString.getString("EXHIBITORS.TITLE"));
        else
        if (drawerItemKind == DrawerItemKind.Maps)
            fragment = new MapFragment(LCIDString.getString("MAP.TITLE"));
        else
        if (drawerItemKind == DrawerItemKind.Events) {
            // The same Events entry opens a day-based timetable or a grouped list, depending on
            // TimeTableTools.isTimeTableEnabled.
            if (TimeTableTools.isTimeTableEnabled())
                fragment = new EventDayCollectionFragment(LCIDString.getString("EVENTS.TITLE"), "MEPLAN_EVENT", FairData.getInstance().events);
            else
                fragment = new EventGroupCollectionFragment(LCIDString.getString("EVENTS.TITLE"));
        }
        else
        if (drawerItemKind == DrawerItemKind.Conferences) {
            // The most general view the data supports wins. More than one conference gives the
            // conference list. Otherwise, more than one subconference gives the subconference
            // list. Otherwise, more than one day gives a day list. Otherwise, one timetable is
            // shown. For example, one conference with two subconferences opens
            // SubConferenceCollectionFragment.
            int conferenceCount = LeftDrawer.countOfConferences(fairData.conferences);
            if (conferenceCount > 1)
                fragment = new ConferenceCollectionFragment(LCIDString.getString("DRAWER.CONFERENCES"));
            else {
                int subConferenceCount = LeftDrawer.countOfSubConferences(fairData.conferences);
                if (subConferenceCount > 1) {

                    String conferenceName = "";
                    // At most one conference name exists here, so the first item's CONFERENCE
                    // value, if present, names it. Otherwise the name stays empty.
                    if (fairData.conferences.size() > 0) {
                        GeoItem firstItem = fairData.conferences.get(0);
                        if (firstItem.hasProperty("CONFERENCE"))
                            conferenceName = firstItem.getProperty("CONFERENCE");
                    }
                    fragment = new SubConferenceCollectionFragment(LCIDString.getString("DRAWER.CONFERENCES"), conferenceName);
                }
                else {
                    int sessionDayCount = LeftDrawer.countOfConferenceDays(fairData.conferences);
                    if (sessionDayCount > 1)
                        fragment = new EventDayCollectionFragment(LCIDString.getString("DRAWER.CONFERENCES"), "MEPLAN_SESSIONS", fairData.conferences);
                    else {
                        // This branch needs at least one session, since get(0) throws on an empty
                        // list.
                        GeoItem firstItem = fairData.conferences.get(0);
                        String dateStr = "";
                        if (firstItem.hasProperty("TS_START_EVENT_TIME")) {
                            dateStr = firstItem.getProperty("TS_START_EVENT_TIME");
                            // Reorders the YYYYMMDD prefix into DD,MM,YYYY; for example,
                            // "YYYYMMDDhhmm" becomes "DD,MM,YYYY". A missing start time leaves the
                            // title empty.
                            dateStr = dateStr.substring(6, 8) + "," + dateStr.substring(4, 6) + "," + dateStr.substring(0, 4);
                        }

                        fragment = new TimeTableFragment(dateStr, fairData.conferences);
                    }
                }
            }
        }
        else
        if (drawerItemKind == DrawerItemKind.Categories1) {
            // setRootCategories is called before the fragment is shown, so it opens at the top of
            // the category tree.
            CategoryCollectionFragment result = new CategoryCollectionFragment(LCIDString.getString("CATEGORIES1.TITLE"), CategorySource.Categories1);
            result.setRootCategories();
            fragment = result;
        }
        else
        if (drawerItemKind == DrawerItemKind.Categories2) {
            CategoryCollectionFragment result = new CategoryCollectionFragment(LCIDString.getString("CATEGORIES2.TITLE"), CategorySource.Categories2);
            result.setRootCategories();
            fragment = result;
        }
        else
        if (drawerItemKind == DrawerItemKind.GuidedTours)
            fragment = new GuidedToursFragment();
        else
        if (drawerItemKind == DrawerItemKind.POIs)
            fragment = new POICategoryCollectionFragment(LCIDString.getString("POIS.TITLE"));
        else
        if (drawerItemKind == DrawerItemKind.PublicTransport)
            fragment = new PublicTransportCollectionFragment(LCIDString.getString("DRAWER.PUBLICTRANSPORT"));
        else
        if (drawerItemKind == DrawerItemKind.VisitorInfo)
            fragment = new MoreFragment();
        else
        if (drawerItemKind == DrawerItemKind.News)
            fragment = new NewsCollectionFragment(LCIDString.getString("NEWS.TITLE"));
        else
        if (drawerItemKind == DrawerItemKind.Jobs)
            fragment = new JobsFragment(LCIDString.getString("DRAWER.JOBS"));
        else
        if (drawerItemKind == DrawerItemKind.YouTube)
            fragment = new YouTubeFragment();
        else
        if (drawerItemKind == DrawerItemKind.Twitter)
            fragment = new TwitterFragment();
        else
            fragment = null;

        return fragment;
    }

    /**
     * The exhibitor index flag is reset before every drawer navigation. Entries that are not
     * drawer items, or kinds with no fragment, leave the screen and title unchanged.
     */
    protected void onItemClicked(final int position)
    {
        ExhibitorTools.isIndexMenuDisabled = false;
        TableItem tableItem = currentItems.get(position);

        if (tableItem.itemKind == TableItemKind.DrawerItem) {
            DrawerItemKind drawerItemKind = (DrawerItemKind)tableItem.obj;

            FairFragment fragment = findOrCreateFragment(drawerItemKind);
            if (fragment != null) {
                // The list and tapped position are passed along with the fragment; the title is
                // updated only after the switch.
                DrawerTools.switchToFragment(listDrawer, position, fragment);
                activity.getActionBar().setTitle(fragment.getTitle());
            }
        }
    }

}
