/*
 * Lazily created singleton holding one Locator reference, which setLocator replaces under the
 * instance's lock.
 */
package com.calterix.android.locator.base;

import com.calterix.android.locator.Locator;

/**
 * Singleton that keeps the client's Locator for developer tools.
 */
public class DevelopInterface
{
	private static DevelopInterface instance=null;
	
	/**
	 * Null until setLocator is called.
	 */
	private Locator locator=null;
	
	public static synchronized DevelopInterface getInstance()
	{
		if (instance==null) instance=new DevelopInterface();
		return instance;
	}
	
	private DevelopInterface()
	{
	}
	
	public synchronized void setLocator(Locator locator)
	{
		this.locator=locator;
	}
}
