/*
 * Keeps FairData.favorites and persists it to a private file as a count followed by each item's
 * uid text and property pairs. load reads the file back, replacing each saved item with the loaded
 * item of the same uid where one exists, else keeping a rebuilt item and recording its uid in
 * savedUids. indexOf, contains, add and remove compare items by identity or by uid through uidOf,
 * so add skips an item whose uid is already listed. add and remove neither write nor broadcast;
 * that takes separate calls to save and fireFavoritesChanged.
 */
package com.calterix.android.meplan.favorites;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.data.BroadcastEvents;
import com.calterix.android.meplan.data.FairData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The favourites (and the notes kept with them) of FairData, stored in the app's files as each
 * item's uid and properties. An item is a favourite by its uid, so a favourite stays one when the
 * data is loaded again.
 */
public class FavoriteTools
{
	private static final String FILE_NAME = "favorites.dat";

	/**
	 * The saved uid of items that were rebuilt from the file because the loaded data did not hold
	 * them (notes).
	 */
	private static final Map<GeoItem, UUID> savedUids = new IdentityHashMap<GeoItem, UUID>();

	private static File getFile(Context context)
	{
		return new File(context.getFilesDir(), FILE_NAME);
	}

	private static UUID uidOf(GeoItem item)
	{
		UUID uid = item.getUid();
		// Rebuilt items have no uid of their own, so the one recorded by load is used; null when
		// neither exists.
		return uid != null ? uid : savedUids.get(item);
	}

	/**
	 * The loaded POI of that uid, else the loaded category (categories come with their own layer).
	 */
	private static GeoItem loadedItem(FairData fairData, UUID uid)
	{
		// A POI takes precedence; only when none has the uid is the first matching category of
		// either index used.
		GeoItem item = fairData.geoItemByUID.get(uid);
		ArrayList<GeoItem> categories = new ArrayList<GeoItem>(fairData.categories1);
		categories.addAll(fairData.categories2);
		for (GeoItem category : categories)
			if (item == null && uid.equals(category.getUid()))
				item = category;
		return item;
	}

	/**
	 * Null when nothing was ever saved.
	 */
	public static ArrayList<GeoItem> load(Activity activity)
	{
		File file = getFile(activity);
		// A missing file gives null while an empty saved list gives an empty list, so callers can
		// tell never-saved from empty.
		if (!file.exists())
			return null;
		ArrayList<GeoItem> result = new ArrayList<GeoItem>();
		FairData fairData = FairData.getInstance();
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				int count = in.readInt();
				for (int i = 0; i < count; i++)
				{
					String uidText = in.readUTF();
					// An empty uid text, as save writes for items without one, reads as null.
					UUID uid = uidText.length() == 0 ? null : UUID.fromString(uidText);
					GeoItem saved = new GeoItem();
					int props = in.readInt();
					for (int p = 0; p < props; p++)
						saved.addProperty(in.readUTF(), in.readUTF());
					// Without loaded data every entry is kept as the rebuilt item.
					GeoItem current = (uid != null && fairData != null) ? loadedItem(fairData, uid) : null;
					if (current != null)
						result.add(current);
					else
					{
						if (uid != null)
							savedUids.put(saved, uid);
						result.add(saved);
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("FavoriteTools", "load", e);
		}
		return result;
	}

	public static void save()
	{
		FairData fairData = FairData.getInstance();
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(getFile(MainActivity.getInstance())));
			try {
				out.writeInt(fairData.favorites.size());
				for (GeoItem item : fairData.favorites)
				{
					UUID uid = uidOf(item);
					// A missing uid is written as an empty string, which load reads back as null.
					out.writeUTF(uid == null ? "" : uid.toString());
					Map<String, String> properties = item.getProperties();
					out.writeInt(properties.size());
					for (Map.Entry<String, String> e : properties.entrySet())
					{
						out.writeUTF(e.getKey());
						// Null values are written as "", since writeUTF cannot take null.
						out.writeUTF(e.getValue() == null ? "" : e.getValue());
					}
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("FavoriteTools", "save", e);
		}
	}

	private static int indexOf(GeoItem item)
	{
		ArrayList<GeoItem> favorites = FairData.getInstance().favorites;
		UUID uid = uidOf(item);
		for (int i = 0; i < favorites.size(); i++)
		{
			GeoItem fav = favorites.get(i);
			// Identity matches items without a uid; uid equality matches a reloaded copy of the
			// same item.
			if (fav == item || (uid != null && uid.equals(uidOf(fav))))
				return i;
		}
		return -1;
	}

	public static boolean contains(GeoItem item)
	{
		// False as well before any data is loaded.
		if (item == null || FairData.getInstance() == null)
			return false;
		return indexOf(item) >= 0;
	}

	public static void add(GeoItem item)
	{
		if (!contains(item))
			FairData.getInstance().favorites.add(item);
	}

	public static void remove(GeoItem item)
	{
		int i = indexOf(item);
		// Removes only the first match; an item not listed changes nothing.
		if (i >= 0)
			FairData.getInstance().favorites.remove(i);
	}

	public static void fireFavoritesChanged(Context context)
	{
		// Receivers such as the category lists rebuild their rows on this broadcast.
		BroadcastEvents.fireEvent(context, BroadcastEvents.ACTION_FAVORITES_CHANGED);
	}
}
