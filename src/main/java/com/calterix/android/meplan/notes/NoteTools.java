package com.calterix.android.meplan.notes;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.KindConsts;

/**
 * Notes are GeoItems of KIND NOTE kept in the favourites list, so FavoriteTools.save() stores them
 * and FavoriteTools.load() brings them back. A note holds its text in NAME, its pictures as a
 * semicolon-separated list of file paths in IMAGES, and the UID of its item in LINKEDUID.
 */
public class NoteTools {

	public static final String LINKED_UID = "LINKEDUID";

	public static boolean hasNote(GeoItem item) {
		return findNote(item) != null;
	}

	/**
	 * The note of the item; an empty one is created and kept when the item has none.
	 */
	public static GeoItem getNoteFor(GeoItem item) {
		GeoItem note = findNote(item);
		if (note == null) {
			note = new GeoItem();
			note.addProperty("KIND", KindConsts.Note);
			note.addProperty(LINKED_UID, item.getUid().toString());
			note.addProperty("NAME", "");
			note.addProperty("IMAGES", "");
			FairData.getInstance().favorites.add(note);
		}
		return note;
	}

	private static GeoItem findNote(GeoItem item) {
		if (item == null || FairData.getInstance().favorites == null)
			return null;
		String uid = item.getUid().toString();
		for (GeoItem geoItem : FairData.getInstance().favorites) {
			if (KindConsts.Note.equalsIgnoreCase(geoItem.getProperty("KIND")) && uid.equals(geoItem.getProperty(LINKED_UID)))
				return geoItem;
		}
		return null;
	}
}
