package com.calterix.android.locator.base;

import android.content.Context;

/**
 * Singleton holding the application context for the scanners and sensors.
 */
public class AppContextHolder
{
	private static AppContextHolder instance=null;
	
	private Context appContext=null;
	
	public static synchronized AppContextHolder getInstance()
	{
		if (instance==null) instance=new AppContextHolder();
		return instance;
	}
	
	private AppContextHolder()
	{
	}
	
	/**
	 * Keeps the application context, so an activity passed in is not held.
	 */
	public synchronized void init(Context context)
	{
		this.appContext=context.getApplicationContext();
	}
	
	public synchronized Context getAppContext()
	{
		return appContext;
	}
}
