/*
 * Drives a header bar of action buttons for one GeoItem: favourite toggle, note, map, navigation
 * and a context menu, each wired to its handler in onFinishInflate. setGeoItem stores the item,
 * refreshes the favourite and note icons, adapts the last button to the item's KIND, and greys out
 * map and navigation when GeoItemTools yields no navigation position. A BroadcastReceiver created
 * at inflation is registered only while the view is attached to a window. Any favourites change,
 * including this view's own toggle, reaches it and re-runs the favourite icon update. The receiver
 * exists only after onFinishInflate, so the view must be inflated before it is attached.
 */
package com.calterix.android.meplan.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.favorites.FavoriteHints;
import com.calterix.android.meplan.favorites.FavoriteTools;
import com.calterix.android.meplan.map.MapTools;
import com.calterix.android.meplan.notes.NoteTools;
import com.calterix.android.meplan.notes.NotesFragment;

public class HeaderButtonsView extends LinearLayout {

	private GeoItem geoItem;
	/**
	 * Created in onFinishInflate, registered in onAttachedToWindow and unregistered in
	 * onDetachedFromWindow, so it is live only while the view is attached.
	 */
	private BroadcastReceiver favoritesReceiver;

	public HeaderButtonsView(Context context) {
		super(context);
	}

	public HeaderButtonsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void updateFavoritesIcon() {
		ImageView imageFav = (ImageView)findViewById(R.id.imageFav);
		// Reads current membership in the favourites list, so the icon is right after any add or
		// remove made anywhere.
		if(FavoriteTools.contains(geoItem))
			imageFav.setImageResource(R.drawable.icon_favorite1);
		else
			imageFav.setImageResource(R.drawable.icon_no_favorite);
	}
	
	private void updateNotesIcon() {
		ImageView imageNotes = (ImageView)findViewById(R.id.imageNotes);
		// The active icon needs a note that exists and has a non-empty NAME or IMAGES; a note with
		// both empty falls through to the plain icon below, as does having no note at all.
		if(NoteTools.hasNote(geoItem)) {
			GeoItem note = NoteTools.getNoteFor(geoItem);
			String name = note.getProperty("NAME");
			String images = note.getProperty("IMAGES");
			if(name.length()>0 || images.length()>0) {
				imageNotes.setImageResource(R.drawable.icon_note_active);
				return;
			}
		}
		imageNotes.setImageResource(R.drawable.icon_note);
	}
	
	/**
	 * Called from the favourites broadcast receiver and again on each attach to a window.
	 */
	protected void onFavoritesChanged() {
		updateFavoritesIcon();
	}

	private void onNotes() {
		NotesFragment.show(geoItem);
	}

	private void onNavigation() {
		// treat as position
		GeoItem item = GeoItemTools.toNavigationItem(geoItem);
		// Without a navigation position the user gets a not-available dialog; otherwise the
		// context menu for the position item opens anchored at the navigation button.
		if(item==null)
			Dialogs.showNotAvailable(getContext());
		else {
			View buttonNavigation = findViewById(R.id.buttonNavigation);
			ContextMenu contextMenu = new ContextMenu(item, false);
			contextMenu.show(buttonNavigation);
		}
	}

	private void onMap() {
		// treat as position
		GeoPosItem item = GeoItemTools.toNavigationItem(geoItem);
		if(item==null)
			Dialogs.showNotAvailable(getContext());
		else			
			MapTools.showOnMap(getContext(), item);
	}

	private void onFavorites() {
		// Toggles membership, persists it and broadcasts the change; this view's own icon is
		// updated by that broadcast reaching its registered receiver, not by a direct call here.
		if(!FavoriteTools.contains(geoItem)) {
			FavoriteTools.add(geoItem);
			FavoriteTools.save();
			FavoriteTools.fireFavoritesChanged(getContext());
		} else {
			FavoriteTools.remove(geoItem);
			FavoriteTools.save();
			FavoriteTools.fireFavoritesChanged(getContext());
		}
		FavoriteHints.giveHint(getContext(), geoItem);		// if necessary
	}

	public GeoItem getGeoItem() {
		return geoItem;
	}
	
	/**
	 * updateControls runs first for any item, null included; the position check follows only for a
	 * non-null item. Each view lookup is null-checked, so layouts without map or navigation ids
	 * still work.
	 */
	public void setGeoItem(GeoItem geoItem) {
		this.geoItem = geoItem;
		updateControls();
		if(geoItem!=null) {
			GeoPosItem item = GeoItemTools.toNavigationItem(geoItem);
			if(item==null) {
				View buttonMap = findViewById(R.id.buttonMap);
				if(buttonMap!=null) {
					buttonMap.setEnabled(false);
					ImageView imgMap = (ImageView)findViewById(R.id.imageMap);
					if(imgMap!=null)
						imgMap.setImageDrawable(adjustDrawableForDisabled(imgMap.getDrawable()));
				}
				View buttonNavigation = findViewById(R.id.buttonNavigation);
				if(buttonNavigation!=null) {
					buttonNavigation.setEnabled(false);
					ImageView imgNav = (ImageView)findViewById(R.id.imageNavigation);
					if(imgNav!=null)
						imgNav.setImageDrawable(adjustDrawableForDisabled(imgNav.getDrawable()));
				}
			}
		}
	}
	
	/**
	 * mutate() gives this drawable its own state, so the filter does not also tint other drawables
	 * loaded from the same resource. SRC_IN keeps the icon's shape and fills it with grey at alpha
	 * 128 of 255, about half transparent. A null input returns null.
	 */
	private static Drawable adjustDrawableForDisabled(Drawable drawable) {
		Drawable res;
		if (drawable == null) 
			res = null;
		else {
			res = drawable.mutate();
			res.setColorFilter(Color.argb(128, 146, 146, 146), PorterDuff.Mode.SRC_IN);
		}
		return res;
	}

	private void updateControls() {
		updateFavoritesIcon();
		updateNotesIcon();
		updateLastButton();
	}

	
	private void updateLastButton() {
		if (geoItem != null) 
		{
			String kind = geoItem.getProperty("KIND");
			// Only exhibitor, event and sessions items change the last button; other kinds, and a
			// null item, keep the default context-menu button.
			if (kind.equalsIgnoreCase("MEPLAN_EXHIBITOR") 
					|| kind.equalsIgnoreCase("MEPLAN_EVENT") 
					|| kind.equalsIgnoreCase("MEPLAN_SESSIONS") ) 
			{
				View buttonContextMenu = findViewById(R.id.buttonContextMenu);
				ImageView imgView = (ImageView) findViewById(R.id.imageLogo);;
				// Events and sessions lose the context-menu button and the spacer after it, both
				// removed from this layout entirely.
				if (kind.equalsIgnoreCase("MEPLAN_SESSIONS")
						|| kind.equalsIgnoreCase("MEPLAN_EVENT")) 
				{
					// remove contextMenuButton and last space
					removeView(buttonContextMenu);
					LinearLayout lastSpace = (LinearLayout) findViewById(R.id.lastSpace);
					removeView(lastSpace);
				}
				else if (kind.equalsIgnoreCase("MEPLAN_EXHIBITOR")) 
				{
					// exchange contextMenu-button with share button
					imgView.setImageDrawable(getContext().getResources()
							.getDrawable(R.drawable.icon_share));
					// Exhibitors keep the button, but it shows the share icon and its click now
					// shares the item, replacing the context-menu listener set in onFinishInflate.
					if(buttonContextMenu != null) {
						buttonContextMenu.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								ContextMenu.onShare(geoItem, getContext());
							}
						});
					}
				}

			}
		}
	}
	
	private void onContextMenu() {
		// Anchors to the whole header and passes true, unlike onNavigation, which anchors at its
		// own button and passes false.
		ContextMenu contextMenu = new ContextMenu(geoItem, true);
		contextMenu.show(this);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		View buttonFavorites = findViewById(R.id.buttonFavorites);
		if(buttonFavorites!=null) {
			buttonFavorites.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onFavorites();
				}
			});
		}
		
		View buttonNote = findViewById(R.id.buttonNote);
		if(buttonNote!=null) {
			buttonNote.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onNotes();
				}
			});
		}
		
		View buttonMap = findViewById(R.id.buttonMap);
		if(buttonMap!=null) {
			buttonMap.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onMap();
				}
			});
		}
		
		View buttonNavigation = findViewById(R.id.buttonNavigation);
		if(buttonNavigation!=null) {
			buttonNavigation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onNavigation();
				}
			});
		}
		
		View buttonContextMenu = findViewById(R.id.buttonContextMenu);
		if(buttonContextMenu!=null) {
			buttonContextMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onContextMenu();
				}
			});
		}
		
		// listen to favorites changes while in a window
		favoritesReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent itent) {
				onFavoritesChanged();
			}
		};
		
	}

	/**
	 * Changes made while the view was out of its window are caught up on when it returns.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calterix.android.meplan.data.ACTION_FAVORITES_CHANGED");
		// Registered on the Context, so the matching unregister in onDetachedFromWindow is needed
		// for the receiver not to outlive the view.
		getContext().registerReceiver(favoritesReceiver, intentFilter);
		onFavoritesChanged();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// unregisterReceiver throws for a receiver that is not registered, so this relies on each
		// detach following an attach.
		getContext().unregisterReceiver(favoritesReceiver);
	}
}
