/*
 * Hosts a stack of child FairFragments inside the view with id containerID, using the child
 * fragment manager's back stack, and keeps the childs list in step with that stack. pushChild adds
 * a child and popChild removes one, and both then set the action bar title to the title of the
 * topmost fragment. On each start, the display name and sub-page name are sent to the analytics
 * tracker as a screen view. Subclasses supply titles by overriding getTitle(Context) and
 * getTitleForPath, and can refuse a back step by overriding onBack.
 */
package com.calterix.android.meplan.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.google.analytics.tracking.android.MapBuilder;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.data.FairData;

import java.util.ArrayList;

/**
 * The lint check flags fragments that have a constructor with arguments. When the system recreates
 * a fragment it calls the no-argument constructor, so a recreated instance has containerID -1 and
 * an empty display name.
 */
@SuppressLint("ValidFragment")
public class FairFragment extends Fragment
{
    /**
     * The children in push order, so the last entry is the one currently shown. Entries are added
     * only after a commit succeeds and removed only after popBackStack, so the list matches the
     * back stack.
     */
    private final ArrayList<FairFragment>   childs = new ArrayList<FairFragment>();
    private String                          subPageName = null;
    private final int                       containerID;
    private final String                    fragmentDisplayName;

    public FairFragment()
    {
        super();

        containerID         = -1;
        fragmentDisplayName = "";

        // Every new fair fragment starts with the activity's filter button hidden and disabled. A
        // subclass has to enable it again after construction if it needs it.
        MainActivity.setFilterButtonVisibleAndEnabled(false);
    }

    public FairFragment(int containerID, String fragmentDisplayName)
    {
        super();

        this.containerID    	= containerID;
        this.fragmentDisplayName = fragmentDisplayName;

        MainActivity.setFilterButtonVisibleAndEnabled(false);
    }

    public String getSubPageName() {
        return subPageName;
    }

    public void setSubPageName(String subPageName) {
        this.subPageName = subPageName;
    }

    public String getFragmentDisplayName()
	{
		return fragmentDisplayName;
	}

	/**
	 * Returns null here, which makes getCurrentPath fall back to getTitle(Context) for that child.
	 */
	public String getTitleForPath(Context context)
    {
        return null;
    }

    /**
     * Decides whether popChild may remove this fragment when it is the top child. The default true
     * always allows it.
     */
    public boolean onBack()
    {
        return true;
    }

    /**
     * Joins the display name, the sub-page name and each child's path title with "/". For example,
     * display "Events", sub-page "Today" and one child titled "Talk" give "Events/Today/Talk". An
     * empty display name with no sub-page gives no leading slash.
     */
    private String getCurrentPath()
    {
        StringBuilder text = new StringBuilder();

        text.append(fragmentDisplayName);

        if(this.subPageName != null && this.subPageName.length()!=0) {
            text.append("/");
            text.append(this.subPageName);
        }

        for(FairFragment f: this.childs)
        {
            if(text.length() != 0) text.append("/");

            String t = f.getTitleForPath(getActivity());
            if(t == null) t = f.getTitle(getActivity());

            text.append(t);
        }

        return text.toString();
    }

    /**
     * Builds the screen path "/" + display name, plus "/" + sub-page when that is non-empty, e.g.
     * "/Events/Today". It stores the path as the tracker's "&cd" field and sends an app-view hit.
     * Nothing is sent while MainActivity.tracker is null.
     */
    protected void track()
    {
        String path;
        path = "/" + fragmentDisplayName;

        if(this.subPageName != null && this.subPageName.length()!=0)
        {
            path += "/" + subPageName;
        }

        if(MainActivity.tracker != null)
        {
            MainActivity.tracker.set("&cd" , path);

            MainActivity.tracker.send(MapBuilder.createAppView().build());
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        track();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Replaces the content of containerID with the child and records the step on the back stack,
     * so the system back button can undo it.
     */
    public void pushChild(FairFragment child)
    {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.addToBackStack(null);

        transaction.replace(containerID, child);
        try {
           transaction.commit();
        } catch (Throwable e) {
            Log.e("FairFragment", "pushChild commit wirft Throwable", e);
            // Nothing was pushed, so the list keeps matching the back stack.
            return;
        }

        // The child is recorded before the title is computed, so getTitle already sees the new
        // child as the top.
        childs.add(child);
        getActivity().getActionBar().setTitle(getTitle());
    }


    /**
     * Returns the last pushed child, or this fragment when the stack is empty.
     */
    public Fragment topFragment()
    {
        if(childs.size()==0) return this;
        return childs.get(childs.size()-1);
    }

    public String getTitle(Context context) { return null; }

    /**
     * Asks the top fragment for its title, passing the activity instance as the context. With no
     * children that is this fragment's own getTitle(Context), which returns null unless a subclass
     * overrides it.
     */
    public String getTitle()
    {
        String title;

        Fragment top = this.topFragment();

        if(top instanceof FairFragment)
        {
            FairFragment fairFragment = (FairFragment)top;
            title = fairFragment.getTitle(MainActivity.getInstance());
        }
        else
        {
            title = FairData.getInstance().appConfig.getProperty("NAME");
        }

        return title;
    }

    public boolean hasChilds()
    {
        return childs.size() != 0;
    }

    /**
     * Returns false only when there is no child, so the caller can handle back itself. Otherwise
     * it returns true even when the top child's onBack refuses, which keeps the back press
     * consumed and leaves the stack as it is.
     */
    public boolean popChild()
    {
        if(childs.size()==0) return false;

        FairFragment fragment = childs.get(childs.size()-1);
        if(fragment.onBack())
        {
            // The back stack is popped before the list entry is removed, so getTitle then reports
            // the new top.
            getChildFragmentManager().popBackStack();
            childs.remove(childs.size()-1);
            getActivity().getActionBar().setTitle(getTitle());
        }

        return true;
    }
}
