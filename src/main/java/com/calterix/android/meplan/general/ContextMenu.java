/*
 * Shows a popup menu of actions for one GeoItem and carries out the action the user picks. show
 * chooses the menu resource from the item's KIND property, gives the entries localized titles and
 * records the button's context, and handleClick then uses that context. Clicks go to favorites,
 * map navigation, notes, the calendar or a share chooser. The two static helpers build the
 * calendar-insert and plain-text share intents from the item's properties. Either helper can also
 * be called without a menu.
 */
package com.calterix.android.meplan.general;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.favorites.FavoriteHints;
import com.calterix.android.meplan.favorites.FavoriteTools;
import com.calterix.android.meplan.map.MapTools;
import com.calterix.android.meplan.notes.NotesFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ContextMenu
{
	/**
	 * The item whose properties decide the menu layout and feed every action.
	 */
	private final GeoItem 	geoItem;
	/**
	 * Filled in by show. Until show has run it is null, and handleClick's favorite, map, calendar
	 * and share branches pass it on.
	 */
	private Context			context;
	private final boolean withoutFirstMenuItems;

	public ContextMenu(GeoItem geoItem, boolean withoutFirstMenuItems)
	{
		this.geoItem = geoItem;

		this.withoutFirstMenuItems=withoutFirstMenuItems;
	}

	/**
	 * Every lookup is null-checked because each menu resource holds only some of these entries. An
	 * entry that is absent is simply skipped.
	 */
	private void translateMenu(Menu menu)
    {
        MenuItem m;

        m = menu.findItem(R.id.menuAddToFav);
        if(m != null) {m.setTitle(LCIDString.getString("MENU.ADDTOFAV"));}

        m = menu.findItem(R.id.menuRemoveFromFav);
        if(m != null) {m.setTitle(LCIDString.getString("MENU.REMOVEFROMFAV"));}

        m = menu.findItem(R.id.menuShowInMap);
        if(m != null) {m.setTitle(LCIDString.getString("MENU.SHOWINMAP"));}

        m = menu.findItem(R.id.menuNavigateFrom);
        if(m != null) {m.setTitle(LCIDString.getString("MENU.NAVIGATEFROM"));}

        m = menu.findItem(R.id.menuNavigateTo);
        if(m != null) {m.setTitle(LCIDString.getString("MENU.NAVIGATETO"));}

        m = menu.findItem(R.id.menuNote);
        if(m != null) {m.setTitle(LCIDString.getString("MENU.NOTE"));}

        m = menu.findItem(R.id.menuAddToCal);
        if(m != null) {m.setTitle(LCIDString.getString("MENU.ADDTOCAL"));}

        m = menu.findItem(R.id.menuShare);
        if(m != null) {m.setTitle(LCIDString.getString("MENU.SHARE"));}
    }

	/**
	 * KIND is compared without regard to case. Both category kinds share one menu, stands and
	 * event positions share another, and any unlisted kind gets the generic menu_actions.
	 */
	public void show(View button)
	{
		PopupMenu   popup = new PopupMenu(button.getContext(), button);
		MenuInflater inflater  = popup.getMenuInflater();

		String kind = geoItem.getProperty("KIND");

		if(kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX1"))
		{
			inflater.inflate(R.menu.menu_categories_actions, popup.getMenu());
		}
		else if(kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX2"))
		{
			inflater.inflate(R.menu.menu_categories_actions, popup.getMenu());
		}
		else if(kind.equalsIgnoreCase("MEPLAN_STAND"))
		{
			inflater.inflate(R.menu.menu_stand_actions, popup.getMenu());
		}
		else if(kind.equalsIgnoreCase("MEPLAN_EVENT_POS"))
		{
			inflater.inflate(R.menu.menu_stand_actions, popup.getMenu());
		}
		else if(kind.equalsIgnoreCase("MEPLAN_NEWS"))
		{
			inflater.inflate(R.menu.menu_news, popup.getMenu());
		}
		else if(kind.equalsIgnoreCase("MEPLAN_EVENT"))
		{
			inflater.inflate(R.menu.menu_events, popup.getMenu());
		}
		else if(kind.equalsIgnoreCase("MEPLAN_POI"))
		{
			inflater.inflate(R.menu.menu_pois, popup.getMenu());
		}
		else if(kind.equalsIgnoreCase("MEPLAN_EXHIBITOR"))
		{
			inflater.inflate(R.menu.menu_exhibitors, popup.getMenu());

			// Exhibitors get just one favorites entry. If the item is already a favorite, "add" is
			// removed; otherwise "remove" is removed.
			if(FavoriteTools.contains(geoItem) == false)
			{
				popup.getMenu().removeItem(R.id.menuRemoveFromFav);
			}
			else
			{
				popup.getMenu().removeItem(R.id.menuAddToFav);
			}
		}
		else
		{
			inflater.inflate(R.menu.menu_actions, popup.getMenu());
		}

		translateMenu(popup.getMenu());

		popup.show();
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem menuItem)
			{
				return ContextMenu.this.handleClick(menuItem);
			}
		});

		// The context is stored at the end of show, but a menu click arrives only later through
		// the listener, so handleClick sees it set.
		this.context = button.getContext();
	}
	/**
	 * Each favorite change is saved and then announced through fireFavoritesChanged, so other
	 * views can refresh. The three map actions convert the item to a GeoPosItem first, and a null
	 * result shows the not-available dialog instead. The method returns false whichever item was
	 * picked.
	 */
	public boolean handleClick(MenuItem item)
	{
		if(item.getItemId() == R.id.menuAddToFav)
		{
			FavoriteTools.add(geoItem);
			FavoriteTools.save();
			FavoriteTools.fireFavoritesChanged(context);

            FavoriteHints.giveHint(context, geoItem);
		}
		else if(item.getItemId() == R.id.menuRemoveFromFav)
		{
			FavoriteTools.remove(geoItem);
			FavoriteTools.save();
			FavoriteTools.fireFavoritesChanged(context);

            FavoriteHints.giveHint(context, geoItem);
		}
        else if(item.getItemId() == R.id.menuNavigateFrom)
        {
            GeoPosItem navItem = GeoItemTools.toNavigationItem(geoItem);
            if(navItem != null) {
                MapTools.startNavigationFrom(context, navItem);
            } else {
                Dialogs.showNotAvailable(context);
            }
        }
        else if(item.getItemId() == R.id.menuNavigateTo)
        {
            GeoPosItem navItem = GeoItemTools.toNavigationItem(geoItem);
            if(navItem != null) {
                MapTools.startNavigationTo(context, navItem);
            } else {
                Dialogs.showNotAvailable(context);
            }
        }
        else if(item.getItemId() == R.id.menuShowInMap)
        {
            GeoPosItem navItem = GeoItemTools.toNavigationItem(geoItem);
            if(navItem != null) {
                MapTools.showOnMap(context, navItem);
            } else {
                Dialogs.showNotAvailable(context);
            }
        }
        else if(item.getItemId() == R.id.menuNote)
        {
            NotesFragment.show(geoItem);
        }
        else if(item.getItemId() == R.id.menuAddToCal)
        {
            onCalendar(geoItem, context);
        }
        else if(item.getItemId() == R.id.menuShare)
        {
            onShare(geoItem, context);
        }


		return false;
	}

    /**
     * TS_START and TS_END are parsed with the twelve-digit pattern year, month, day, hour, minute
     * in the device's default time zone. Both times are added only if both parse. If either parse
     * fails, the stack trace is printed and the insert screen still opens with no times.
     */
    public static void onCalendar(GeoItem geoItem, Context context)
    {
        String startDateString = geoItem.getProperty("TS_START");
        String endDateString   = geoItem.getProperty("TS_END");

        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        try
        {
            Date startDate = sdf.parse(startDateString);
            Date endDate   = sdf.parse(endDateString);

            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime());
        }
        catch (ParseException error)
        {
            error.printStackTrace();
        }

        // The title is always set from NAME. A location is added only when the item has one.
        intent.putExtra(CalendarContract.Events.TITLE, geoItem.getProperty("NAME"));
        if(geoItem.hasProperty("LOCATION")) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, geoItem.getProperty("LOCATION"));
        }

        context.startActivity(intent);
    }

    /**
     * The message is the recommendation line, a blank line, then NAME, "HALL, STAND" and URL lines
     * (each only if present), and finally the sent-by line. For example, HALL "3" and STAND "B12"
     * give the line "3, B12". That line appears only when both properties exist.
     */
    public static void onShare(GeoItem geoItem, Context context)
    {
        String evtName = "";
        if(FairData.getInstance().appConfig.hasProperty("NAME")) {
            evtName = FairData.getInstance().appConfig.getProperty("NAME");
        }
        String appURL = "";
        // The app link text comes from the localized MENU.SHARE.APP-URL string, but only when the
        // app config defines APP-URL. Otherwise the [App-URL] placeholder becomes empty.
        if(FairData.getInstance().appConfig.hasProperty("APP-URL")) {
            appURL  = LCIDString.getString("MENU.SHARE.APP-URL");
        }

        String l1;
        String l3;

        l1 = LCIDString.getString("MENU.SHARE.RECOMMENDATION");
        // The bracketed placeholders in the localized templates are replaced literally, so the
        // templates must contain exactly these markers.
        l1 = l1.replace("[Veranstaltungsname]", evtName);

        l3 = LCIDString.getString("MENU.SHARE.SENDEDBY");
        l3 = l3.replace("[Veranstaltungsname]", evtName);
        l3 = l3.replace("[App-URL]", appURL);

        String text = l1 + "\n\n";

        if(geoItem.hasProperty("NAME")) {
            text += geoItem.getProperty("NAME") + "\n";
        }

        if(geoItem.hasProperty("HALL") && geoItem.hasProperty("STAND")) {
            text += geoItem.getProperty("HALL");
            text += ", ";
            text += geoItem.getProperty("STAND");
            text += "\n";
        }

        if(geoItem.hasProperty("URL")) {
            text += geoItem.getProperty("URL") + "\n";
        }

        text += l3;

        Intent sharingIntent;
        sharingIntent = new Intent(Intent.ACTION_SEND);

        sharingIntent.setType("text/plain");
        // The event name is used as the subject, and it is empty when the config has no NAME.
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, evtName);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

        context.startActivity(Intent.createChooser(sharingIntent, LCIDString.getString("MENU.SHARE")));
    }
}
