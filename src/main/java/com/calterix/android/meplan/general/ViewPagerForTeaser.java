package com.calterix.android.meplan.general;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.calterix.android.meplan.data.CIData;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * The teaser pager of the Live screen. Its pages show only placeholders until the first teaser
 * image has been loaded by preLoader; then the adapter is set again and the pages load their
 * images. While the Live screen is shown it turns to the next page every few seconds.
 */
public class ViewPagerForTeaser extends ViewPager
{
	private static final long PAGE_TIME = 5000;
	private static final long PRELOAD_POLL = 200;

	public static ImageLoader preLoader;

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static ViewPagerForTeaser current;
	private static boolean paused;

	public ViewPagerForTeaser(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAdapterAgainAfterPreload(final ImageAdapterForLiveTeaser adapter)
	{
		current = this;
		String[] images = adapter.getImages();
		if (images.length == 0 || (preLoader != null && preLoader.isLoaded()))
			return;
		preLoader = new ImageLoader();
		preLoader.loadImage(images[0], CIData.getDefaultImage());
		handler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				if (!preLoader.isLoaded())
					handler.postDelayed(this, PRELOAD_POLL);
				else if (getAdapter() == adapter)
					setAdapter(adapter);
			}
		}, PRELOAD_POLL);
		scheduleNextPage();
	}

	/**
	 * The indicator is hidden while there is only one page.
	 */
	public void setIndicator(CirclePageIndicator indicator)
	{
		indicator.setVisibility(getAdapter() != null && getAdapter().getCount() > 1 ? View.VISIBLE : View.GONE);
	}

	private static final Runnable nextPage = new Runnable() {
		@Override
		public void run()
		{
			if (paused || current == null || current.getAdapter() == null)
				return;
			int count = current.getAdapter().getCount();
			if (count > 1)
				current.setCurrentItem((current.getCurrentItem() + 1) % count, true);
			scheduleNextPage();
		}
	};

	private static void scheduleNextPage()
	{
		handler.removeCallbacks(nextPage);
		if (!paused)
			handler.postDelayed(nextPage, PAGE_TIME);
	}

	public static void onFragmentPause()
	{
		paused = true;
		handler.removeCallbacks(nextPage);
	}

	public static void onFragmentResume()
	{
		paused = false;
		scheduleNextPage();
	}
}
