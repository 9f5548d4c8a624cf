package com.calterix.android.meplan.guidedtours;

import android.annotation.SuppressLint;
import android.content.Context;

import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.fragments.FragmentTools;
import com.calterix.android.meplan.news.NewsDetailsFragment;

/**
 * Details of one guided tour, in the rows of the news details: image, headline, teaser,
 * description and a "more" link; each only when its property is non-empty.
 */
@SuppressLint("ValidFragment")
public class GuidedTourDetailsFragment extends NewsDetailsFragment {

	public GuidedTourDetailsFragment(GeoPosItem geoItem) {
		super(geoItem);
	}

	@Override
	public String getTitle(Context context) {
		return LCIDString.getString("DRAWER.GUIDEDTOURS");
	}

	public static void show(GeoPosItem tour) {
		FragmentTools.pushChild(new GuidedTourDetailsFragment(tour));
	}
}
