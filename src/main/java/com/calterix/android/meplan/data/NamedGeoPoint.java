package com.calterix.android.meplan.data;

import android.content.Context;

/**
 * A position (latitude, longitude, level) with a display name and the source it was chosen from.
 */
public class NamedGeoPoint
{
	private final PosSource posSource;
	private final String name;
	private final double latitude;
	private final double longitude;
	private final int level;

	public NamedGeoPoint(PosSource posSource, String name, double latitude, double longitude, int level)
	{
		this.posSource = posSource;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.level = level;
	}

	public PosSource getPosSource()
	{
		return posSource;
	}

	public String getDisplayName()
	{
		return name;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public int getLevel()
	{
		return level;
	}

	/**
	 * The located and the not yet chosen position carry no name of their own, so they are shown
	 * with their caption; every other point with its name.
	 */
	public String getNavigationPointDisplayName(Context context)
	{
		if (posSource == PosSource.Auto)
			return LCIDString.getString("SBBLOCATIONPROVIDER.CURRENTLOCATION");
		if (posSource == PosSource.Undef)
			return LCIDString.getString("SBBLOCATIONPROVIDER.PLEASESELECT");
		return name;
	}
}
