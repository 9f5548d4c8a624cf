package com.calterix.android.locator.base;

/**
 * Base of the map and table loaders. Load states: 1 = not loaded / error, 2 = loading, 3 = ready.
 */
public abstract class RefMapLoader
{
	protected String mapDirName;
	protected int loadState=1;
	protected int locationId=0;
	
	public RefMapLoader(String mapDirName)
	{
		this.mapDirName=mapDirName;
	}
}
