package com.calterix.android.meplan.data;

/**
 * Corporate identity: the images shown where an item has none of its own. They lie on the fair's
 * image host next to the items' images.
 */
public class CIData
{
	private static final String IMAGE_HOST = "http://media.service.example/images/";

	public static String getDefaultOverviewLogo()
	{
		return IMAGE_HOST + "default_logo.png";
	}

	public static String getDefaultImage()
	{
		return IMAGE_HOST + "default_image.png";
	}

	public static String getDefaultTimeTableImage()
	{
		return IMAGE_HOST + "default_timetable.png";
	}
}
