/*
 * Shows a fair's exhibitors as a sectioned list, grouped either A–Z by sort name or by hall, with
 * featured exhibitors listed first. createCurrentItems filters the source by the chosen INDEX2
 * value, sorts it and turns it into section, separator and exhibitor rows. The tab bar, the
 * favorites broadcast, the filter broadcast and the popup menu all rebuild those rows and hand
 * them to the adapter. onCreateView sets up tabs, the list, both receivers, the INDEX2 menu and a
 * back-stack listener, and onDestroyView removes the receivers and the listener again.
 * currentItems, index2, index2Set and groupKind are the state these paths share.
 */
package com.calterix.android.meplan.exhibitors;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemComparator;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.general.ITabBarListener;
import com.calterix.android.meplan.general.TabBarCtrl;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@SuppressLint("ValidFragment")
public class ExhibitorCollectionFragment extends FairFragment implements ITabBarListener {
    /**
     * Created in onCreateView, so it is null before then; onTabSelected checks for that.
     */
    private TableAdapter adapter;
    private View rootView;
    private ListView listItems;
    /**
     * Rows in the same order the adapter shows them, so a list position from a click indexes
     * straight into it.
     */
    private ArrayList<TableItem> currentItems;
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver broadcastReceiver2;

    private final ArrayList<GeoItem> source;
    private final String title;
    /**
     * Distinct INDEX2 values found in the source, with semicolon lists split into their entries;
     * the popup menu offers these as filters.
     */
    private HashSet<String> index2Set;
    /**
     * Active INDEX2 filter; null means every exhibitor is shown.
     */
    private String index2;
    private FragmentManager.OnBackStackChangedListener onBackStackChangedListener;

    private ExhibitorGroupKind groupKind = ExhibitorGroupKind.AZ;

    /**
     * Uses the fair's global exhibitor list, and title stays null, so getTitle falls back to the
     * localized exhibitors title.
     */
    public ExhibitorCollectionFragment(String title) {
        super(R.id.fragmentExhibitors, title);
        currentItems = null;
        this.source = FairData.getInstance().exhibitors;
        this.title = null;
    }

    public ExhibitorCollectionFragment(String title, ArrayList<GeoItem> source) {
        super(R.id.fragmentExhibitors, title);
        currentItems = null;
        this.source = source;
        this.title = title;
    }

    @Override
    public String getTitle(Context context) {
        return title != null ? title : LCIDString.getString("EXHIBITORS.TITLE");
    }

    /**
     * In Hall mode the section is the upper-cased HALL value. Otherwise it is the first
     * upper-cased letter of SORTNAMEORNAME, e.g. "zeta ag" gives "Z", and an empty name falls into
     * "A". SORTNAMEORNAME must already be set by addPropertySortnameOrName.
     */
    private String getSectionName(GeoItem exhibitor) {
        String result;
        if (groupKind == ExhibitorGroupKind.Hall)
            result = exhibitor.getProperty("HALL").toUpperCase();
        else {
            String s = exhibitor.getProperty("SORTNAMEORNAME").toUpperCase();
            if (s.length() == 0) {
                result = "A";
            } else {
                result = s.substring(0, 1);
            }
        }
        return result;
    }

    /**
     * Keeps only items whose FEATURED property is "true" in any case; items without the property
     * are skipped.
     */
    protected ArrayList<GeoItem> getFeatured(ArrayList<GeoItem> list) {
        ArrayList<GeoItem> result = new ArrayList<GeoItem>();
        for (GeoItem item : list) {
            if (item.hasProperty("FEATURED")) {
                String value = item.getProperty("FEATURED");
                if (value.equalsIgnoreCase("TRUE"))
                    result.add(item);
            }
        }
        return result;
    }

    /**
     * Stores SORTNAME as SORTNAMEORNAME when it is present and non-empty, otherwise NAME, so
     * sorting and A–Z sections have one key. For example, NAME "The Zoo" with SORTNAME "Zoo" sorts
     * under "Z".
     */
    protected void addPropertySortnameOrName(ArrayList<GeoItem> items) {
        for (GeoItem item : items) {
            String name = item.getProperty("NAME");
            if (item.hasProperty("SORTNAME")) {
                String s = item.getProperty("SORTNAME");
                if (s.length() > 0)
                    name = s;
            }
            item.addProperty("SORTNAMEORNAME", name);
        }
    }

    /**
     * Builds the full row list: a featured section, if any, then every filtered exhibitor under
     * its own section. A row is a section header whenever the section name changes, and a
     * separator otherwise.
     */
    protected ArrayList<TableItem> createCurrentItems() {
        ArrayList<TableItem> result = new ArrayList<TableItem>();
        ArrayList<GeoItem> exhibitors = new ArrayList<GeoItem>();

        for (GeoItem item : source) {

            // Example: with filter "Drinks", INDEX2 "Food; Drinks" passes through the split test,
            // while INDEX2 "drinks" passes through the case-insensitive test.
            String value = item.getProperty("INDEX2");


            // && binds tighter than ||. With no filter every item passes; otherwise INDEX2 must
            // equal the filter ignoring case, or be a semicolon list that holds the filter as one
            // of its trimmed entries, with case kept.
            if (index2 == null || (item.hasProperty("INDEX2")) && index2.equalsIgnoreCase(value)
                    || (item.hasProperty("INDEX2")) && value.contains(";") && Arrays.asList(value.trim().split("\\s*;\\s*")).contains(index2)) {
                exhibitors.add(item);
            }
        }

        // add property for sorting
        addPropertySortnameOrName(exhibitors);

        // add FEATURED
        ArrayList<GeoItem> featured = this.getFeatured(exhibitors);
        // Featured items are listed here and again in their normal section, because they stay in
        // exhibitors.
        if (featured.size() != 0) {
            String sectionTitle = LCIDString.getString("EXHIBITOR.FEATURED");
            GeoItemComparator c = new GeoItemComparator(new String[]{"SORTNAMEORNAME"});
            c.sort(featured);
            result.add(TableItemTools.createListSection(sectionTitle));
            // Puts separators only between featured rows. Three featured items give header, item,
            // separator, item, separator, item.
            boolean firstTime = true;
            for (GeoItem item : featured) {
                if (!firstTime) {
                    result.add(TableItemTools.createSeparator());
                }
                TableItem tableItem = new TableItem(TableItemKind.Exhibitor, item);
                tableItem.add(TableItemProperty.SectionIndicator, sectionTitle);
                result.add(tableItem);
                firstTime = false;
            }
        }

        // Starts empty, so the first exhibitor always gets a header in A–Z mode. In Hall mode, an
        // empty HALL on the first item matches "" and gets a separator instead.
        String lastSectionName = "";

        // add other items
        if (groupKind == ExhibitorGroupKind.Hall) {
            // Sorting by HALL first keeps each hall's exhibitors contiguous, so each hall gets
            // only one header.
            GeoItemComparator c = new GeoItemComparator(new String[]{"HALL", "SORTNAMEORNAME"});
            c.sort(exhibitors);
        } else {
            GeoItemComparator c = new GeoItemComparator(new String[]{"SORTNAMEORNAME"});
            c.sort(exhibitors);
        }

        for (GeoItem item : exhibitors) {
            String sectionName = getSectionName(item);
            if (!lastSectionName.equalsIgnoreCase(sectionName)) {
                result.add(TableItemTools.createListSection(sectionName));
                lastSectionName = sectionName;
            } else {
                result.add(TableItemTools.createSeparator());
            }
            TableItem tableItem = new TableItem(TableItemKind.Exhibitor, item);
            tableItem.add(TableItemProperty.SectionIndicator, sectionName);
            result.add(tableItem);
        }

        return result;
    }

    /**
     * Rebuilds all rows from the source, since favorite state can change how any exhibitor row
     * looks.
     */
    protected void onFavoritesChanged() {
        currentItems = createCurrentItems();
        adapter.setItems(currentItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exhibitors, container, false);
        MainActivity mainActivity = MainActivity.getInstance();
        // Runs before the adapter exists, so any tab callback during setup is ignored by
        // onTabSelected and groupKind stays AZ.
        initTabs();

        listItems = (ListView) rootView.findViewById(R.id.listItems);
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(position);
            }
        });

        currentItems = createCurrentItems();
        adapter = new TableAdapter(mainActivity, currentItems, listItems);
        listItems.setAdapter(adapter);


        // register broadcast receiver for notifications from favorite button
        IntentFilter iff = new IntentFilter();
        iff.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");
        // Kept in a field so onDestroyView can unregister it; without that the receiver would
        // outlive the view.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onFavoritesChanged();
            }
        };
        getActivity().registerReceiver(broadcastReceiver, iff);

        // register broadcast receiver for notifications from filter button
        IntentFilter iff2 = new IntentFilter();
        iff2.addAction("com.calterix.android.meplan.data.ACTION_EXHIBITORS_FILTER_CALLED");
        broadcastReceiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showIndex2Menu(true);
            }
        };
        getActivity().registerReceiver(broadcastReceiver2, iff2);

        // Needs rootView and adapter, so it must come after both are set up.
        checkIndex2Menu();

        onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            private int cnt = 0;

            @Override
            public void onBackStackChanged() {
                // Only every second back-stack change is checked, so the filter button and the
                // title are restored only on those.
                cnt++;
                if (cnt % 2 == 0) {
                    // when back at the root fragment, the filter button has to be visible
                    if (FragmentTools.getCurrentRootFragment() == ExhibitorCollectionFragment.this && !hasChilds() && index2Set != null && index2Set.size() > 1) {
                        MainActivity.setFilterButtonVisibleAndEnabled(true);
                        updateTitleOfActionBar();
                    }
                }
            }
        };
        getChildFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);

        return rootView;
    }

    /**
     * Collects INDEX2 values, trimming semicolon-list entries and dropping empty ones, while a
     * single value is added as it is. With two or more values the menu opens and the filter button
     * shows; otherwise the list is only rebuilt if it is still empty.
     */
    private void checkIndex2Menu() {
    	Log.w("FragmentTools.getCurrentRootFragment()", FragmentTools.getCurrentRootFragment().getClass().toString());
        index2Set = new HashSet<String>();
        for (GeoItem item : source) {
            if (item.hasProperty("INDEX2")) {
                String val = item.getProperty("INDEX2");
                if(val != null && val.length() > 0) {
                    if (val.contains(";")) {
                        for (String str : val.split(";")) {
                            str = str.trim();
                            if (str.length() > 0) {
                                index2Set.add(str);
                            }
                        }
                    } else {
                        index2Set.add(val);
                    }
                }
            }
        }
        if(index2Set.size() > 1) {
            // Posted, so the popup is shown once the tab bar it is anchored on is in a window.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    showIndex2Menu(false);
                }
            });
            MainActivity.setFilterButtonVisibleAndEnabled(true);
        } else {
            if(adapter.getCount() == 0) {
                currentItems = createCurrentItems();
                adapter.setItems(currentItems);
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    private void showIndex2Menu(boolean fromFilterButton) {
        // The automatic menu opening can be turned off through ExhibitorTools, but a press on the
        // filter button always opens it.
        if(ExhibitorTools.isIndexMenuDisabled && !fromFilterButton) return;
        View view = rootView.findViewById(R.id.tabBarCtrl);
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();

        String[] array = new String[index2Set.size()];
        array = index2Set.toArray(array);
        // Arrays.asList is backed by the array, so sorting the list sorts the values in place,
        // case-insensitively.
        List<String> list = Arrays.asList(array);
        Collections.sort(list, String.CASE_INSENSITIVE_ORDER);

        for (String index2 : list) {
            popup.getMenu().add(index2);
        }

        final String displayAll = LCIDString.getString("EXHIBITORS.DISPLAYALL");
        // Display-all is added after the sorted values, so it is listed below them.
        popup.getMenu().add(displayAll);

        inflater.inflate(R.menu.menu_index2, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String val = item.getTitle().toString();

                // Picking display-all, compared ignoring case, clears the filter. Any other title
                // becomes the filter exactly as shown.
                if (val.equalsIgnoreCase(displayAll)) {
                    index2 = null;
                } else {
                    index2 = val;
                }
                // The action bar then shows the chosen value, or the exhibitors title when no
                // filter is set.
                updateTitleOfActionBar();
                currentItems = createCurrentItems();
                adapter.setItems(currentItems);
                adapter.notifyDataSetChanged();
                return false;
            }
        });
        popup.show();
    }

    private void updateTitleOfActionBar() {

        if (index2 == null) {
            MainActivity.getInstance().getActionBar().setTitle(LCIDString.getString("EXHIBITORS.TITLE"));
        } else {
            MainActivity.getInstance().getActionBar().setTitle(index2);
        }
    }

    /**
     * Only rows whose obj is a GeoItem open details; clicks on other rows do nothing.
     */
    protected void onItemClicked(int position) {
        TableItem tableItem = currentItems.get(position);
        if (tableItem.obj != null && tableItem.obj instanceof GeoItem) {
            GeoPosItem geoItem = (GeoPosItem) tableItem.obj;
            GeoItemTools.showDetails(geoItem);
        }
    }

    @Override
    public void onTabSelected(Object tag) {
        if (adapter != null) {
            groupKind = (ExhibitorGroupKind) tag;
            currentItems = createCurrentItems();
            adapter.setItems(currentItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each tab's tag is the group kind that onTabSelected casts back.
     */
    public void initTabs() {
        TabBarCtrl tabBarCtrl = (TabBarCtrl) rootView.findViewById(R.id.tabBarCtrl);
        tabBarCtrl.setListener(this);
        tabBarCtrl.add(LCIDString.getString("EXHIBITORS.SORT.A_Z"), ExhibitorGroupKind.AZ);
        tabBarCtrl.add(LCIDString.getString("EXHIBITORS.SORT.HALLS"), ExhibitorGroupKind.Hall);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each failure from either unregister call is caught and logged, so that view teardown
        // goes on.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            getActivity().unregisterReceiver(broadcastReceiver2);
        } catch (Throwable exp) {
            Log.e("onDestroyView", "Exception with unregisterReceiver", exp);
        }
        // Hides the filter button so it does not stay visible once this list's view is destroyed.
        MainActivity.setFilterButtonVisibleAndEnabled(false);

        // Removes the listener registered in onCreateView, so a later view does not add a second
        // listener next to this one.
        if (getChildFragmentManager() != null && onBackStackChangedListener != null) {
            getChildFragmentManager().removeOnBackStackChangedListener(onBackStackChangedListener);
        }
    }

}
