package com.calterix.android.maps;

import android.content.Context;

import java.io.File;

public class DirTools {

	/**
	 * create and provide the revision dir inside the cache dir
	 * @param c the context
	 * @param revision the revision
	 */
	public static String getRevisionDir(Context c, int revision) {
		// For example, revision 12 gives <cacheDir>/Rev12.
		String result = c.getCacheDir() + "/Rev" + revision;
		
		File dir = new File(result);
		boolean dirOk = testDirOk(dir);

		// if dir not there, create
		if(!dirOk) {
			// Creates only the last directory level; the path is returned whether or not this
			// succeeds.
			dir.mkdir();
		} 
		
		return result;
	}

	/**
	 * This method checks if the directory exists
	 * @param dir the directory
	 */
	private static boolean testDirOk(File dir) {
		return (dir != null) && (dir.exists()) && (dir.isDirectory());
	}

}
