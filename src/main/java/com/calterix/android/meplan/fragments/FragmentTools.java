package com.calterix.android.meplan.fragments;

import com.calterix.android.meplan.MainActivity;

/**
 * Child screens go onto the root fragment's stack, whatever screen opens them.
 */
public class FragmentTools
{
	public static void pushChild(FairFragment child)
	{
		MainActivity mainActivity = MainActivity.getInstance();
		mainActivity.getRootFragment().pushChild(child);
		// the drawer icon turns into the up arrow
		mainActivity.invalidateOptionsMenu();
	}

	public static FairFragment getCurrentRootFragment()
	{
		return MainActivity.getInstance().getRootFragment();
	}
}
