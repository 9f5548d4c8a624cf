/*
 * Advances a ViewPager one page every PAGE_TIME milliseconds on the main thread. The timer state
 * is static, and the most recently constructed pager is the one advanced. onFragmentPause and
 * onFragmentResume stop and restart the timer. nextPage reposts itself after each turn, so a
 * single pending runnable keeps the cycle running.
 */
package com.calterix.android.meplan.general;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of highlighted events and news on the Live screen; while the screen is shown it
 * turns to the next page every few seconds.
 */
public class ViewPagerForLiveHighlighted extends ViewPager
{
	/**
	 * In milliseconds.
	 */
	private static final long PAGE_TIME = 6000;

	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set by each constructor call, so only the last pager built is turned.
	 */
	private static ViewPagerForLiveHighlighted current;
	private static boolean paused;

	public ViewPagerForLiveHighlighted(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		current = this;
		scheduleNextPage();
	}

	private static final Runnable nextPage = new Runnable() {
		@Override
		public void run()
		{
			// Returning here ends the chain without reposting. While paused, only onFragmentResume
			// starts it again; when the pager is missing or has no adapter, only another
			// scheduleNextPage call restarts it.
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
		// Removing before posting keeps at most one nextPage pending, however often this is
		// called.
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
