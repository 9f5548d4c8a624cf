package com.calterix.android.meplan.general;

/**
 * Told which tab of a TabBarCtrl the user picked, by the tag the tab was added with.
 */
public interface ITabBarListener
{
	void onTabSelected(Object tag);
}
