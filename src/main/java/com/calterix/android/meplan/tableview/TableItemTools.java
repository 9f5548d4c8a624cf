/*
 * Builds TableItems for the list screens, one static factory per row kind. Each factory creates an
 * item of a fixed kind and passes it an object that stays attached to the row: a text, a GeoItem,
 * a tag, or nothing. It then adds the property values for that kind. Nothing is shared between
 * calls, and every call returns a new item.
 */
package com.calterix.android.meplan.tableview;

import com.calterix.android.geoitems.GeoItem;

public class TableItemTools
{
	public static TableItem createHeadline( String val )
	{
		// The text is both the item's object and its headline property.
		TableItem result = new TableItem( TableItemKind.Headline, val );
		result.add( TableItemProperty.Headline_Headline, val );
		
		return result;
	}
	
	public static TableItem createSeparator()
	{
		// Separators carry no object and no properties.
		TableItem result = new TableItem( TableItemKind.Separator, null );
		
		return result;
	}	
	
	public static TableItem createPictureGalery( String images, boolean indicatorPositionTop )
	{
		// The images string is stored both as the item's object and as a property, next to the
		// flag that places the indicator at the top.
		TableItem result = new TableItem( TableItemKind.PictureGalery, images );
		result.add( TableItemProperty.PictureGalery_Images, images );
		result.add( TableItemProperty.PictureGalery_Indicator_Position_Top, indicatorPositionTop );
			
		return result;
	}		
	
	public static TableItem createListSection( String val )
	{
		TableItem result = new TableItem( TableItemKind.ListSection, val );
		result.add( TableItemProperty.ListSection_Headline, val );
		
		return result;
	}	
	
	public static TableItem createSingleGridSpacingItem()
	{
		TableItem result = new TableItem( TableItemKind.SingleGridSpacingItem, null );
		
		return result;
	}	
	
	public static TableItem createGridAddPictureItem( GeoItem linkedPOI )
	{
		// The linked POI is kept only as the item's object; no property is set.
		TableItem result = new TableItem( TableItemKind.GridAddPictureItem, linkedPOI );
		
		return result;
	}	
	
	public static TableItem createGridPictureItem( String image )
	{
		TableItem result = new TableItem( TableItemKind.GridPictureItem, image );
		
		return result;
	}	
	
	public static TableItem createDetailsItem( String headline, String copy, boolean active )
	{
		// Sets the same three properties as createMarktPlaceItem; only the kind tells the two
		// apart.
		TableItem result = new TableItem( TableItemKind.DetailsItem, null );
		result.add( TableItemProperty.Details_Subheadline, headline );
		result.add( TableItemProperty.Details_Copy, copy );
		result.add( TableItemProperty.Details_Active, active );
		
		return result;
	}
	
	public static TableItem createCalendarItem( GeoItem geoItem, String date, String time, String location )
	{
		TableItem result = new TableItem( TableItemKind.CalendarItem, geoItem );
		result.add( TableItemProperty.EventDetail_Date, date );
		result.add( TableItemProperty.EventDetail_Time, time );
		result.add( TableItemProperty.EventDetail_Location, location );
	
		return result;
	}	
	
	public static TableItem createLocationLinkItem( String headline, String location )
	{
		TableItem result = new TableItem( TableItemKind.LocationLink, null );
		result.add( TableItemProperty.LocationLink_Headline, headline );
		result.add( TableItemProperty.LocationLink_Location, location );
		
		return result;
	}		
	
	public static TableItem createDescriptionItem( String copy )
	{
		// Plain-text description: delegates with html set to false.
		return createDescriptionItem( copy, false );
	}
	
	public static TableItem createDescriptionItem( String copy, boolean html )
	{	
		TableItem result = new TableItem( TableItemKind.Description, null );
		result.add( TableItemProperty.Description_Copy, copy );
		
		// Description_HTML is added only when true, so a reader has to treat its absence as plain
		// text.
		if( html )
		{
			result.add( TableItemProperty.Description_HTML, true );
		}
		
		return result;
	}
	
	public static TableItem createNewsHeadlineItem( String headline )
	{
		TableItem result = new TableItem( TableItemKind.NewsHeadline, null );
		result.add( TableItemProperty.NewsHeadline_Headline, headline );
		
		return result;
	}		
	
	public static TableItem createNewsTeaserItem( String teaser )
	{
		TableItem result = new TableItem( TableItemKind.NewsTeaser, null );
		result.add( TableItemProperty.NewsTeaser_Teaser, teaser );
		
		return result;
	}		
	
	public static TableItem createLink( String headline, Object tag )
	{
		// Delegates with 0 as the icon ID; the tag becomes the item's object.
		return createLink( headline, 0, tag );
	}
	
	public static TableItem createLink( String headline, int iconID, Object tag )
	{
		TableItem result = new TableItem( TableItemKind.Link, tag );
		result.add( TableItemProperty.Link_Headline, headline );
		result.add( TableItemProperty.Link_IconID, iconID );
		
		return result;
	}			
	
	public static TableItem createListSectionNoColor( String val )
	{
		TableItem result = new TableItem( TableItemKind.ListSectionNoColor, val );
		// Uses its own headline property rather than ListSection_Headline, so the two section
		// kinds keep separate values.
		result.add( TableItemProperty.ListSection_Headline_No_Color, val );
		
		return result;
	}	
	
	public static TableItem createFullSeparator()
	{
		TableItem result = new TableItem( TableItemKind.FullSeparator, null );
		
		return result;
	}
	
	public static TableItem createMarktPlaceItem( String headline, String copy, boolean active )
	{
		TableItem result = new TableItem( TableItemKind.MarktPlaceItem, null );
		result.add( TableItemProperty.Details_Subheadline, headline );
		result.add( TableItemProperty.Details_Copy, copy );
		result.add( TableItemProperty.Details_Active, active );
		
		return result;
	}	
}
