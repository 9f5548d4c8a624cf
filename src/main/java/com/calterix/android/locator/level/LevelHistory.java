/*
 * Keeps a rolling record of reported levels, each with its timestamp and pressure height, together
 * with a per-level count of the retained entries. put appends an item, increments that level's
 * count, then calls trimHistory. trimHistory drops the oldest entries, first beyond the count cap
 * and then those older than the time window, decrementing counts as it goes. reset clears both
 * structures together so they stay consistent.
 */
package com.calterix.android.locator.level;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

class LevelHistory
{
	/**
	 * Maps level to the number of entries in levelItems with that level; a key is removed instead
	 * of dropping to zero, so size() is the number of distinct retained levels.
	 */
	public TreeMap<Integer,Integer> levelUseCount;
	
	ArrayList<LevelItem> levelItems;
	private final int maxHistoryCount;
	private final long maxStoreTime;
	
	private void trimHistory()
	{
		// remove old items by history count
		while( levelItems.size()>maxHistoryCount)
		{
			int level = levelItems.get(0).level;
			levelItems.remove(0);
			if( levelUseCount.containsKey(level))
			{
				int count = levelUseCount.get(level);
				if( count>1)
				{
					levelUseCount.put(level,count-1);
				}
				else
				{
					levelUseCount.remove(level);
				}
			}
		}
		// remove old items by time
		Date now = new Date();
		long cutTime = now.getTime() - maxStoreTime;
		// Items are appended in time order, so the oldest is at index 0 and the scan stops at the
		// first one inside the window; e.g. maxStoreTime 100000 ms and now 500000 gives cutTime
		// 400000, removing an item stamped 390000.
		while( (levelItems.size()>0)&&(levelItems.get(0).time<cutTime))
		{
			int level = levelItems.get(0).level;
			levelItems.remove(0);
			if( levelUseCount.containsKey(level))
			{
				int count = levelUseCount.get(level);
				if( count>1)
				{
					levelUseCount.put(level,count-1);
				}
				else
				{
					levelUseCount.remove(level);
				}
			}
		}
	}
	
	public LevelHistory( int maxHistoryCount, int maxStoreTimeInSec)
	{
		this.maxHistoryCount = maxHistoryCount;
		// Seconds to milliseconds; the 1000L literal makes the product a long.
		this.maxStoreTime = maxStoreTimeInSec*1000L;
		
		levelItems = new ArrayList<LevelItem>();
		levelUseCount = new TreeMap<Integer,Integer>();
	}
	
	public synchronized void reset()
	{
		levelItems.clear();
		levelUseCount.clear();
		
	}
	
	public synchronized void put(int level, int heightByPressureInMeter)
	{
		Date now = new Date();
		LevelItem newItem = this.new LevelItem(level, now.getTime(),heightByPressureInMeter);
		levelItems.add(newItem);
		
		if( levelUseCount.containsKey(level))
		{
			int count = levelUseCount.get(level);
			levelUseCount.put(level, count+1);
		}
		else
		{
			levelUseCount.put(level, 1);
		}
		
		trimHistory();
	}
	
	private class LevelItem
	{
		public int level;
		public long time;
		public int heightByPressureInMeter;
		
		public LevelItem(int level, long time, int heightByPressureInMeter)
		{
			this.level = level;
			this.time = time;
			this.heightByPressureInMeter = heightByPressureInMeter;
		}
	}
}
