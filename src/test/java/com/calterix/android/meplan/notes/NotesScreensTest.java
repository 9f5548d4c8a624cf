/*
 * Checks notes for the first exhibitor, opened from the note button on its details. The first test
 * types text and takes a picture: the camera intent's output path becomes the note's IMAGES. A
 * delete broadcast removes that picture. Leaving the screen must save the note among the
 * favourites, linked to the exhibitor's uid, with the text as NAME and KIND NOTE. The second test
 * empties the text before leaving: the details header then shows the plain note icon, while the
 * note itself remains with an empty NAME.
 */
package com.calterix.android.meplan.notes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.FeatureScreens;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.favorites.FavoriteTools;
import com.calterix.android.meplan.tableview.TableItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A note for an exhibitor, opened from the note button of its details: text and pictures change
 * the note, and leaving the screen keeps it with the favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesScreensTest
{
	@Test
	public void textAndPicturesAreKeptWithTheFavourites() throws Exception
	{
		MainActivity activity = AppHost.start();
		GeoItem exhibitor = FairData.getInstance().exhibitors.get(0);
		// The exhibitor starts without a note, so the note is created during this test.
		assertFalse(NoteTools.hasNote(exhibitor));
		GeoItemTools.showDetails(exhibitor);
		AppHost.idle();
		FeatureScreens.top(activity).getView().findViewById(R.id.buttonNote).performClick();
		AppHost.idle();
		NotesFragment notes = (NotesFragment) FeatureScreens.top(activity);

		((EditText) notes.getView().findViewById(R.id.textNote)).setText("Ask about prices");
		// The picture is requested from the camera, and the file path is read from the intent's
		// output URI.
		notes.takePicture();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		String picture = ((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// The result carries no data intent, so the picture is known only through the output path
		// given beforehand.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		AppHost.idle();
		GeoItem note = NoteTools.getNoteFor(exhibitor);
		// With a single picture, IMAGES holds exactly its path.
		assertEquals(picture, note.getProperty("IMAGES"));
		TableItem grid = FeatureScreens.rows(activity).get(0);
		// The first row is the picture grid: two sub-items with one picture, one once it is
		// deleted.
		assertEquals(2, grid.subItems.size());

		// The delete button of a picture removes it from the note.
		Intent delete = new Intent("com.calterix.android.meplan.data.ACTION_DELETE_NOTE_PICTURE");
		delete.putExtra("PICNAME", picture);
		activity.sendBroadcast(delete);
		AppHost.idle();
		assertEquals("", note.getProperty("IMAGES"));
		assertEquals(1, FeatureScreens.rows(activity).get(0).subItems.size());

		// Leaving the notes screen is what stores the note with the favourites.
		activity.getRootFragment().popChild();
		AppHost.idle();
		ArrayList<GeoItem> saved = FavoriteTools.load(activity);
		GeoItem savedNote = null;
		// The saved note is matched through LINKED_UID against the exhibitor's uid; if several
		// match, the last one is kept.
		for (GeoItem item : saved)
			if (exhibitor.getUid().toString().equals(item.getProperty(NoteTools.LINKED_UID)))
				savedNote = item;
		assertNotNull(savedNote);
		assertEquals("Ask about prices", savedNote.getProperty("NAME"));
		assertEquals("NOTE", savedNote.getProperty("KIND"));
		assertTrue(NoteTools.hasNote(exhibitor));
		// The note the exhibitor finds is still the same object that was edited.
		assertSame(note, NoteTools.getNoteFor(exhibitor));
	}

	@Test
	public void anEmptiedNoteLeavesTheDetailsHeaderWithThePlainNoteIcon() throws Exception
	{
		MainActivity activity = AppHost.start();
		GeoItem exhibitor = FairData.getInstance().exhibitors.get(0);
		GeoItemTools.showDetails(exhibitor);
		AppHost.idle();
		FeatureScreens.top(activity).getView().findViewById(R.id.buttonNote).performClick();
		AppHost.idle();
		EditText text = (EditText) FeatureScreens.top(activity).getView().findViewById(R.id.textNote);
		text.setText("Call back");
		// Typing and then clearing leaves a note whose text is empty, not no note at all.
		text.setText("");
		activity.getRootFragment().popChild();
		AppHost.idle();

		// The header is made anew from the adapter, so it reflects the note's state after leaving
		// the notes screen.
		android.view.View header = FeatureScreens.list(activity).getAdapter().getView(0, null, FeatureScreens.list(activity));
		android.widget.ImageView icon = (android.widget.ImageView) header.findViewById(R.id.imageNotes);
		assertEquals(R.drawable.icon_note, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("", NoteTools.getNoteFor(exhibitor).getProperty("NAME"));
	}
}
