/*
 * Switches the main content area to a new root screen chosen from the navigation drawer.
 */
package com.calterix.android.meplan.drawer;

import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.fragments.FairFragment;

public class DrawerTools {
	
	
	/**
	 * Stores the fragment as MainActivity's root, replaces content_frame with it tagged by class
	 * name, then checks the drawer row and closes the drawer; a null list skips only the drawer
	 * handling.
	 */
	public static void switchToFragment( ListView listDrawer, int position, FairFragment fragment)
	{
		MainActivity mainActivity = MainActivity.getInstance();
		mainActivity.rootFragment = fragment;
		
		FragmentManager fragmentManager = mainActivity.getMyFragmentManager();
		fragmentManager
		.beginTransaction()
		.replace(R.id.content_frame, fragment, fragment.getClass().getName()).commit();
		
		if(listDrawer!=null)
		{
			// update selected item, then close the drawer
			listDrawer.setItemChecked(position, true);
			mainActivity.getDrawerLayout().closeDrawer(listDrawer);
		}
		 
	}
	
		
}
