package com.calterix.android.meplan.data;

/**
 * general settings
 */
public class Consts {

	/**
	 * true: bugsense is enabled
	 */
	public static final boolean BUGSENSE_ENABLED = true;

	/**
	 * Bugsense Key
	 */
	public static final String BugSenseID = "YOUR_BUGSENSE_ID";

	/**
	 * API-Key
	 */
	public static final String APIKey = "YOUR_API_KEY";

	/**
	 * true: imageloader uses cache for mem candidates
	 */
	public static final boolean MEM_IMAGELOADER_CACHE_ENABLED = false;

	/**
	 * size of mem cache (in mem candidates)
	 */
	public static final int MEM_IMAGELOADER_CACHE_CANDIDATES_COUNT = 10;

	/**
	 * all images below this size are cached
	 */
	public static final int MEM_IMAGELOADER_CACHE_MIN_WIDTH = 149;

	/**
	 * true: images are lazy loaded if not loaded before in heap.
	 */
	public static final boolean MEM_LAZY_IMAGE_LOADING_ENABLED = true;

	/**
	 * if activated, mem usage is logged
	 */
	public static final boolean MEM_LOG_ENABLED = false;
	
	/**
	 * refresh button
	 */
	public static final boolean REFRESH_ENABLED = false;
	
	/**
	 * true: timetable is enabled
	 */
	public static final boolean TIME_TABLE_ENABLED = true;
	
	/**
	 * true: timetable has an interval of 15 min
	 */
	public static final boolean TIMETABLE_15MIN_INTERVAL = true;

	/**
	 * hides the twitter 'live' item
	 */
	public static final boolean TEST_WITHOUT_LIVE_TWITTER_ITEM = false;

	/**
	 * true: reminder test mode
	 */
	public static final boolean TEST_REMINDER_ENABLED = false;
}
