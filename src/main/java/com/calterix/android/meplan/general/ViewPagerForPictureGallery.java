package com.calterix.android.meplan.general;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * The picture pager of news and POI details.
 */
public class ViewPagerForPictureGallery extends ViewPager
{
	public ViewPagerForPictureGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * The indicator is hidden while there is only one picture.
	 */
	public void setIndicator(CirclePageIndicator indicator)
	{
		indicator.setVisibility(getAdapter() != null && getAdapter().getCount() > 1 ? View.VISIBLE : View.GONE);
	}
}
