/*
 * Lazily created singleton that records each reported level and height and rates confidence in the
 * current level from the level history. setActLevel stores the level and then derives the score,
 * while SetActHeight feeds a separate height history.
 */
package com.calterix.android.locator.level;

import com.calterix.android.locator.base.History;

public class LevelQualityWatcher
{
	private static LevelQualityWatcher instance;
	
	// <editor-fold defaultstate="collapsed" desc=" Singleton ">
	private LevelQualityWatcher()
	{
		levelHistory = new LevelHistory(MAX_HISTORY_COUNT, MAX_STORE_TIME_IN_SEC);
		heightHistory = new History( MAX_HISTORY_COUNT, MAX_STORE_TIME_IN_SEC);
	}
	
	public static LevelQualityWatcher getInstance()
	{
		if( instance==null)
		{
			instance = new LevelQualityWatcher();
		}
		return instance;
	}
	// </editor-fold>
	
	final int MAX_HISTORY_COUNT = 100;
	final int MAX_STORE_TIME_IN_SEC = 100;
	
	private History heightHistory;
	private LevelHistory levelHistory;
	
	private double getQuality(int level, int intervalInSec)
	{
		double retval = 0.0;
		// TODO: get quality for level
		
		int historyCount = levelHistory.levelItems.size();
		// The score depends only on history shape: 0.0 with no entries, 0.3 with one, otherwise
		// 1.0 when all retained entries share one level and 0.5 when several levels are present;
		// level and intervalInSec do not affect it.
		switch ( historyCount)
		{
			case 0:
				retval = 0.0;
				break;
			case 1:	
				retval = 0.3f;
				break;
			default:
				switch (levelHistory.levelUseCount.size())
				{
					case 0:
						retval = 0.0;
						break;
					case 1:
						retval = 1.0;
						break;
					default:
						retval = 0.5;
						break;
				}
				break;
		}
		
		return retval;
	}
	
	public synchronized double setActLevel(int level, int heightByPressureInMeter)
	{
		levelHistory.put( level, heightByPressureInMeter);
		
		return getQuality( level, 20);
	}
	
	public synchronized void SetActHeight(double height)
	{
		heightHistory.put(height);
	}
	
}
