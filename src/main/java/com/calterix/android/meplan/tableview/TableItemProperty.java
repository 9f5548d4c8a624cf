/*
 * Lists the keys under which a TableItem stores its values; the factory methods and list screens
 * write and read item properties through these constants.
 */
package com.calterix.android.meplan.tableview;

public enum TableItemProperty
{
	DrawerItem_Headline,
	DrawerItem_ImageID,
	POI_Sort,
	POI_HeadlineSort,
	POI_Subline,
	POI_Headline,
	POI_Logo,
	Description_Copy,
	Description_HTML,
	/**
	 * On event-day groups, Sort holds a yyyyMMdd day string, so comparing it as text orders the
	 * groups by day.
	 */
	Sort,
	InfoItem_Headline,
	EventGroup_Headline,
	EventGroup_Headline_BrandingColor,
	Link_Headline,
	Link_IconID,
	HighligthedLink_Headline,
	RoutePart_Destiantions,
	Headline_Headline,
	SectionIndicator,
	Details_Subheadline,
	Details_Copy,
	Details_Active,
	LocationLink_Location,
	LocationLink_Headline,
	PictureGalery_Images,
	PictureGalery_Indicator_Position_Top,
	ListSection_Headline,
	ListSection_Headline_No_Color,
	NewsHeadline_Headline,
	NewsTeaser_Teaser,
	LocationAssistent_Headline,
	LocationAssistent_Subline,
	LocationAssistent_Image,
	LocationAssistent_Checked,
	Section_Headline,
	EventDetail_Date,
	EventDetail_Time,
	EventDetail_Location;
}
