/*
 * Builds the right drawer of favourites entries, one for each non-empty FairData collection, and
 * opens a favourites fragment for the tapped entry. init must run first. It binds a TableAdapter
 * and registers two receivers, one for data-loaded and one for favorites-changed broadcasts, and
 * both rebuild the list the same way. A tapped position indexes currentItems. That row's
 * DrawerItemKind is mapped by createFragment and shown through DrawerTools.switchToFragment.
 */
package com.calterix.android.meplan.drawer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.favorites.FavoriteExhibitorsFragment;
import com.calterix.android.meplan.favorites.FavoritesFragment;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;

import java.util.ArrayList;

public class RightDrawer {
    private final Activity activity;

    private ListView listDrawer;
    /**
     * Must be the list the adapter shows, since onItemClicked looks up rows by the tapped
     * position.
     */
    private ArrayList<TableItem> currentItems;
    private TableAdapter adapter;

    public RightDrawer(final Activity activity) {
        this.activity = activity;
    }

    /**
     * The order of the adds is the display order. No entry is unconditional, so an empty FairData
     * gives an empty drawer, and positions shift whenever a collection is empty.
     */
    protected ArrayList<TableItem> createCurrentItems() {
        ArrayList<TableItem> result = new ArrayList<TableItem>();

        FairData fairData = FairData.getInstance();

        if (fairData.exhibitors.size() > 0)
            result.add(createItem(LCIDString.getString("DRAWER.MYEXHIBITORS"), R.drawable.drawer_exhibitor,
                    DrawerItemKind.MyExhibitors));

        if (fairData.events.size() > 0)
            result.add(createItem(LCIDString.getString("DRAWER.MYEVENTS"), R.drawable.drawer_event,
                    DrawerItemKind.MyEvents));

        if (fairData.conferences.size() > 0)
            result.add(createItem(LCIDString.getString("DRAWER.MYCONFERENCES"), R.drawable.drawer_conference,
                    DrawerItemKind.MyConferences));

        if (fairData.categories1.size() > 0)
            result.add(createItem(LCIDString.getString("DRAWER.MYCATEGORIES"), R.drawable.drawer_categories1,
                    DrawerItemKind.MyCategories1));

        if (fairData.categories2.size() > 0)
            result.add(createItem(LCIDString.getString("DRAWER.MYCATEGORIES2"), R.drawable.drawer_categories2,
                    DrawerItemKind.MyCategories2));

        if (fairData.meplanPOIs.size() > 0)
            result.add(createItem(LCIDString.getString("DRAWER.MYPOIS"), R.drawable.drawer_poi,
                    DrawerItemKind.MyPOIs));

        if (fairData.news.size() > 0)
            result.add(createItem(LCIDString.getString("DRAWER.MYNEWS"), R.drawable.drawer_news,
                    DrawerItemKind.MyNews));
        
        return result;
    }

    /**
     * The kind is stored as obj so onItemClicked can cast it back to a DrawerItemKind.
     */
    protected TableItem createItem(final String headline, final int imageID, final DrawerItemKind kind) {
        TableItem result = new TableItem(TableItemKind.DrawerItem, kind);
        result.add(TableItemProperty.DrawerItem_Headline, headline);
        result.add(TableItemProperty.DrawerItem_ImageID, imageID);
        return result;
    }

    /**
     * Needs the adapter from init. Swapping both the field and the adapter's items keeps positions
     * consistent.
     */
    protected void onDataLoaded() {
        currentItems = createCurrentItems();
        adapter.setItems(currentItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Call this after the layout with listDrawerRight is set, otherwise findViewById returns null.
     */
    public void init() {
        listDrawer = (ListView)activity.findViewById(R.id.listDrawerRight);

        listDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(position);
            }
        });

        currentItems = createCurrentItems();
        adapter = new TableAdapter(activity, currentItems);
        listDrawer.setAdapter(adapter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calterix.android.meplan.data.ACTION_DATA_LOADED");
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent itent) {
                onDataLoaded();
            }
        }, intentFilter);

        // A second receiver rebuilds the list whenever favourites change, through
        // onFavoritesChanged.
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent itent) {
                onFavoritesChanged();
            }
        }, intentFilter1);
    }
    
    /**
     * Every call builds a new fragment. The second argument is the type key the fragment is
     * created with. Exhibitors use FavoriteExhibitorsFragment; every other kind listed uses
     * FavoritesFragment, and any unlisted kind gives null.
     */
    protected FairFragment createFragment(final DrawerItemKind drawerItemKind) {
        return (drawerItemKind == DrawerItemKind.MyExhibitors) ? new FavoriteExhibitorsFragment(LCIDString.getString("DRAWER.MYEXHIBITORS"), "MEPLAN_EXHIBITOR") :
               (drawerItemKind == DrawerItemKind.MyEvents) ? new FavoritesFragment(LCIDString.getString("DRAWER.MYEVENTS"), "MEPLAN_EVENT") :
               (drawerItemKind == DrawerItemKind.MyNews) ? new FavoritesFragment(LCIDString.getString("DRAWER.MYNEWS"), "MEPLAN_NEWS") :
               (drawerItemKind == DrawerItemKind.MyCategories1) ? new FavoritesFragment(LCIDString.getString("DRAWER.MYCATEGORIES"), "MEPLAN_CATEGORYINDEX1") :
               (drawerItemKind == DrawerItemKind.MyCategories2) ? new FavoritesFragment(LCIDString.getString("DRAWER.MYCATEGORIES2"), "MEPLAN_CATEGORYINDEX2") :
               (drawerItemKind == DrawerItemKind.MyConferences) ? new FavoritesFragment(LCIDString.getString("DRAWER.MYCONFERENCES"), "MEPLAN_SESSIONS") :
               (drawerItemKind == DrawerItemKind.MyPOIs) ? new FavoritesFragment(LCIDString.getString("DRAWER.MYPOIS"), "MEPLAN_POI"): null;
    }

    /**
     * A row that is not a drawer item, or a kind with no mapped fragment, does nothing.
     */
    protected void onItemClicked(final int position) {
        TableItem tableItem = currentItems.get(position);

        if (tableItem.itemKind == TableItemKind.DrawerItem) {
            DrawerItemKind drawerItemKind = (DrawerItemKind)tableItem.obj;

            FairFragment fragment = createFragment(drawerItemKind);
            if (fragment != null) {
                DrawerTools.switchToFragment(listDrawer, position, fragment);
                activity.getActionBar().setTitle(fragment.getTitle());
            }
        }
    }

    /**
     * Rebuilds and rebinds exactly as onDataLoaded does.
     */
    protected void onFavoritesChanged() {
        currentItems = createCurrentItems();
        adapter.setItems(currentItems);
        adapter.notifyDataSetChanged();
    }
}
