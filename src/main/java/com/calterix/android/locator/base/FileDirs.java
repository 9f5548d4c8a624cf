/*
 * Lazily created singleton mapping a venue id to its folder under the root set by setRootDir.
 */
package com.calterix.android.locator.base;

import java.io.File;

/**
 * Singleton for the folders of the venue data: rootDir/Location_<id>/...
 */
public class FileDirs
{
	private static FileDirs instance=null;
	
	private File rootDir=null;
	
	public static synchronized FileDirs getInstance()
	{
		if (instance==null) instance=new FileDirs();
		return instance;
	}
	
	private FileDirs()
	{
	}
	
	public synchronized void setRootDir(File rootDir)
	{
		this.rootDir=rootDir;
	}
	
	public synchronized File getLocationDir(int locationID)
	{
		// With root /data/geo and id 7 this gives /data/geo/Location_7; with no root set it is
		// just the relative Location_7, and nothing is created on disk.
		return new File(rootDir, "Location_"+locationID);
	}
}
