/*
 * Edits the note attached to a point of interest. A text field writes into the note's NAME as the
 * user types. A grid shows the note's pictures followed by an add-picture cell. Pictures live as
 * one semicolon-separated list of file paths in the note's IMAGES property. Photos from the camera
 * or gallery are appended in onActivityResult, and a broadcast naming a picture removes it; after
 * either change, updateAdapter rebuilds the grid from the note. A receiver registered in
 * onCreateView is unregistered in onDestroyView, and going back calls FavoriteTools.save().
 */
package com.calterix.android.meplan.notes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.favorites.FavoriteTools;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.tableview.TableAdapter;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("ValidFragment")
public class NotesFragment extends FairFragment {

	public NotesFragment(GeoItem linkedPOI) {
		super(R.id.fragmentNotes, "Notes");
		this.linkedPOI = linkedPOI;
		// The note is looked up once here; every later edit changes this same object.
		this.note = NoteTools.getNoteFor(linkedPOI);
	}
	
	private final GeoItem linkedPOI;
	private View rootView;
	private TableAdapter adapter;
	private ListView listItems;
	private ArrayList<TableItem> currentItems = null;
	private EditText textNote;
	private GeoItem note;
	/**
	 * Listens for picture-delete broadcasts while the view exists; created in onCreateView and
	 * released in onDestroyView.
	 */
	private BroadcastReceiver broadcastReceiver;

	@Override
	public String getTitle(Context context) {
		return LCIDString.getString("NOTES.TITLE");
	}
	
	protected ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> result = new ArrayList<TableItem>();
		
		// A single grid row holds every picture, so the list always has exactly one item.
		TableItem tableItem = new TableItem(TableItemKind.GridItem, null);
		
		// Get Image
		String images = note.getProperty("IMAGES");
		if (images != null && images.length() != 0) {
			// Empty entries from doubled or trailing separators are skipped: "a.png;;b.png;"
			// yields the cells a.png and b.png.
			String[] collection = images.split(";");
			for (String image : collection) {
				if (image.length() != 0) {
					tableItem.subItems.add(TableItemTools.createGridPictureItem(image));
				}
			}
		}
		
		// The add-picture cell is always last, even when there are no pictures.
		tableItem.subItems.add(TableItemTools.createGridAddPictureItem(linkedPOI));
		result.add(tableItem);
		
		return result;
	}

	@Override
	public boolean onBack() {
		FavoriteTools.save();
		return true;
	}
	
	protected void onItemClicked(int position)
    {
    	TableItem tableItem = currentItems.get(position);
    	if (tableItem.itemKind == TableItemKind.Link) {
    		if (((String)tableItem.obj).equalsIgnoreCase("SHARE")) {
    			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
    			shareIntent.setType("*/*");
    			String evtName = "";
    			if (FairData.getInstance().appConfig.hasProperty("NAME")) {
    				evtName = FairData.getInstance().appConfig.getProperty("NAME");
    			}
    			
    			// Builds the share text line by line: NAME "Acme", HALL "3", STAND "B12" and no
    			// URL, with note "call back", give "Acme\n3, B12\n\ncall back".
    			String txt = "";
    			if (linkedPOI.hasProperty("NAME")) {
    				txt += linkedPOI.getProperty("NAME") + "\n";
    			}
    			if (linkedPOI.hasProperty("HALL") && linkedPOI.hasProperty("STAND")) {
    				txt += linkedPOI.getProperty("HALL") + ", " + linkedPOI.getProperty("STAND") + "\n";
    			}
    			if (linkedPOI.hasProperty("URL")) {
    				txt += linkedPOI.getProperty("URL") + "\n";
    			}
    			txt += "\n" + note.getProperty("NAME");
    			
    			// Each stored path becomes a file URI for EXTRA_STREAM, so images are shared
    			// alongside the text.
    			ArrayList<Uri> imgList = new ArrayList<Uri>();
    			String images = note.getProperty("IMAGES");
    			if (images != null && images.length() != 0) {
    				String[] collection = images.split(";");
    				for (String image : collection) {
    					if (image.length() != 0) {
    						imgList.add(Uri.parse("file:///" + image));
    					}
    				}
    			}
    			
    			boolean hasTxt = txt != null && txt.length() > 0;
    			boolean hasImg = imgList.size() > 0;
    			if (hasTxt || hasImg) {
    				// The event name from the app config becomes the subject; it stays "" when the
    				// config has none.
    				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, evtName);
    				if (hasTxt) {
    					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, txt);
    				}
    				if (hasImg) {
    					shareIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, imgList);
    				}    			
    				startActivity(shareIntent);
    			}
    		}
    	}    	
    }
	
	/**
	 * Names the file after the current time in milliseconds, for example "image1000.png" under
	 * DCIM. It records the path so onActivityResult can add it when the camera returns no data.
	 */
	public Uri setImageUri() {
        // Store image in dcim
        File file = new File(Environment.getExternalStorageDirectory()+"/DCIM/", "image" + new Date().getTime() + ".png");
        Uri imgUri = Uri.fromFile(file);
        mCurrentPhotoPath = file.getAbsolutePath();
        return imgUri;
    }
	
	public void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,setImageUri());
        // Request codes 2 here and 4 for the gallery; onActivityResult does not check requestCode
        // and handles both the same way.
        startActivityForResult(intent, 2);
    }
	
	public void chooseFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), 4);
    }
	
	/**
	 * Rebuilds the whole list from the note instead of patching rows, so the grid always matches
	 * IMAGES.
	 */
	protected void updateAdapter() {
		currentItems = createCurrentItems();
		adapter.setItems(currentItems);
		adapter.notifyDataSetChanged();
	}
		

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_notes, container, false);
		
        textNote = (EditText) rootView.findViewById(R.id.textNote);
        textNote.setHint(LCIDString.getString("NOTE.HINT"));
        textNote.setText(note.getProperty("NAME"));
        textNote.addTextChangedListener(new TextWatcher() {	
		
        	@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		
			@Override
			public void afterTextChanged(Editable s) {
				// Edits go straight into the note on every change. An empty text stores "", as a
				// new note has, since the note icon reads NAME of every existing note.
				String str = textNote.getText().toString();
				if(str.length() > 0) {
					note.addProperty("NAME", textNote.getText().toString());
				}
				else if (str.length() == 0 && note.hasProperty("NAME")) {
					note.addProperty("NAME", "");
				}
			}
		});
		
		listItems = (ListView) rootView.findViewById(R.id.listItems);
		
		currentItems = createCurrentItems();
		adapter = new TableAdapter(getActivity(), currentItems);
		listItems.setAdapter(adapter);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calterix.android.meplan.data.ACTION_DELETE_NOTE_PICTURE");
		// The broadcast's PICNAME extra names the picture to drop from the note.
		broadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent itent) {
				String name = itent.getStringExtra("PICNAME");
				removeItemWithName(name);
			}
		};
		
		// Registered on the activity rather than the fragment, so it must be unregistered in
		// onDestroyView to stop it outliving the view.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		updateOptionsMenu();
		
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				onItemClicked(position);
				
			}
		});
		
		return rootView;
	}
	
	/**
	 * Cuts one path out of the semicolon list and then repairs the separators. With "a;b;c":
	 * removing "b" gives "a;" + ";c", and ";;" collapses to "a;c". Removing "a" gives ";b;c", and
	 * the leading ";" is stripped to leave "b;c". Removing "c" leaves "a;b;", whose empty tail
	 * createCurrentItems skips.
	 */
	protected void removeItemWithName(String name) {
		String images = note.getProperty("IMAGES");
		if(images.contains(name)) {
			if(images.equalsIgnoreCase(name))
				note.addProperty("IMAGES", "");
			else {
				// cut the name out of the semicolon-separated list
				images = images.trim();
				String remaining;
				if(images.startsWith(";")) {
					// With a leading separator, ";a;b" minus "a" becomes "" + ";b", which the
					// strip below turns into "b".
					remaining = images.substring(1, images.indexOf(name));
					remaining = remaining+images.substring(images.indexOf(name)+name.length());
				} else {
					remaining = images.substring(0, images.indexOf(name));
					remaining = remaining+images.substring(images.indexOf(name)+name.length());
				}
				images = remaining.trim().replace(";;", ";");
				if (images.equalsIgnoreCase(";"))
					images = "";
				if(images.startsWith(";"))
					images = images.substring(1);
				note.addProperty("IMAGES", images);
			}
			updateAdapter();
		}	
	}

	private String mCurrentPhotoPath;

	public static void show(GeoItem linkedPOI) {
		FragmentTools.pushChild(new NotesFragment(linkedPOI));
	}
	
	/**
	 * Resolves a content URI to a file path by querying its DATA column and reading the first row.
	 * The cursor is managed by the activity, so it is not closed here.
	 */
	public String getPath(Uri uri, Activity activity) {
		  String[] projection = { MediaStore.Images.Media.DATA };
		  Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		  int column_index = cursor
		    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		  cursor.moveToFirst();
		  return cursor.getString(column_index);
		}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.w("NotesFragment", "onActivityResult");
		if (resultCode == Activity.RESULT_OK) {
			// A gallery pick returns a URI, which is resolved to a path here. When the result has
			// no data, as a camera writing to EXTRA_OUTPUT may return, the path from setImageUri
			// stays. If resolution throws, the error is ignored and the earlier path is kept.
			if(data != null) {
				try {
					Uri selectedImageUri;
					selectedImageUri = data.getData();
					mCurrentPhotoPath = getPath(selectedImageUri,getActivity());
				} catch (Exception e) {

				}
			}
			if(mCurrentPhotoPath != null) {
				String images = note.getProperty("IMAGES");
				if (images == null) 
					images = "";
				
				if (images.length() != 0) {
					// Appends with a separator only when needed: "" plus "/x.png" gives "/x.png",
					// while "/a.png" gives "/a.png;/x.png".
					images = images + ";";
				}
				images = images + mCurrentPhotoPath;
				note.addProperty("IMAGES", images);
				updateAdapter();
			}
		} 
		// Cleared after every result, including a cancel, so a stale camera path is never added by
		// a later result.
		mCurrentPhotoPath = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		updateOptionsMenu();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; any failure is logged so teardown continues.
			getActivity().unregisterReceiver(broadcastReceiver);
		}
		catch (Throwable t) {
			Log.e("onDestroyView","Exception with unregisterReceiver",t);
		}
	}
	
	private void updateOptionsMenu() {

	}
}
