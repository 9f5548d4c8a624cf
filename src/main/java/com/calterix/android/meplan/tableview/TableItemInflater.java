/*
 * Turns the rows of a table screen into Android views. inflateItemView is the entry point: it
 * looks at a TableItem's itemKind and hands the row's data to one per-kind method. That data is
 * either a GeoItem, Connection, Stop, RoutePart or file name held in tableItem.obj, or typed
 * properties read through getString, getInt and getBoolean. Most per-kind methods inflate a layout
 * and fill its text and images from the data, the fair's primary color from FairData and localized
 * strings from LCIDString, then tag the root view with one of the KIND_ constants. Grid rows call
 * back into inflateItemView for each sub-item. Click handlers read their GeoItem or file name from
 * the clicked view's tag at click time and reach shared state through FavoriteTools, ContextMenu
 * and MainActivity.getInstance.
 */
package com.calterix.android.meplan.tableview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.conferences.SessionEventHeaderView;
import com.calterix.android.meplan.conferences.SessionHeaderView;
import com.calterix.android.meplan.data.CIData;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.GeoItemTools;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.events.EventHeaderView;
import com.calterix.android.meplan.exhibitors.ExhibitorHeaderView;
import com.calterix.android.meplan.exhibitors.ExhibitorTools;
import com.calterix.android.meplan.favorites.FavoriteHints;
import com.calterix.android.meplan.favorites.FavoriteTools;
import com.calterix.android.meplan.general.ContextMenu;
import com.calterix.android.meplan.general.ImageAdapter;
import com.calterix.android.meplan.general.ImageAdapterForLiveHighlighted;
import com.calterix.android.meplan.general.ImageAdapterForLiveTeaser;
import com.calterix.android.meplan.general.ImageLoader;
import com.calterix.android.meplan.general.SingleGridItem;
import com.calterix.android.meplan.general.ViewPagerForLiveHighlighted;
import com.calterix.android.meplan.general.ViewPagerForPictureGallery;
import com.calterix.android.meplan.general.ViewPagerForTeaser;
import com.calterix.android.meplan.map.RoutePlayerListItem;
import com.calterix.android.meplan.notes.NotesFragment;
import com.calterix.android.meplan.pois.POIHeaderView;
import com.calterix.android.meplan.publictransport.Connection;
import com.calterix.android.meplan.publictransport.Stop;
import com.calterix.android.routes.RoutePart;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Static-only helper: holds no state of its own and is used through its static methods; every view
 * it returns is built fresh for the call.
 */
public class TableItemInflater{
	
	/**
	 * Tag values written with setTag on the root view a method returns, one per row kind; each
	 * constant's value is its own name, so a tag read back in the debugger or a log names the kind
	 * directly.
	 */
	public static final String KIND_BRANDING_LINE_ITEM="KIND_BRANDING_LINE_ITEM";
	public static final String KIND_DRAWER_ITEM="KIND_DRAWER_ITEM";
	public static final String KIND_HEADLINE_ITEM="KIND_HEADLINE_ITEM";
	public static final String KIND_LIST_SECTION_ITEM="KIND_LIST_SECTION_ITEM";
	public static final String KIND_LIST_SECTION_ITEM_NO_COLOR="KIND_LIST_SECTION_ITEM_NO_COLOR";
	public static final String KIND_DETAILS_ITEM="KIND_DETAILS_ITEM";
	
	/**
	 * Tags for the single-cell grid views; inflateSingleGridItemView chooses among the first three
	 * by the GeoItem's KIND property.
	 */
	public static final String KIND_SINGLE_GRID_NEWS_ITEM="KIND_SINGLE_GRID_NEWS_ITEM";
	public static final String KIND_SINGLE_GRID_EXHIBITOR_ITEM="KIND_SINGLE_GRID_EXHIBITOR_ITEM";
	public static final String KIND_SINGLE_GRID_EVENT_ITEM="KIND_SINGLE_GRID_EVENT_ITEM";
	public static final String KIND_SINGLE_GRID_SPACING_ITEM="KIND_SINGLE_GRID_SPACING_ITEM";

	public static final String KIND_GRID_ITEM="KIND_GRID_ITEM";
	public static final String KIND_MARKT_PLACE_ITEM="KIND_MARKT_PLACE_ITEM";
	public static final String KIND_DESCRIPTION_ITEM="KIND_DESCRIPTION_ITEM";
	public static final String KIND_CATEGORY_ITEM="KIND_CATEGORY_ITEM";
	public static final String KIND_POI_ITEM="KIND_POI_ITEM";
	public static final String KIND_EVENT_ITEM="KIND_EVENT_ITEM";
	public static final String KIND_LOCATION_ASSISTENT_ITEM="KIND_LOCATION_ASSISTENT_ITEM";
	public static final String KIND_LOCATION_LINK_ITEM="KIND_LOCATION_LINK_ITEM";
	public static final String KIND_EXHIBITOR_HEADER_ITEM="KIND_EXHIBITOR_HEADER_ITEM";
	public static final String KIND_EVENT_HEADER_ITEM="KIND_EVENT_HEADER_ITEM";
	
	public static final String KIND_NEWS_HEADLINE="KIND_NEWS_HEADLINE";
	public static final String KIND_NEWS_TEASER="KIND_NEWS_TEASER";
	/**
	 * KIND_SEPARATOR_ITEM and KIND_SEPERATOR_ITEM are distinct tag values, set by
	 * inflateSeparatorView and inflateSeperator respectively, even though both methods inflate the
	 * same list_seperator layout.
	 */
	public static final String KIND_SEPARATOR_ITEM="KIND_SEPARATOR_ITEM";
	public static final String KIND_SEPERATOR_ITEM="KIND_SEPERATOR_ITEM";
	public static final String KIND_TILE_NAVIGATION="KIND_TILE_NAVIGATION";
	
	public static final String KIND_FULL_SEPARATOR_ITEM="KIND_FULL_SEPARATOR_ITEM";

	/**
	 * Connection and stop tags belong to public transport rows; the three stop variants mark the
	 * first, middle and last stops of a connection, each with its own layout.
	 */
	public static final String KIND_CONNECTION_ITEM="KIND_CONNECTION_ITEM";
	public static final String KIND_CONNECTION_HEADER_ITEM="KIND_CONNECTION_HEADER_ITEM";
	public static final String KIND_EVENT_GROUP_ITEM="KIND_EVENT_GROUP_ITEM";
	public static final String KIND_LINK="KIND_LINK";
	public static final String KIND_HIGHLIGHTED_LINK="KIND_HIGHLIGHTED_LINK";
	public static final String KIND_CONNECTION_STOP_ITEM="KIND_CONNECTION_STOP_ITEM";
	public static final String KIND_CONNECTION_STOP_ITEM_FIRST="KIND_CONNECTION_STOP_ITEM_FIRST";
	public static final String KIND_CONNECTION_STOP_ITEM_LAST="KIND_CONNECTION_STOP_ITEM_LAST";
	public static final String KIND_PICTURE_GALERY_ITEM="KIND_PICTURE_GALERY_ITEM";
	public static final String KIND_YOU_TUBE_ITEM="KIND_YOU_TUBE_ITEM";
	public static final String KIND_TWITTER_ITEM="KIND_TWITTER_ITEM";
	public static final String KIND_LIVE_TWITTER_ITEM="KIND_LIVE_TWITTER_ITEM";
	public static final String KIND_GRID_ADD_PICTURE_ITEM="KIND_GRID_ADD_PICTURE_ITEM";
	public static final String KIND_GRID_PICTURE_ITEM="KIND_GRID_PICTURE_ITEM";
	public static final String KIND_POI_SEARCH_ITEM="KIND_POI_SEARCH_ITEM";
	public static final String KIND_SESSION_ITEM="KIND_SESSION_ITEM";
	public static final String KIND_SESSION_HEADER_ITEM="KIND_SESSION_HEADER_ITEM";
	public static final String KIND_SESSION_EVENT_ITEM="KIND_SESSION_EVENT_ITEM";
	public static final String KIND_SESSION_EVENT_HEADER_ITEM="KIND_SESSION_EVENT_HEADER_ITEM";
	public static final String KIND_LOCATION_ASSISTENT_FAVORITE_ITEM="KIND_LOCATION_ASSISTENT_FAVORITE_ITEM";
	public static final String KIND_LIVE_HIGHLIGHTED_ITEM="KIND_LIVE_HIGHLIGHTED_ITEM";
	public static final String KIND_LIVE_HIGHLIGHTEDPAGER_ITEM="KIND_LIVE_HIGHLIGHTEDPAGER_ITEM";
	public static final String KIND_LIVE_TEASER_ITEM="KIND_LIVE_TEASER_ITEM";
	public static final String KIND_YOU_TUBE_ITEM_BIG="KIND_YOU_TUBE_ITEM_BIG";
	public static final String KIND_NO_RESULT="KIND_NO_RESULT";
	public static final String KIND_POI_HEADER_ITEM="KIND_POI_HEADER_ITEM";
	public static final String KIND_CALENDAR_ITEM="KIND_CALENDAR_ITEM";
	
	// views are never reused; every call inflates a new one
	protected static boolean isValidViewInstance(View convertView, String itemKind){
		// Both arguments are ignored, so the tag each method writes on its root is never read back
		// here, and the "not valid" guard in every inflate method below always takes its inflate
		// branch.
		return false;
	}

	/**
	 * Builds a plain divider row from list_seperator; reached only by direct callers, since
	 * inflateItemView routes Separator rows to inflateSeparatorView instead.
	 */
	public static View inflateSeperator(LayoutInflater mInflater, View convertView){
		if (!isValidViewInstance(convertView, KIND_SEPERATOR_ITEM)){
			convertView = mInflater.inflate(R.layout.list_seperator, null);
		}
		convertView.setTag(KIND_SEPERATOR_ITEM);
		return convertView;
	}
	
	/**
	 * Wraps one tile layout inside tile_container_100. The tile is inflated without a parent and
	 * then added as a child of layoutTileContainer, so its outer size is governed by that
	 * container.
	 */
	protected static View inflateTile100(LayoutInflater mInflater, int tileResID){
		// Inflating with a null root means the layout_* attributes on the container's root element
		// are not applied until the view is attached by its caller.
		View convertView = mInflater.inflate(R.layout.tile_container_100, null);
		View viewTile = mInflater.inflate(tileResID, null);
		LinearLayout layoutTileContainer = (LinearLayout)convertView.findViewById(R.id.layoutTileContainer);
		layoutTileContainer.addView(viewTile);

		return convertView;
	}

	/**
	 * Builds the navigation tile row; the tile content comes entirely from the tile_navigation
	 * layout, nothing is bound from data.
	 */
	public static View inflateTileNavigationView(LayoutInflater mInflater, View convertView){
		if (!isValidViewInstance(convertView, KIND_TILE_NAVIGATION)){
			convertView = inflateTile100(mInflater, R.layout.tile_navigation);
		}
		convertView.setTag(KIND_TILE_NAVIGATION);
		return convertView;
	}
	
	/**
	 * Property lookup that never returns null: a missing key yields "", so callers can call
	 * length() or concatenate without a null check.
	 */
	protected static String getProperty(GeoItem geoItem, String key){
		String val = geoItem.getProperty(key);
		if (val==null) val = "";
		return val;
	}

	/**
	 * Normalizes display strings: null and the single placeholder "-" both become "", anything
	 * else is returned unchanged; for example "-" gives "" but "--" is kept.
	 */
	protected static String getSafeString(String str) {
		if (str==null){
			str = "";
		} else {
			if (str.equals("-")) str = "";
		}
		return str;
	}
	
	/**
	 * Drawer menu row. The logo is shown only for a positive resource id; 0 or a negative id
	 * collapses the image with GONE so the text takes its space.
	 */
	public static View inflateDrawerItemView(LayoutInflater mInflater, View convertView, String section, int imageID){
		if (!isValidViewInstance(convertView, KIND_DRAWER_ITEM)){
			convertView = mInflater.inflate(R.layout.list_drawer_item, null);
		}
		TextView textName = (TextView)convertView.findViewById(R.id.textName);
		textName.setText(section);

		ImageView imageLogo = (ImageView)convertView.findViewById(R.id.imageLogo);
		if (imageID>0){
			imageLogo.setImageResource(imageID);
			imageLogo.setVisibility(View.VISIBLE);
		} else {
			imageLogo.setVisibility(View.GONE);
		}

		convertView.setTag(KIND_DRAWER_ITEM);
		return convertView;
	}

	/**
	 * Video list row: name as headline, shortened description as subline and the item's overview
	 * logo.
	 */
	public static View inflateYouTubeItemView(LayoutInflater mInflater, View convertView, GeoItem item){
		if (!isValidViewInstance(convertView, KIND_YOU_TUBE_ITEM)){
			convertView = mInflater.inflate(R.layout.list_youtube_item, null);
		}

		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadline);
		// Uses getProperty on the item directly, so a missing NAME reaches setText as null, which
		// TextView shows as empty.
		textHeadline.setText(item.getProperty("NAME"));
		
		TextView textSubline = (TextView)convertView.findViewById(R.id.textSubline);
		String text="";
		// Goes through the null-safe helper so length() below cannot fail on a missing
		// description.
		String description=getProperty(item, "DESCRIPTION");
		text=description;
		// Descriptions of 60 characters or more are cut to 57 characters plus "...", giving
		// exactly 60; for example a 75-character text becomes 57 + 3 = 60 characters, while a
		// 59-character text is shown in full.
		if (description.length()>=60) text=description.substring(0, 57)+"...";
		textSubline.setText(text);
		
		ImageView imageLogo = (ImageView)convertView.findViewById(R.id.imageLogo);
		// Clears the logo to a transparent drawable first, so the view shows nothing rather than a
		// stale image while ImageLoader fetches OVERVIEWLOGO or falls back to CIData's default
		// logo.
		imageLogo.setImageResource(R.drawable.transp);
		ImageLoader imageLoader = new ImageLoader(imageLogo);
		imageLoader.loadImage(item, "OVERVIEWLOGO", CIData.getDefaultOverviewLogo());
		
		convertView.setTag(KIND_YOU_TUBE_ITEM);
		return convertView;
	}

	/**
	 * Generic POI-style row used for Exhibitor, POI and Event kinds. The subline depends on the
	 * GeoItem's KIND, compared case-insensitively; kinds not listed below keep an empty subline.
	 */
	public static View inflatePOIItemView(final LayoutInflater mInflater, View convertView, GeoItem item){
		if (!isValidViewInstance(convertView, KIND_POI_ITEM)){
			convertView = mInflater.inflate(R.layout.list_poi_item, null);
		}
		String kind = item.getProperty("KIND");
		String name = item.getProperty("NAME");
		
		String subline="";
		if (kind.equalsIgnoreCase("MEPLAN_EXHIBITOR")){
			// Exhibitors show their first stand's full name, looked up through ExhibitorTools with
			// the inflater's context.
			subline = ExhibitorTools.getFullNameOfFirstStand(mInflater.getContext(),item);
		} else if (kind.equalsIgnoreCase("MEPLAN_EVENT")){
			subline = item.getProperty("DATE")+" - "+item.getProperty("TIME");
		} else if (kind.equalsIgnoreCase("MEPLAN_SESSIONS")){
			// Sessions use EVENT_TIME where plain events use TIME; both are joined to DATE with "
			// - ".
			subline = item.getProperty("DATE")+" - "+item.getProperty("EVENT_TIME");
		} else if (kind.equalsIgnoreCase("MEPLAN_NEWS")){
			subline = item.getProperty("TEASER");
		} else if (kind.equalsIgnoreCase("MEPLAN_GUIDEDTOUR")){
			subline = item.getProperty("TEASER");
		} else if (kind.equalsIgnoreCase("MEPLAN_STAND")){
			subline = item.getProperty("LOCATION");
		} else if (kind.equalsIgnoreCase("MEPLAN_POI")){
			subline = item.getProperty("LOCATION");
		}
		
		// FILL DATA:
		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadline);
		textHeadline.setText(name);
		TextView textSubline = (TextView)convertView.findViewById(R.id.textSubline);
		textSubline.setText(subline);
		
		ImageView imageFavorite = (ImageView)convertView.findViewById(R.id.imageFavorite);
		View layoutContextMenu = convertView.findViewById(R.id.layoutContextMenu);
		// handle favorites
		final View layoutFavorites = convertView.findViewById(R.id.layoutFavorites);
		// Items without context-menu support lose both the favorites button and the context-menu
		// button. Otherwise both are shown, and the star reflects whether FavoriteTools holds the
		// item at bind time; it is not refreshed here when favorites later change.
		if (!GeoItemTools.supportsContextMenu(item)){
			layoutFavorites.setVisibility(View.GONE);
			layoutContextMenu.setVisibility(View.GONE);
		} else {
			layoutFavorites.setVisibility(View.VISIBLE);
			layoutContextMenu.setVisibility(View.VISIBLE);
			if (FavoriteTools.contains(item)){
				imageFavorite.setImageResource(R.drawable.icon_favorite1);
			} else {
				imageFavorite.setImageResource(R.drawable.icon_no_favorite);
			}
			// The item goes into the button's tag and the listener reads it back from the clicked
			// view, so the listener itself holds no reference to a particular row's item.
			layoutContextMenu.setTag(item);
			layoutContextMenu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ContextMenu cl = new ContextMenu(((GeoItem)v.getTag()),false);
					cl.show(v);
				}
			});

			// The favorites area opens the same ContextMenu as the context-menu button rather than
			// toggling the favorite directly; compare inflateCategoryItemView, which toggles on
			// click.
			layoutFavorites.setTag(item);
			layoutFavorites.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					ContextMenu cl = new ContextMenu(((GeoItem)v.getTag()),false);
					cl.show(v);
				}
			});
		}

		ImageView imageLogo = (ImageView)convertView.findViewById(R.id.imageLogo);
		// No transparent placeholder is set before loading here, unlike the YouTube and search
		// rows, so the layout's own image shows until ImageLoader replaces it.
		ImageLoader imageLoader = new ImageLoader(imageLogo);
		imageLoader.loadImage(item, "OVERVIEWLOGO", CIData.getDefaultOverviewLogo());
		
		convertView.setTag(KIND_POI_ITEM);
		return convertView;
	}

	/**
	 * Favorite row for the location assistant. Same subline rules as the POI row except that
	 * events show "TIME, LOCATION", and there is no sessions branch, so session items get an empty
	 * subline. The row has no favorites or context-menu controls.
	 */
	public static View inflateLocationAssistentFavoriteItemView(LayoutInflater mInflater, View convertView, GeoItem item){
		if (!isValidViewInstance(convertView, KIND_LOCATION_ASSISTENT_FAVORITE_ITEM)){
			convertView = mInflater.inflate(R.layout.list_location_assistent_favorite_item, null);
		}
		String kind = item.getProperty("KIND");
		String name = item.getProperty("NAME");
		
		String subline="";
		if (kind.equalsIgnoreCase("MEPLAN_EXHIBITOR")){
			subline = ExhibitorTools.getFullNameOfFirstStand(mInflater.getContext(),item);
		} else if (kind.equalsIgnoreCase("MEPLAN_EVENT")){
			subline = item.getProperty("TIME")+", "+item.getProperty("LOCATION");
		} else if (kind.equalsIgnoreCase("MEPLAN_NEWS")){
			subline = item.getProperty("TEASER");
		} else if (kind.equalsIgnoreCase("MEPLAN_GUIDEDTOUR")){
			subline = item.getProperty("TEASER");
		} else if (kind.equalsIgnoreCase("MEPLAN_STAND")){
			subline = item.getProperty("LOCATION");
		} else if (kind.equalsIgnoreCase("MEPLAN_POI")){
			subline = item.getProperty("LOCATION");
		}
		
		// FILL DATA:
		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadline);
		textHeadline.setText(name);
		TextView textSubline = (TextView)convertView.findViewById(R.id.textSubline);
		textSubline.setText(subline);
		
		ImageView imageLogo = (ImageView)convertView.findViewById(R.id.imageLogo);
		ImageLoader imageLoader = new ImageLoader(imageLogo);
		imageLoader.loadImage(item, "OVERVIEWLOGO", CIData.getDefaultOverviewLogo());

		convertView.setTag(KIND_LOCATION_ASSISTENT_FAVORITE_ITEM);
		return convertView;
	}

	/**
	 * Search result row. Stands get "Stand " prefixed to their name; events show only their
	 * location.
	 */
	public static View inflatePOISearchItemView(LayoutInflater mInflater, View convertView, GeoItem item){
		if (!isValidViewInstance(convertView, KIND_POI_SEARCH_ITEM)){
			convertView = mInflater.inflate(R.layout.list_poi_search_item, null);
		}
		String kind = item.getProperty("KIND");
		String name = item.getProperty("NAME");
		
		String subline="";
		if (kind.equalsIgnoreCase("MEPLAN_EXHIBITOR")){
			subline = ExhibitorTools.getFullNameOfFirstStand(mInflater.getContext(),item);
		} else if (kind.equalsIgnoreCase("MEPLAN_EVENT")){
			subline = item.getProperty("LOCATION");
		} else if (kind.equalsIgnoreCase("MEPLAN_NEWS")){
			subline = item.getProperty("TEASER");
		} else if (kind.equalsIgnoreCase("MEPLAN_STAND")){
			// The prefix is added before the null check below, so a stand without NAME displays as
			// "Stand null".
			name = "Stand " + name;
			subline = item.getProperty("LOCATION");
		} else if (kind.equalsIgnoreCase("MEPLAN_POI")){
			subline = item.getProperty("LOCATION");
		}
		// Unlike the POI row, both texts are forced non-null here, so a missing NAME, TEASER or
		// LOCATION shows as blank.
		if (name==null) name = "";
		if (subline==null) subline = "";
		
		// FILL DATA:
		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadline);
		textHeadline.setText(name);
		TextView textSubline = (TextView)convertView.findViewById(R.id.textSubline);
		textSubline.setText(subline);
		
		ImageView imageLogo = (ImageView)convertView.findViewById(R.id.imageLogo);
		imageLogo.setImageResource(R.drawable.transp);
		ImageLoader imageLoader = new ImageLoader(imageLogo);
		imageLoader.loadImage(item, "OVERVIEWLOGO", CIData.getDefaultOverviewLogo());

		convertView.setTag(KIND_POI_SEARCH_ITEM);
		return convertView;
	}

	/**
	 * The layout's root element must be an ExhibitorHeaderView, because the inflated root is cast
	 * directly; a layout with a different root class would throw ClassCastException here.
	 */
	public static View inflateExhibitorHeaderView(LayoutInflater mInflater, View convertView, GeoItem item){
		if (!isValidViewInstance(convertView, KIND_EXHIBITOR_HEADER_ITEM)){
			convertView = mInflater.inflate(R.layout.list_exhibitor_header, null);
		}
		// The header view fills itself from the GeoItem; nothing else is bound in this method.
		ExhibitorHeaderView exhi= ((ExhibitorHeaderView)convertView);
		exhi.setGeoItem(item);
		
		convertView.setTag(KIND_EXHIBITOR_HEADER_ITEM);
		return convertView;
	}
	
	/**
	 * Same pattern as the exhibitor header: the list_session_header root must be a
	 * SessionHeaderView, which binds the item itself.
	 */
	public static View inflateSessionHeaderView(LayoutInflater mInflater, View convertView, GeoItem item){
		if (!isValidViewInstance(convertView, KIND_SESSION_HEADER_ITEM)){
			convertView = mInflater.inflate(R.layout.list_session_header, null);
		}
		SessionHeaderView headerView= ((SessionHeaderView)convertView);
		headerView.setGeoItem(item);
		
		convertView.setTag(KIND_SESSION_HEADER_ITEM);
		return convertView;
	}

	/**
	 * The list_session_event_header root must be a SessionEventHeaderView; all content comes from
	 * setGeoItem.
	 */
	public static View inflateSessionEventHeaderView(LayoutInflater mInflater, View convertView, GeoItem item){
		if (!isValidViewInstance(convertView, KIND_SESSION_EVENT_HEADER_ITEM)){
			convertView = mInflater.inflate(R.layout.list_session_event_header, null);
		}
		SessionEventHeaderView headerView= ((SessionEventHeaderView)convertView);
		headerView.setGeoItem(item);
		
		convertView.setTag(KIND_SESSION_EVENT_HEADER_ITEM);
		return convertView;
	}


	/**
	 * The list_event_header root must be an EventHeaderView; all content comes from setGeoItem.
	 */
	public static View inflateEventHeaderView(LayoutInflater mInflater, View convertView, GeoItem item){
		if (!isValidViewInstance(convertView, KIND_EVENT_HEADER_ITEM)){
			convertView = mInflater.inflate(R.layout.list_event_header, null);
		}
		EventHeaderView headerView= ((EventHeaderView)convertView);
		headerView.setGeoItem(item);
		
		convertView.setTag(KIND_EVENT_HEADER_ITEM);
		return convertView;
	}

	/**
	 * Headline row, also used for InfoItem rows. Color, font and size are set in code, so whatever
	 * the layout defines for textHeadline is overridden on every bind.
	 */
	public static View inflateHeadlineView(LayoutInflater mInflater, View convertView, String headline){
		if (!isValidViewInstance(convertView, KIND_HEADLINE_ITEM)){
			convertView = mInflater.inflate(R.layout.list_headline_item, null);
		}

		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadline);
		textHeadline.setText(headline);
		
		// Dark grey text (#333333), light sans-serif in italic at 16 scaled pixels, so the size
		// follows the user's font-size setting.
		int textColor = Color.parseColor("#333333");
		textHeadline.setTextColor(textColor);
		Typeface tf = Typeface.create("sans-serif-light", Typeface.ITALIC);
		textHeadline.setTypeface(tf);
		textHeadline.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		
		convertView.setTag(KIND_HEADLINE_ITEM);
		return convertView;
	}

	/**
	 * Label/value row. When active is true, every link type Linkify recognizes (web, email, phone,
	 * map) in the copy becomes a clickable link.
	 */
	public static View inflateDetailsItemView(LayoutInflater mInflater, View convertView, String subheadline, String copy, boolean active){
		if (!isValidViewInstance(convertView, KIND_DETAILS_ITEM)){
			convertView = mInflater.inflate(R.layout.list_details_item, null);
		}
		
		TextView textSubheadline = (TextView)convertView.findViewById(R.id.textSubheadline);
		textSubheadline.setText(subheadline);

		TextView textCopy = (TextView)convertView.findViewById(R.id.textCopy);
		if (active){
			// The auto-link mask is set before setText because TextView applies it while setting
			// the text; setting it afterwards would leave the current copy without links.
			textCopy.setLinksClickable(true);
			textCopy.setAutoLinkMask(Linkify.ALL);
		}
		textCopy.setText(copy);

		convertView.setTag(KIND_DETAILS_ITEM);
		return convertView;
	}

	/**
	 * Long text row; with html true the copy is parsed by Html.fromHtml so tags render as styled
	 * text, otherwise tags would show literally.
	 */
	public static View inflateDescriptionItemView(LayoutInflater mInflater, View convertView, String copy, boolean html){
		if (!isValidViewInstance(convertView, KIND_DESCRIPTION_ITEM)){
			convertView = mInflater.inflate(R.layout.list_description_item, null);
		}

		TextView textCopy = (TextView)convertView.findViewById(R.id.textCopy);
		if (html){
			textCopy.setText(Html.fromHtml(copy));
		} else {
			textCopy.setText(copy);
		}

		convertView.setTag(KIND_DESCRIPTION_ITEM);
		return convertView;
	}

	/**
	 * Section header whose text and underline bar both take FairData's primary color, so section
	 * styling follows the fair's branding.
	 */
	public static View inflateListSectionItemView(LayoutInflater mInflater, View convertView, String headline){
		if (!isValidViewInstance(convertView, KIND_LIST_SECTION_ITEM)){
			convertView = mInflater.inflate(R.layout.list_section_item, null);
		}
		
		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadline);
		textHeadline.setText(headline);
		textHeadline.setTextColor(FairData.getPrimaryColor());
		
		LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.ll);
		ll.setBackgroundColor(FairData.getPrimaryColor());
		
		convertView.setTag(KIND_LIST_SECTION_ITEM);
		return convertView;
	}

	/**
	 * Grid cell for a news item; the layout root is a SingleGridItem that binds the GeoItem
	 * itself, and only the "more" label is recolored here with the primary color.
	 */
	public static View inflateSingleGridNewsItemView(LayoutInflater mInflater, View convertView, GeoItem item){
		if (!isValidViewInstance(convertView, KIND_SINGLE_GRID_NEWS_ITEM)){
			convertView = mInflater.inflate(R.layout.grid_news_item, null);
		}
		
		SingleGridItem singleGridItem = (SingleGridItem)convertView;
		singleGridItem.setGeoItem(item);
		
		TextView textMore = (TextView)convertView.findViewById(R.id.textMore);
		textMore.setTextColor(FairData.getPrimaryColor());
		
		convertView.setTag(KIND_SINGLE_GRID_NEWS_ITEM);
		return convertView;
	}

	/**
	 * Grid cell for an event; all binding is done by the SingleGridItem root.
	 */
	public static View inflateSingleGridEventItemView(LayoutInflater mInflater, View convertView, GeoItem item){
		if (!isValidViewInstance(convertView, KIND_SINGLE_GRID_EVENT_ITEM)){
			convertView = mInflater.inflate(R.layout.grid_event_item, null);
		}
		
		SingleGridItem singleGridItem = (SingleGridItem)convertView;
		singleGridItem.setGeoItem(item);
		
		convertView.setTag(KIND_SINGLE_GRID_EVENT_ITEM);
		return convertView;
	}

	/**
	 * Grid cell for exhibitors and, through inflateSingleGridItemView, for any kind other than
	 * news and events.
	 */
	public static View inflateSingleGridExhibitorItemView(LayoutInflater mInflater, View convertView, GeoItem item){
		if (!isValidViewInstance(convertView, KIND_SINGLE_GRID_EXHIBITOR_ITEM)){
			convertView = mInflater.inflate(R.layout.grid_exhibitor_item, null);
		}
		
		SingleGridItem singleGridItem = (SingleGridItem)convertView;
		singleGridItem.setGeoItem(item);
		
		convertView.setTag(KIND_SINGLE_GRID_EXHIBITOR_ITEM);
		return convertView;
	}

	/**
	 * Chooses the grid cell layout by KIND: MEPLAN_NEWS and MEPLAN_EVENT have their own, and every
	 * other value, including unknown kinds, falls through to the exhibitor cell.
	 */
	public static View inflateSingleGridItemView(LayoutInflater mInflater, View convertView, GeoItem item){
		String kind = item.getProperty("KIND");
		if (kind.equalsIgnoreCase("MEPLAN_NEWS")){
			return inflateSingleGridNewsItemView(mInflater, convertView, item);
		} else if (kind.equalsIgnoreCase("MEPLAN_EVENT")){
			return inflateSingleGridEventItemView(mInflater, convertView, item);
		} else {
			return inflateSingleGridExhibitorItemView(mInflater, convertView, item);
		}
	}
	
	/**
	 * Row made of sub-rows: each entry of tableItem.subItems is built by the main dispatcher and
	 * appended in list order, so a sub-item of any kind works, including another grid item.
	 */
	public static View inflateGridItemView(LayoutInflater mInflater, View convertView, TableItem tableItem){
		if (!isValidViewInstance(convertView, KIND_GRID_ITEM)){
			convertView = mInflater.inflate(R.layout.list_grid_item, null);
		}
		
		LinearLayout viewSubItems = (LinearLayout) convertView.findViewById(R.id.viewSubItems);
		// Clears any children first so the row holds exactly the current sub-items; on a fresh
		// layout this has nothing to remove.
		viewSubItems.removeAllViews();
		for (TableItem subItem:tableItem.subItems){
			// Passes null as convertView, so each child is always freshly inflated.
			View viewChild = TableItemInflater.inflateItemView(mInflater, null, subItem);
			viewSubItems.addView(viewChild);
		}
		
		convertView.setTag(KIND_GRID_ITEM);
		return convertView;
	}
	
	/**
	 * Horizontal pager over the sub-items, with pages supplied by ImageAdapterForLiveHighlighted.
	 */
	public static View inflateLiveHighlightedPagerItemView(LayoutInflater mInflater, View convertView, TableItem tableItem){
		if (!isValidViewInstance(convertView, KIND_LIVE_HIGHLIGHTEDPAGER_ITEM)){
			convertView = mInflater.inflate(R.layout.list_viewpager_livehighlighted_item, null);
		}
		
		ViewPagerForLiveHighlighted viewPager = (ViewPagerForLiveHighlighted)convertView.findViewById(R.id.viewpager);
		
		ImageAdapterForLiveHighlighted adapter=new ImageAdapterForLiveHighlighted(tableItem.subItems, mInflater);
		viewPager.setAdapter(adapter);
		// Keeps every page alive off-screen by using the page count as the limit; with 0 pages the
		// limit is raised to 1 so it stays at least 1. For 4 sub-items the limit is 4.
		int pageLimit=adapter.getCount();
		if (pageLimit<1) pageLimit=1;
		viewPager.setOffscreenPageLimit(pageLimit);
		
		convertView.setTag(KIND_LIVE_HIGHLIGHTEDPAGER_ITEM);
		return convertView;
	}

	/**
	 * Teaser pager with a dot indicator at the bottom. Only sub-items whose obj is a GeoItem with
	 * a PICTURE property become pages; others are skipped.
	 */
	public static View inflateLiveTeaserItemView(LayoutInflater mInflater, View convertView, TableItem tableItem){
		if (!isValidViewInstance(convertView, KIND_LIVE_TEASER_ITEM)){
			convertView = mInflater.inflate(R.layout.list_viewpager_item_with_bottom_indicator, null);
		}
		
		// Two lists filled in step: the image at position i belongs to the GeoItem at position i,
		// and the adapter relies on that pairing.
		List<String> imageList = new LinkedList<String>();
		List<GeoItem> geoItemList = new LinkedList<GeoItem>();
		for (TableItem subItem:tableItem.subItems){
			GeoItem geoItem = ((GeoItem)subItem.obj);
			if (geoItem != null){
				final String imageProperty = "PICTURE";
				if (geoItem.hasProperty(imageProperty)){
					imageList.add(geoItem.getProperty(imageProperty));
					geoItemList.add(geoItem);
				}
			}
		}

		ViewPagerForTeaser viewPager = (ViewPagerForTeaser)convertView.findViewById(R.id.viewpager);
		// The image list is passed to the adapter as an array of the same length and order as
		// geoItemList.
		ImageAdapterForLiveTeaser adapter=new ImageAdapterForLiveTeaser(mInflater.getContext(), 
				imageList.toArray(new String[imageList.size()]), geoItemList);

		viewPager.setAdapter(adapter);
		// The same adapter is also handed to the pager for a second setAdapter call after
		// preloading, which is handled inside ViewPagerForTeaser.
		viewPager.setAdapterAgainAfterPreload(adapter);
		// As in the highlighted pager, every page stays alive off-screen, with a floor of 1 when
		// no sub-item had a picture.
		int pageLimit=adapter.getCount();
		if (pageLimit<1) pageLimit=1;
		viewPager.setOffscreenPageLimit(pageLimit);
		CirclePageIndicator indicator = (CirclePageIndicator)convertView.findViewById(R.id.indicator);
		// The indicator is attached only when there are at least two pages, so a single teaser
		// shows no dots; the pager gets the indicator reference either way.
		if (adapter.getCount()>1){ 
			indicator.setViewPager(viewPager);
		}
		viewPager.setIndicator(indicator);

		
		convertView.setTag(KIND_LIVE_TEASER_ITEM);
		return convertView;
	}

	/**
	 * Category row with a favorite toggle. The star shows the blue favorite icon when
	 * FavoriteTools holds the item at bind time.
	 */
	public static View inflateCategoryItemView(final LayoutInflater mInflater, View convertView, GeoItem item){
		if (!isValidViewInstance(convertView, KIND_CATEGORY_ITEM)){
			convertView = mInflater.inflate(R.layout.list_category_item, null);
		}
		
		// The tag is set before binding here, unlike the other methods; the order has no effect
		// because nothing reads the tag back.
		convertView.setTag(KIND_CATEGORY_ITEM);
		String name = item.getProperty("NAME");
		
		// FILL DATA:
		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadline);
		textHeadline.setText(name);
		ImageView imageFavorite = (ImageView)convertView.findViewById(R.id.imageFavorite);
		if (FavoriteTools.contains(item)){
			imageFavorite.setImageResource(R.drawable.icon_favorite1_blue);
		} else {
			imageFavorite.setImageResource(R.drawable.icon_no_favorite);
		}
		
		View layoutFavorite = convertView.findViewById(R.id.layoutFavorites);
		layoutFavorite.setTag(item);
		layoutFavorite.setOnClickListener(new View.OnClickListener() {
			
			// Each tap flips membership: the item is added when it is absent and removed when
			// present, then saved and a change is fired with the inflater's context. The star
			// image is not swapped in this handler, so it changes only when the row is bound
			// again.
			public void onClick(View v) {
				GeoItem geoItem = (GeoItem)v.getTag();
				if (!FavoriteTools.contains(geoItem)){
					FavoriteTools.add(geoItem);
					FavoriteTools.save();
					FavoriteTools.fireFavoritesChanged(mInflater.getContext());
				} else {
					FavoriteTools.remove(geoItem);
					FavoriteTools.save();
					FavoriteTools.fireFavoritesChanged(mInflater.getContext());
				}
				// The hint is given after both add and remove, with the same item.
				FavoriteHints.giveHint(mInflater.getContext(), geoItem);	
			}
		});
		
		return convertView;
	}

	/**
	 * Full-width separator whose bar takes the primary color.
	 */
	public static View inflateFullSeparatorView(LayoutInflater mInflater, View convertView){
		if (!isValidViewInstance(convertView, KIND_FULL_SEPARATOR_ITEM)){
			convertView = mInflater.inflate(R.layout.list_full_seperator, null);
		}

		LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.ll);
		ll.setBackgroundColor(FairData.getPrimaryColor());

		convertView.setTag(KIND_FULL_SEPARATOR_ITEM);
		return convertView;
	}

	/**
	 * Separator row used by inflateItemView for Separator kinds; same layout as inflateSeperator
	 * but tagged KIND_SEPARATOR_ITEM.
	 */
	public static View inflateSeparatorView(LayoutInflater mInflater, View convertView){
		if (!isValidViewInstance(convertView, KIND_SEPARATOR_ITEM)){
			convertView = mInflater.inflate(R.layout.list_seperator, null);
		}
		convertView.setTag(KIND_SEPARATOR_ITEM);
		return convertView;
	}

	/**
	 * Link row whose text is drawn in the primary color; it has no icon and no listener here, so
	 * taps are handled by whoever owns the list.
	 */
	public static View inflatHighligthedLinkView(LayoutInflater mInflater, View convertView, String headline){
		if (!isValidViewInstance(convertView, KIND_HIGHLIGHTED_LINK)){
			convertView = mInflater.inflate(R.layout.list_highlighted_link_item, null);
		}

		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadline);
		textHeadline.setText(headline);
		textHeadline.setTextColor(FairData.getPrimaryColor());

		convertView.setTag(KIND_HIGHLIGHTED_LINK);
		return convertView;
	}

	/**
	 * Plain link row; a logo id of 0 or below hides the icon, a positive id shows that drawable.
	 */
	public static View inflatLinkView(LayoutInflater mInflater, View convertView, String headline, int logoID){
		if (!isValidViewInstance(convertView, KIND_LINK)){
			convertView = mInflater.inflate(R.layout.list_link_item, null);
		}

		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadline);
		textHeadline.setText(headline);
		
		ImageView imageLogo = (ImageView)convertView.findViewById(R.id.imageLogo);
		if (logoID<=0){
			imageLogo.setVisibility(ImageView.GONE);
		} else {
			imageLogo.setVisibility(ImageView.VISIBLE);
			imageLogo.setImageResource(logoID);
		}
		

		convertView.setTag(KIND_LINK);
		return convertView;
	}

	/**
	 * Event group header; the primary color is applied only when hasBrandingColor is true,
	 * otherwise the layout's text color stays.
	 */
	public static View inflatEventGroupView(LayoutInflater mInflater, View convertView, String headline, boolean hasBrandingColor){
		if (!isValidViewInstance(convertView, KIND_EVENT_GROUP_ITEM)){
			convertView = mInflater.inflate(R.layout.list_event_group_item, null);
		}

		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadline);
		textHeadline.setText(headline);
		if (hasBrandingColor){
			textHeadline.setTextColor(FairData.getPrimaryColor());
		}
		
		convertView.setTag(KIND_EVENT_GROUP_ITEM);
		return convertView;
	}

	/**
	 * Public transport departure row: line name, destination and time, with an icon chosen from
	 * the line name.
	 */
	public static View inflateConnectionItemView(LayoutInflater mInflater, View convertView, Connection connection){
		if (!isValidViewInstance(convertView, KIND_CONNECTION_ITEM)){
			convertView = mInflater.inflate(R.layout.list_connection_item, null);
		}

		inflateConnectionImage(convertView, connection);
		
		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadline);
		textHeadline.setText(connection.getName());
		
		TextView textSubline = (TextView)convertView.findViewById(R.id.textSubline);
		textSubline.setText(connection.getDestination());
		
		TextView textTime = (TextView)convertView.findViewById(R.id.textTime);
		textTime.setText(connection.getTime());
		
		convertView.setTag(KIND_CONNECTION_ITEM);
		return convertView;
	}

	/**
	 * Picks the vehicle icon from the first letter of the line name: 'B' bus, 'U' U-Bahn, 'S'
	 * S-Bahn, 'T' tram. Any other letter, including lowercase, keeps the layout's image, though
	 * the white background is still set.
	 */
	private static void inflateConnectionImage(View convertView, Connection connection) {
		ImageView imageLogo = (ImageView)convertView.findViewById(R.id.imageLogo);
		imageLogo.setBackgroundColor(Color.WHITE);
		char nameStartsWith = connection.getName().charAt(0);
		if (nameStartsWith == 'B'){
			imageLogo.setImageResource(R.drawable.icon_transport_bus);
		} else if (nameStartsWith == 'U'){
			imageLogo.setImageResource(R.drawable.icon_transport_ubahn);
		} else if (nameStartsWith == 'S'){
			imageLogo.setImageResource(R.drawable.icon_transport_sbahn);
		} else if (nameStartsWith == 'T'){
			imageLogo.setImageResource(R.drawable.icon_transport_tram);
		}
	}

	/**
	 * Header for one connection; like the row it shows name, time and icon, and adds a localized
	 * schedule label.
	 */
	public static View inflateConnectionHeaderView(LayoutInflater mInflater, View convertView, Connection connection){
		if (!isValidViewInstance(convertView, KIND_CONNECTION_HEADER_ITEM)){
			convertView = mInflater.inflate(R.layout.list_connection_header, null);
		}

		inflateConnectionImage(convertView, connection);
		
		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadline);
		textHeadline.setText(connection.getName());
		
		TextView textSubline = (TextView)convertView.findViewById(R.id.textSubline);
		String dst=connection.getDestination();
		// Destinations longer than 30 characters are cut to 30 and given "...", so a 45-character
		// destination becomes 33 characters; exactly 30 is left whole.
		if (dst.length()>30){
			dst=dst.substring(0, 30);
			dst=dst +"...";
		}
		textSubline.setText(dst);
		
		TextView textTime = (TextView)convertView.findViewById(R.id.textTime);
		textTime.setText(connection.getTime());
		
		TextView labelSchedule = (TextView)convertView.findViewById(R.id.labelSchedule);
		labelSchedule.setText(LCIDString.getString("PUBLICTRANSPORT.SCHEDULE"));
		
		convertView.setTag(KIND_CONNECTION_HEADER_ITEM);
		return convertView;
	}

	/**
	 * Checkbox row in the location assistant. The subline, drawn in the primary color, is shown
	 * only while checked; unchecked rows collapse it and show the empty box.
	 */
	public static View inflateLocationAssitentItemView(LayoutInflater mInflater, View convertView, String headline, String subline, int logoID, boolean checked){
		if (!isValidViewInstance(convertView, KIND_LOCATION_ASSISTENT_ITEM)){
			convertView = mInflater.inflate(R.layout.list_location_assistent_item, null);
		}

		// A logo id of 0 leaves whatever image the layout defines; any other value, including a
		// negative one, is passed to setImageResource.
		if (logoID!=0){
			ImageView imageLogo = (ImageView)convertView.findViewById(R.id.imageLogo);
			imageLogo.setImageResource(logoID);
		}
		
		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadline);
		textHeadline.setText(headline);
		
		ImageView imageCheck = (ImageView)convertView.findViewById(R.id.imageCheck);

		TextView textSubline = (TextView)convertView.findViewById(R.id.textSubline);
		textSubline.setTextColor(FairData.getPrimaryColor());
		if (checked){
			textSubline.setText(subline);
			textSubline.setVisibility(View.VISIBLE);
			imageCheck.setImageResource(R.drawable.checkbox_on);
		} else {
			textSubline.setVisibility(View.GONE);
			imageCheck.setImageResource(R.drawable.checkbox_off);
		}
			
		convertView.setTag(KIND_LOCATION_ASSISTENT_ITEM);
		return convertView;
	}
	
	/**
	 * Shows a location name and offers its context menu only if FairData can resolve the name to a
	 * GeoItem.
	 */
	public static View inflateLocationLinkItemView(LayoutInflater mInflater, View convertView, String headline, String stand){
		if (!isValidViewInstance(convertView, KIND_LOCATION_LINK_ITEM)){
			convertView = mInflater.inflate(R.layout.list_location_link_item, null);
		}

		TextView textSubheadline = (TextView)convertView.findViewById(R.id.textSubheadline);
		textSubheadline.setText(headline);

		TextView textCopy = (TextView)convertView.findViewById(R.id.textCopy);
		textCopy.setText(stand);
		
		// Lookup by the stand text itself, so the displayed name must match a known location's
		// name for the menu to appear.
		GeoItem geoItem = FairData.getInstance().findLocationByName(stand);

		// context menu
		View layoutContextMenu = convertView.findViewById(R.id.layoutContextMenu);
		// When no location is found the button is hidden, so the listener set below, whose tag is
		// then null, cannot be reached by a tap.
		if (geoItem == null){
			layoutContextMenu.setVisibility(View.GONE);
		} else {
			layoutContextMenu.setVisibility(View.VISIBLE);
		}
		layoutContextMenu.setTag(geoItem);
		layoutContextMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ContextMenu cl = new ContextMenu(((GeoItem)v.getTag()),false);
				cl.show(v);
			}
		});

		
		convertView.setTag(KIND_LOCATION_LINK_ITEM);
		return convertView;
	}

	/**
	 * Last stop of a connection: stop name and its time from the start, shown as given.
	 */
	private static View inflateConnectionStopItemLastView(LayoutInflater mInflater, View convertView, Stop stop) {
		if (!isValidViewInstance(convertView, KIND_CONNECTION_STOP_ITEM_LAST)){
			convertView = mInflater.inflate(R.layout.list_connection_stop_item_last, null);
		}

		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadline);
		textHeadline.setText(stop.getName());
		
		TextView textSubline = (TextView)convertView.findViewById(R.id.textSubline);
		textSubline.setText(stop.getTimeToStart());
			
		convertView.setTag(KIND_CONNECTION_STOP_ITEM_LAST);
		return convertView;
	}
	
	/**
	 * First stop of a connection: same data as the other stop rows, but the time gets "  Min" (two
	 * spaces) appended.
	 */
	private static View inflateConnectionStopItemFirstView(LayoutInflater mInflater, View convertView, Stop stop) {
		if (!isValidViewInstance(convertView, KIND_CONNECTION_STOP_ITEM_FIRST)){
			convertView = mInflater.inflate(R.layout.list_connection_stop_item_first, null);
		}

		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadline);
		textHeadline.setText(stop.getName());
		
		TextView textSubline = (TextView)convertView.findViewById(R.id.textSubline);
		textSubline.setText(stop.getTimeToStart()+"  Min");
			
		convertView.setTag(KIND_CONNECTION_STOP_ITEM_FIRST);
		return convertView;
	}

	/**
	 * Swipeable picture gallery built from the images string, which ImageAdapter turns into pages.
	 * The dot indicator sits above or below depending on indicatorPositionTop; the dispatcher
	 * passes true when the item sets no position.
	 */
	private static View inflatePictureGaleryItemView(LayoutInflater mInflater, View convertView, String images, boolean indicatorPositionTop) {
		if (!isValidViewInstance(convertView, KIND_PICTURE_GALERY_ITEM)){
			convertView = mInflater.inflate(R.layout.list_picture_galery_item, null);
		}

		ViewPagerForPictureGallery viewPager = (ViewPagerForPictureGallery)convertView.findViewById(R.id.view_pager);
		ImageAdapter adapter = new ImageAdapter(mInflater.getContext(), images);
		viewPager.setAdapter(adapter);
		// Every page stays alive off-screen, with a floor of 1 for an empty gallery.
		int pageLimit = adapter.getCount();
		if (pageLimit < 1) pageLimit = 1;
		viewPager.setOffscreenPageLimit(pageLimit);
		// Both indicator views exist in the layout; only the chosen one is wired to the pager.
		CirclePageIndicator indicator = (CirclePageIndicator)convertView.findViewById(indicatorPositionTop ? R.id.indicatorTop : R.id.indicatorBottom);
		// Dots are attached only for two or more pictures, so a single picture shows no indicator.
		if (adapter.getCount() > 1){ 
			indicator.setViewPager(viewPager);
		}
		viewPager.setIndicator(indicator);
		convertView.setTag(KIND_PICTURE_GALERY_ITEM);
		return convertView;
	}

	/**
	 * Stop between first and last: name and time from the start without a unit.
	 */
	private static View inflateConnectionStopItemView(LayoutInflater mInflater, View convertView, Stop stop) {
		if (!isValidViewInstance(convertView, KIND_CONNECTION_STOP_ITEM)){
			convertView = mInflater.inflate(R.layout.list_connection_stop_item, null);
		}

		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadline);
		textHeadline.setText(stop.getName());
		
		TextView textSubline = (TextView)convertView.findViewById(R.id.textSubline);
		textSubline.setText(stop.getTimeToStart());
			
		convertView.setTag(KIND_CONNECTION_STOP_ITEM);
		return convertView;
	}
	
	/**
	 * Route step row; the passed convertView is ignored, so a new RoutePlayerListItem is always
	 * inflated. Destinations are set before the route part, and no KIND tag is written.
	 */
	public static View inflateRoutePartView(LayoutInflater mInflater, View convertView, RoutePart routePart, ArrayList<NamedGeoPoint> destinations) {
		RoutePlayerListItem item = (RoutePlayerListItem)mInflater.inflate(R.layout.list_route_player_item, null);
		item.setDestinations(destinations);
		item.setRoutePart(routePart);
		
		return item;
	}

	/**
	 * Empty spacer cell for grids; only the layout gives it size.
	 */
	public static View inflateSingleGridSpacingItemView(LayoutInflater mInflater, View convertView){
		if (!isValidViewInstance(convertView, KIND_SINGLE_GRID_SPACING_ITEM)){
			convertView = mInflater.inflate(R.layout.grid_spacing_item, null);
		}
		
		convertView.setTag(KIND_SINGLE_GRID_SPACING_ITEM);
		return convertView;
	}

	/**
	 * News title row drawn in the primary color.
	 */
	public static View inflatNewsHeadlineView(LayoutInflater mInflater, View convertView, String headline){
		if (!isValidViewInstance(convertView, KIND_NEWS_HEADLINE)){
			convertView = mInflater.inflate(R.layout.list_news_headline_item, null);
		}

		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadline);
		textHeadline.setText(headline);
		textHeadline.setTextColor(FairData.getPrimaryColor());
		
		convertView.setTag(KIND_NEWS_HEADLINE);
		return convertView;
	}

	/**
	 * News teaser row; the teaser text goes into the layout's textHeadline view.
	 */
	public static View inflatNewsTeaserView(LayoutInflater mInflater, View convertView, String teaser){
		if (!isValidViewInstance(convertView, KIND_NEWS_TEASER)){
			convertView = mInflater.inflate(R.layout.list_news_teaser_item, null);
		}

		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadline);
		textHeadline.setText(teaser);
		
		convertView.setTag(KIND_NEWS_TEASER);
		return convertView;
	}
	
	/**
	 * Live-feed tweet row; same binding as inflateTwitterItemView but with the live layout and
	 * tag.
	 */
	public static View inflateLiveTwitterItemView(LayoutInflater mInflater, View convertView, GeoItem item){
		if (!isValidViewInstance(convertView, KIND_LIVE_TWITTER_ITEM)){
			convertView = mInflater.inflate(R.layout.list_live_twitter_item, null);
		}

		TextView textName = (TextView)convertView.findViewById(R.id.textName);
		String text = item.getProperty("SCREEN_NAME");
		int maxlength = 20;
		// Screen names over 20 characters are cut to 20 plus "..." before "@" is prefixed, so a
		// 25-character name shows as 24 characters in total including the "@".
		if (text.length()>maxlength) text = text.substring(0,maxlength) + "...";
		textName.setText("@" + text);

		TextView textTS = (TextView)convertView.findViewById(R.id.textTS);
		String ts = item.getProperty("TS");
		// The raw timestamp is split on single spaces; tokens 0 to 3 (weekday, month, day, time)
		// and token 5 (year) are rejoined, dropping token 4, so the string matches the "EEE MMM dd
		// HH:mm:ss yyyy" pattern.
		String[] tsParts = ts.split(" ");
		ts=tsParts[0]+" "+tsParts[1]+" "+tsParts[2]+" "+tsParts[3]+" "+tsParts[5];
		// English locale so weekday and month names parse regardless of the device language; the
		// result is then formatted as "d. MMM yyyy, HH:mm" in the device locale.
		SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
		Date date;
		try {
			date = formatter.parse(ts);
			ts = DateFormat.format("d. MMM yyyy, HH:mm", date).toString();
		} catch (ParseException e) {
			Log.e(TableItemInflater.class.getSimpleName(), "twitter timestamp error", e);
		}
		textTS.setText(ts);
		TextView textTeaser = (TextView)convertView.findViewById(R.id.textTeaser);
		textTeaser.setText(item.getProperty("TEASER"));

		convertView.setTag(KIND_LIVE_TWITTER_ITEM);

		return convertView;
	}

	/**
	 * Tweet row: "@" plus screen name (at most 20 characters plus "..."), the timestamp
	 * reformatted as in the live variant, and the tweet text from TEASER.
	 */
	public static View inflateTwitterItemView(LayoutInflater mInflater, View convertView, GeoItem item){
		if (!isValidViewInstance(convertView, KIND_TWITTER_ITEM)){
			convertView = mInflater.inflate(R.layout.list_twitter_item, null);
		}

		TextView textName = (TextView)convertView.findViewById(R.id.textName);
		String text = item.getProperty("SCREEN_NAME");
		int maxlength = 20;
		if (text.length()>maxlength) text = text.substring(0,maxlength) + "...";
		textName.setText("@" + text);

		TextView textTS = (TextView)convertView.findViewById(R.id.textTS);
		String ts = item.getProperty("TS");
		String[] tsParts = ts.split(" ");
		ts=tsParts[0]+" "+tsParts[1]+" "+tsParts[2]+" "+tsParts[3]+" "+tsParts[5];
		SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
		Date date;
		try {
			date = formatter.parse(ts);
			ts = DateFormat.format("d. MMM yyyy, HH:mm", date).toString();
		} catch (ParseException e) {
			Log.e(TableItemInflater.class.getSimpleName(), "twitter timestamp error", e);
		}
		textTS.setText(ts);
		TextView textTeaser = (TextView)convertView.findViewById(R.id.textTeaser);
		textTeaser.setText(item.getProperty("TEASER"));

		convertView.setTag(KIND_TWITTER_ITEM);

		return convertView;
	}

	/**
	 * Grid cell that, when tapped, asks whether to add a note picture from the camera or from the
	 * gallery.
	 */
	public static View inflateGridAddPictureItemView(final LayoutInflater mInflater, View convertView) {
		
		if (!isValidViewInstance(convertView, KIND_GRID_ADD_PICTURE_ITEM)){
			convertView = mInflater.inflate(R.layout.grid_add_picture_item, null);
		}

		View layoutRoot = convertView.findViewById(R.id.layoutRoot);
		layoutRoot.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                // The activity is fetched at tap time and used as the dialog's context.
                MainActivity a = MainActivity.getInstance();
                // Order matters: index 0 of this array is the camera entry and index 1 the gallery
                // entry, matching the which values checked below.
                final CharSequence[] items = {LCIDString.getString("ADDPICTURE.VIA.CAMERA"), LCIDString.getString("ADDPICTURE.VIA.GALLERY")};
                
                AlertDialog.Builder builder = new AlertDialog.Builder(a);
                builder.setNegativeButton(LCIDString.getString("ADDPICTURE.CANCEL"), new DialogInterface.OnClickListener() {

					// The cancel button needs no action; the AlertDialog closes on its own after a
					// button tap.
					public void onClick(DialogInterface dialog, int id) {
					}
				});
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    	// The request is passed on only when the active fragment is a
                    	// NotesFragment; otherwise the choice is silently dropped.
                    	MainActivity a = MainActivity.getInstance();
                        if (which == 0) {
                            Fragment currentFragemnet = a.getActiveFragment();
                            if (currentFragemnet instanceof NotesFragment) {
                                NotesFragment notesFragment = (NotesFragment)currentFragemnet;
                                notesFragment.takePicture();
                            }
                        } else if (which == 1) {
                            
                            Fragment currentFragemnet = a.getActiveFragment();
                            if (currentFragemnet instanceof NotesFragment) {
                                NotesFragment notesFragment = (NotesFragment)currentFragemnet;
                                notesFragment.chooseFromGallery();
                            }
                        }
                        
                    }


                });
                builder.setTitle(LCIDString.getString("ADDPICTURE.TITLE"));
                final AlertDialog dialog = builder.create();
                dialog.show();
                
            }
        });
		
		convertView.setTag(KIND_GRID_ADD_PICTURE_ITEM);
		return convertView;
	}

	/**
	 * Loads an image scaled down for thumbnails. A bounds-only pass reads the size, then the file
	 * is decoded with a power-of-two sample size; any Throwable, including running out of memory,
	 * is printed and null is returned.
	 */
	public static Bitmap decodeFile(String path)
	{
		Bitmap bitmap = null;
		try
		{
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// With inJustDecodeBounds no pixels are allocated; only outWidth and outHeight are
			// filled in.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);

			final int REQUIRED_SIZE = 150;

			// Find scale ratio

			int scale = 1;
			// Doubles the scale while both halved dimensions stay at or above 150. For 1200x800:
			// scale 2 (600 and 400 pass), scale 4 (300 and 200 pass), then 150 passes but 100
			// fails, so scale stays 4 and a 300x200 bitmap is decoded.
			while (o.outWidth / scale / 2 >= REQUIRED_SIZE &&
					o.outHeight / scale / 2 >= REQUIRED_SIZE)
				scale *= 2;

			// Decode with scale ratio
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// inSampleSize 4 keeps every fourth pixel in each direction, using about one sixteenth
			// of the memory of a full decode.
			o2.inSampleSize = scale;
			bitmap = BitmapFactory.decodeFile(path, o2);

		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Note picture cell: tapping the image opens it in an external viewer, and the delete icon
	 * asks for the picture's removal by broadcast.
	 */
	public static View inflateGridPictureItemView(final LayoutInflater mInflater, View convertView, final String fileName) {
		
		if (!isValidViewInstance(convertView, KIND_GRID_PICTURE_ITEM)){
			convertView = mInflater.inflate(R.layout.grid_picture_item, null);
		}

		View layoutRoot = convertView.findViewById(R.id.imageGrid);
		// The file path travels in the image view's tag and is read back on click.
		layoutRoot.setTag(fileName);
		layoutRoot.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                MainActivity a = MainActivity.getInstance();
                String uri = (String)v.getTag();
    		    Intent intent = new Intent();
    		    intent.setAction(android.content.Intent.ACTION_VIEW) ; 
    		    // The path is wrapped in a file Uri and always typed "image/png", regardless of
    		    // the file's actual format.
    		    intent.setDataAndType(Uri.fromFile(new File(uri)), "image/png") ;
    		    a.startActivity(intent); 
            }
        });
		
		View btnDelete = convertView.findViewById(R.id.imageDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
            	// Deletion is requested, not done here: the broadcast carries the file name under
            	// "PICNAME" for whichever receiver handles the ACTION_DELETE_NOTE_PICTURE action.
            	Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.calterix.android.meplan.data.ACTION_DELETE_NOTE_PICTURE");
                broadcastIntent.putExtra("PICNAME", fileName);
                mInflater.getContext().sendBroadcast(broadcastIntent);
            }
        });

		ImageView imageGrid = (ImageView) convertView.findViewById(R.id.imageGrid);
		try {
			// decodeFile already returns null on failure, and a null bitmap leaves the image view
			// empty.
			imageGrid.setImageBitmap(decodeFile(fileName));
		} catch (Exception e) {
			// keep the item without a preview image
		}
		convertView.setTag(KIND_GRID_PICTURE_ITEM);
		return convertView;
	}
	

	/**
	 * Session row: session name, location, and "DATE, SESSION_TIME" under it, plus the overview
	 * logo loaded over a transparent placeholder.
	 */
	public static View inflateSessionItemView(LayoutInflater mInflater, View convertView, GeoItem item){
		if (!isValidViewInstance(convertView, KIND_SESSION_ITEM)){
			convertView = mInflater.inflate(R.layout.list_session_item, null);
		}

		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadline);
		textHeadline.setText(item.getProperty("SESSION"));
		
		TextView textSubline1 = (TextView)convertView.findViewById(R.id.textSubline1);
		textSubline1.setText(item.getProperty("LOCATION"));

		TextView textSubline2 = (TextView)convertView.findViewById(R.id.textSubline2);
		textSubline2.setText(item.getProperty("DATE") + ", " + item.getProperty("SESSION_TIME"));

		ImageView imageLogo = (ImageView)convertView.findViewById(R.id.imageLogoSession);
		imageLogo.setImageResource(R.drawable.transp);
		ImageLoader imageLoader = new ImageLoader(imageLogo);
		imageLoader.loadImage(item, "OVERVIEWLOGO", CIData.getDefaultOverviewLogo());
		
		convertView.setTag(KIND_SESSION_ITEM);
		return convertView;
	}

	/**
	 * Event inside a session: name, location, "DATE, EVENT_TIME", overview logo, and a context
	 * menu for items that support one.
	 */
	public static View inflateSessionEventItemView(LayoutInflater mInflater, View convertView, GeoItem item){
		if (!isValidViewInstance(convertView, KIND_SESSION_EVENT_ITEM)){
			convertView = mInflater.inflate(R.layout.list_session_event_item, null);
		}

		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadline);
		textHeadline.setText(item.getProperty("NAME"));
		
		TextView textSubline1 = (TextView)convertView.findViewById(R.id.textSubline1);
		textSubline1.setText(item.getProperty("LOCATION"));

		TextView textSubline2 = (TextView)convertView.findViewById(R.id.textSubline2);
		textSubline2.setText(item.getProperty("DATE") + ", " + item.getProperty("EVENT_TIME"));

		ImageView imageLogo = (ImageView)convertView.findViewById(R.id.imageLogoSessionEvent);
		imageLogo.setImageResource(R.drawable.transp);
		ImageLoader imageLoader = new ImageLoader(imageLogo);
		imageLoader.loadImage(item, "OVERVIEWLOGO", CIData.getDefaultOverviewLogo());
		
		
		// context menu
		final View layoutContextMenu = convertView.findViewById(R.id.layoutContextMenu);
		final ImageView imageFavorite = (ImageView) convertView.findViewById(R.id.imageFavorite);
		// Here the favorite star is a plain indicator with no listener of its own; only the
		// context-menu button reacts to taps. Items without context-menu support hide both.
		if (!GeoItemTools.supportsContextMenu(item)){
			imageFavorite.setVisibility(View.GONE);
			layoutContextMenu.setVisibility(View.GONE);
		} else {
			imageFavorite.setVisibility(View.VISIBLE);
			layoutContextMenu.setVisibility(View.VISIBLE);
			if (FavoriteTools.contains(item)){
				imageFavorite.setImageResource(R.drawable.icon_favorite1);
			} else {
				imageFavorite.setImageResource(R.drawable.icon_no_favorite);
			}
	
			layoutContextMenu.setTag(item);
			layoutContextMenu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ContextMenu cl = new ContextMenu(((GeoItem)v.getTag()),false);
					cl.show(v);
				}
			});
		}

		convertView.setTag(KIND_SESSION_EVENT_ITEM);
		return convertView;
	}

	/**
	 * Thin bar in the fair's primary color used as a branding line between rows.
	 */
	public static View inflateBrandingLineView(LayoutInflater mInflater, View convertView){
		if (!isValidViewInstance(convertView, KIND_BRANDING_LINE_ITEM)){
			convertView = mInflater.inflate(R.layout.list_branding_line, null);
		}

		LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.ll);
		ll.setBackgroundColor(FairData.getPrimaryColor());

		convertView.setTag(KIND_BRANDING_LINE_ITEM);
		return convertView;
	}

	/**
	 * Highlight row for live news or events, with a GeoItem in tableItem.obj. News shows the
	 * teaser over two lines and hides the extra line; events show the category on one line plus a
	 * "DATE, TIME, LOCATION" line.
	 */
	public static View inflateLiveHighlightedView(LayoutInflater mInflater, View convertView, TableItem tableItem){
		if (!isValidViewInstance(convertView, KIND_LIVE_HIGHLIGHTED_ITEM)){
			convertView = mInflater.inflate(R.layout.list_live_highlighted_item, null);
		}

		GeoItem item = (GeoItem)tableItem.obj;
		String kind = item.getProperty("KIND");
		String name = item.getProperty("NAME");
		// Kinds other than news and event keep an empty subline, and the extra line and icon stay
		// as the layout defines them.
		String subline="";
		if (kind.equalsIgnoreCase("MEPLAN_NEWS")){
			subline = item.getProperty("TEASER");
		} else if (kind.equalsIgnoreCase("MEPLAN_EVENT")){
			subline = item.getProperty("CATEGORY");
		}

		// FILL DATA:
		TextView textHeadline = (TextView)convertView.findViewById(R.id.headline);
		textHeadline.setText(name);
		textHeadline.setMaxLines(2);
		
		TextView textSubline = (TextView)convertView.findViewById(R.id.subline);
		textSubline.setText(subline);
		
		if (kind.equalsIgnoreCase("MEPLAN_NEWS")){
			textSubline.setMaxLines(2);
		} else if (kind.equalsIgnoreCase("MEPLAN_EVENT")){
			textSubline.setSingleLine(true);
		}

		TextView textAdditional = (TextView)convertView.findViewById(R.id.additional);
		if (kind.equalsIgnoreCase("MEPLAN_NEWS")){
			textAdditional.setVisibility(View.GONE);
		} else if (kind.equalsIgnoreCase("MEPLAN_EVENT")){
			textAdditional.setVisibility(View.VISIBLE);
			// Built by plain concatenation, so a missing property appears as "null" in the text.
			String v = item.getProperty("DATE")+", "+item.getProperty("TIME") + ", " + item.getProperty("LOCATION");
			textAdditional.setText(v);
			textAdditional.setSingleLine(true);
		}

		ImageView imageLogo = (ImageView)convertView.findViewById(R.id.imageLogo);
		// The icon is a fixed drawable per kind, not loaded from the item.
		if (kind.equalsIgnoreCase("MEPLAN_NEWS")){
			imageLogo.setImageResource(R.drawable.icon_live_news);
		} else if (kind.equalsIgnoreCase("MEPLAN_EVENT")){
			imageLogo.setImageResource(R.drawable.icon_live_event);
		}
		
		convertView.setTag(KIND_LIVE_HIGHLIGHTED_ITEM);
		return convertView;
	}

	/**
	 * Central dispatch: compares itemKind against each TableItemKind in turn and hands the right
	 * slice of data to one per-kind method. Several kinds share a method: Exhibitor, POI and Event
	 * all use the POI row, and InfoItem uses the headline row.
	 */
	public static View inflateItemView(LayoutInflater mInflater, View convertView, TableItem tableItem) {
		if (tableItem.itemKind==TableItemKind.DrawerItem){
			return inflateDrawerItemView(
					mInflater,
					convertView,
					tableItem.getString(TableItemProperty.DrawerItem_Headline),
					tableItem.getInt(TableItemProperty.DrawerItem_ImageID));
		} else if (tableItem.itemKind==TableItemKind.LocationLink){
			return inflateLocationLinkItemView(
					mInflater,
					convertView,
					tableItem.getString(TableItemProperty.LocationLink_Headline),
					tableItem.getString(TableItemProperty.LocationLink_Location));
		} else if (tableItem.itemKind==TableItemKind.NewsHeadline){
			return inflatNewsHeadlineView(
					mInflater,
					convertView,
					tableItem.getString(TableItemProperty.NewsHeadline_Headline));
		} else if (tableItem.itemKind==TableItemKind.NewsTeaser){
			return inflatNewsTeaserView(
					mInflater,
					convertView,
					tableItem.getString(TableItemProperty.NewsTeaser_Teaser));
		} else if (tableItem.itemKind==TableItemKind.TileNavigation){
			return inflateTileNavigationView(mInflater, convertView);
		} else if (tableItem.itemKind==TableItemKind.PictureGalery){
			// The indicator position defaults to top when the item does not set it.
			return inflatePictureGaleryItemView(mInflater, convertView, tableItem.getString(TableItemProperty.PictureGalery_Images),
					tableItem.getBoolean(TableItemProperty.PictureGalery_Indicator_Position_Top, true));
		} else if (tableItem.itemKind==TableItemKind.LocationAssistentItem){
			return inflateLocationAssitentItemView(
					mInflater,
					convertView,
					tableItem.getString(TableItemProperty.LocationAssistent_Headline),
					tableItem.getString(TableItemProperty.LocationAssistent_Subline),
					tableItem.getInt(TableItemProperty.LocationAssistent_Image),
					tableItem.getBoolean(TableItemProperty.LocationAssistent_Checked, false));
		} else if (tableItem.itemKind==TableItemKind.Exhibitor){
			return inflatePOIItemView(
					mInflater,
					convertView,
					(GeoItem)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.YouTubeItem){
			return inflateYouTubeItemView(
					mInflater,
					convertView,
					(GeoItem)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.YouTubeItemBig){
			return inflateYouTubeItemBigView(
					mInflater,
					convertView,
					(GeoItem)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.TwitterItem){
			return inflateTwitterItemView(
					mInflater,
					convertView,
					(GeoItem)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.LiveTwitterItem){
			return inflateLiveTwitterItemView(
					mInflater,
					convertView,
					(GeoItem)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.POISearch){
			return inflatePOISearchItemView(
					mInflater,
					convertView,
					(GeoItem)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.POI){
			return inflatePOIItemView(
					mInflater,
					convertView,
					(GeoItem)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.Event){
			return inflatePOIItemView(
					mInflater,
					convertView,
					(GeoItem)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.ExhibitorHeader){
			return inflateExhibitorHeaderView(
					mInflater,
					convertView,
					(GeoItem)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.EventHeader){
			return inflateEventHeaderView(
					mInflater,
					convertView,
					(GeoItem)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.Headline){
			return inflateHeadlineView(mInflater, convertView, tableItem.getString(TableItemProperty.Headline_Headline));
		} else if (tableItem.itemKind==TableItemKind.ListSection){
			return inflateListSectionItemView(mInflater, convertView, tableItem.getString(TableItemProperty.ListSection_Headline));
		} else if (tableItem.itemKind==TableItemKind.ListSectionNoColor){
			return inflateListSectionNoColorItemView(mInflater, convertView, tableItem.getString(TableItemProperty.ListSection_Headline_No_Color));
		} else if (tableItem.itemKind==TableItemKind.DetailsItem){
			return inflateDetailsItemView(mInflater, convertView,
					tableItem.getString(TableItemProperty.Details_Subheadline),
					tableItem.getString(TableItemProperty.Details_Copy),
					tableItem.getBoolean(TableItemProperty.Details_Active, false));
		} else if (tableItem.itemKind==TableItemKind.MarktPlaceItem){
			// Marketplace rows read the same Details_ properties as details rows: the subheadline
			// is the label and the copy is used as the link target.
			return inflateMarktPlaceItemView(mInflater, convertView,
					tableItem.getString(TableItemProperty.Details_Subheadline),
					tableItem.getString(TableItemProperty.Details_Copy),
					tableItem.getBoolean(TableItemProperty.Details_Active, false));
		}else if (tableItem.itemKind==TableItemKind.Description){
			return inflateDescriptionItemView(mInflater, convertView,
					tableItem.getString(TableItemProperty.Description_Copy),
					tableItem.getBoolean(TableItemProperty.Description_HTML, false));
		} else if (tableItem.itemKind==TableItemKind.SingleGridItem){
			return inflateSingleGridItemView(mInflater, convertView, (GeoItem)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.GridItem){
			// Grid rows get the whole TableItem because they need its subItems, not just obj.
			return TableItemInflater.inflateGridItemView(mInflater, convertView, tableItem);
		} else if (tableItem.itemKind==TableItemKind.Category){
			return inflateCategoryItemView(mInflater, convertView, (GeoItem)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.Connection){
			return inflateConnectionItemView(mInflater, convertView, (Connection)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.ConnectionHeader){
			return inflateConnectionHeaderView(mInflater, convertView, (Connection)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.Separator){
			return inflateSeparatorView(mInflater, convertView);
		} else if (tableItem.itemKind==TableItemKind.FullSeparator){
			return inflateFullSeparatorView(mInflater, convertView);
		} else if (tableItem.itemKind==TableItemKind.EventGroup){
			return inflatEventGroupView(mInflater, convertView, 
					tableItem.getString(TableItemProperty.EventGroup_Headline),
					tableItem.getBoolean(TableItemProperty.EventGroup_Headline_BrandingColor,false) );
		} else if (tableItem.itemKind==TableItemKind.Link){
			return inflatLinkView(mInflater, convertView, 
					tableItem.getString(TableItemProperty.Link_Headline),
					tableItem.getInt(TableItemProperty.Link_IconID));
		} else if (tableItem.itemKind==TableItemKind.ConnectionStopItem){
			return inflateConnectionStopItemView(mInflater, convertView, (Stop)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.ConnectionStopItemFirst){
			return inflateConnectionStopItemFirstView(mInflater, convertView, (Stop)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.ConnectionStopItemLast){
			return inflateConnectionStopItemLastView(mInflater, convertView, (Stop)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.RoutePart){
			// The destinations list is stored as a generic object property and cast back to an
			// ArrayList of NamedGeoPoint here.
			return inflateRoutePartView(mInflater, convertView, (RoutePart)tableItem.obj, 
					(ArrayList<NamedGeoPoint>)tableItem.getObject(TableItemProperty.RoutePart_Destiantions));
		} else if (tableItem.itemKind==TableItemKind.SingleGridSpacingItem){
			return inflateSingleGridSpacingItemView(mInflater, convertView);
		} else if (tableItem.itemKind==TableItemKind.GridAddPictureItem){
			return inflateGridAddPictureItemView(mInflater, convertView);
		} else if (tableItem.itemKind==TableItemKind.GridPictureItem){
			return inflateGridPictureItemView(mInflater, convertView, (String)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.HighligthedLink){
			return inflatHighligthedLinkView(mInflater, convertView, 
					tableItem.getString(TableItemProperty.HighligthedLink_Headline));
		} else if (tableItem.itemKind==TableItemKind.SessionItem){
			return inflateSessionItemView(mInflater, convertView, (GeoItem)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.SessionEventItem){
			return inflateSessionEventItemView(mInflater, convertView, (GeoItem)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.SessionHeader){
			return inflateSessionHeaderView(mInflater, convertView, (GeoItem)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.SessionEventHeader){
			return inflateSessionEventHeaderView(mInflater, convertView, (GeoItem)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.LiveTeaserPagerItem){
			return inflateLiveTeaserItemView(mInflater, convertView, tableItem);
		} else if (tableItem.itemKind==TableItemKind.LiveHighlightedPagerItem){
			return inflateLiveHighlightedPagerItemView(mInflater, convertView, tableItem);
		} else if (tableItem.itemKind==TableItemKind.BrandingLine){
			return inflateBrandingLineView(mInflater, convertView);
		} else if (tableItem.itemKind==TableItemKind.InfoItem){
			return inflateHeadlineView(mInflater, convertView,
					tableItem.getString(TableItemProperty.InfoItem_Headline));
		} else if (tableItem.itemKind==TableItemKind.LocationAssistentFavoriteItem){
			return TableItemInflater.inflateLocationAssistentFavoriteItemView(mInflater, convertView, 
					(GeoItem)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.NoResult){
			return inflateNoResult(mInflater, convertView);
		}  else if (tableItem.itemKind==TableItemKind.POIHeader){
			return inflatePOIHeaderView(mInflater, convertView, (GeoItem)tableItem.obj);
		} else if (tableItem.itemKind==TableItemKind.CalendarItem){
			return TableItemInflater.inflateCalendarItemView(mInflater, convertView, (GeoItem)tableItem.obj,
					tableItem.getString(TableItemProperty.EventDetail_Date), 
					tableItem.getString(TableItemProperty.EventDetail_Time), 
					tableItem.getString(TableItemProperty.EventDetail_Location));
	    } else {
			// Any kind without a branch is logged and answered with null, so callers must be ready
			// for a null view.
			Log.e("ERROR","TYPE NOT DEF");
			return null;
		}
	}

	/**
	 * Shows a single localized "LINKS.MARKTPLACE" link whose target is the copy string, built as
	 * an HTML anchor on the details layout but tagged as a marketplace row.
	 */
	private static View inflateMarktPlaceItemView(LayoutInflater mInflater,  View convertView,
			String subheadline, String copy, boolean active) {
		if (!isValidViewInstance(convertView, KIND_MARKT_PLACE_ITEM)){
			convertView = mInflater.inflate(R.layout.list_details_item, null);
		}
		String text = LCIDString.getString("LINKS.MARKTPLACE");
		// The copy is inserted into the href as is; Html.fromHtml turns the anchor into a
		// clickable span.
		String marketLink = "<a href=\"" + copy + "\">" + text + "</a>";
		TextView textSubheadline = (TextView)convertView.findViewById(R.id.textSubheadline);
		textSubheadline.setText(subheadline);
		TextView textCopy = (TextView)convertView.findViewById(R.id.textCopy);
		textCopy.setText(Html.fromHtml(marketLink));
		// LinkMovementMethod is what makes the span respond to taps; without it the link would
		// render but do nothing.
		textCopy.setMovementMethod(LinkMovementMethod.getInstance());
		
		convertView.setTag(KIND_MARKT_PLACE_ITEM);
		return convertView;
	}

	private static View inflateYouTubeItemBigView(LayoutInflater mInflater,
			View convertView, GeoItem geoItem) {
		return convertView;
	}

	/**
	 * Section header variant: the headline keeps its layout color and is upper-cased with the
	 * default locale, while the bar still takes the primary color.
	 */
	private static View inflateListSectionNoColorItemView(LayoutInflater mInflater, View convertView,
			String headline) {
		if (!isValidViewInstance(convertView, KIND_LIST_SECTION_ITEM_NO_COLOR)){
			convertView = mInflater.inflate(R.layout.list_section_item_no_color, null);
		}
		
		TextView textHeadline = (TextView)convertView.findViewById(R.id.textHeadlineNoColor);
		textHeadline.setText(headline.toUpperCase());
	
		LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.ll);
		ll.setBackgroundColor(FairData.getPrimaryColor());
		
		convertView.setTag(KIND_LIST_SECTION_ITEM_NO_COLOR);
		return convertView;
	}
	
	/**
	 * Placeholder row shown when a list is empty, with the localized "EVENTS.NORESULT" text.
	 */
	private static View inflateNoResult(LayoutInflater mInflater, View convertView) {
		if (!isValidViewInstance(convertView, KIND_NO_RESULT)){
			convertView = mInflater.inflate(R.layout.noresult, null);
		}
		TextView textHeadline = (TextView)convertView.findViewById(R.id.noresultTxt);
		textHeadline.setText(LCIDString.getString("EVENTS.NORESULT"));
		convertView.setTag(KIND_NO_RESULT);
		return convertView;
	}

	/**
	 * Event date, time and location row with a calendar icon; tapping the icon passes the event to
	 * ContextMenu.onCalendar with the inflater's context.
	 */
	private static View inflateCalendarItemView(final LayoutInflater mInflater, View convertView, 
			GeoItem event, String date, String time, String location){		
		if (!isValidViewInstance(convertView, KIND_CALENDAR_ITEM)){
			convertView = mInflater.inflate(R.layout.list_calendar_item, null);
		}
		
		TextView textDate = (TextView)convertView.findViewById(R.id.textDate);
		textDate.setText(date);
		
		TextView textTime = (TextView)convertView.findViewById(R.id.textTime);
		textTime.setText(time);
		
		TextView textLocation = (TextView)convertView.findViewById(R.id.textLocation);
		textLocation.setText(location);
		
		// calendar icon
		final ImageView img = (ImageView)convertView.findViewById(R.id.img);
		// The listener is attached before the tag is set; this order works because the event is
		// read from the tag only when the icon is clicked.
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ContextMenu.onCalendar((GeoItem)v.getTag(), mInflater.getContext());
			}
		});
		img.setTag(event);

		convertView.setTag(KIND_CALENDAR_ITEM);
		return convertView;
	}
	
	/**
	 * The list_poi_header root must be a POIHeaderView, which fills itself from the GeoItem.
	 */
	public static View inflatePOIHeaderView(LayoutInflater mInflater, View convertView, GeoItem item){
		if (!isValidViewInstance(convertView, KIND_POI_HEADER_ITEM)){
			convertView = mInflater.inflate(R.layout.list_poi_header, null);
		}
		POIHeaderView headerView= ((POIHeaderView)convertView);
		headerView.setGeoItem(item);
		
		convertView.setTag(KIND_POI_HEADER_ITEM);
		return convertView;
	}


	
}
