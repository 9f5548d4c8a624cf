/*
 * Turns a stream of pressure readings into a relative height and tracks which height bands the
 * device stays in. The first 51 readings calibrate a pressure offset, moving through the invalid,
 * offset-calculation and ready modes. After that, readings relative to the offset are averaged per
 * wall-clock second. When a second ends, its average feeds the pole histogram, and a height in
 * decimetres is stored in a 20-second history. The poles are quarter-metre bins whose weights grow
 * where readings land, shrink next to them and decay every 10 seconds. The history drives
 * getActMeasuredRelHeightInMeter and getSlope, while assignHeight attaches a known height to the
 * current bin.
 */
package com.calterix.android.locator.pressure;

import com.calterix.android.locator.math.MathLocator;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class Pressure_LevelWatcher {
	// if the level watcher is off, dumpPoles() returns an empty result
	private static final boolean LEVEL_WATCHER_OFF = false;

	public static final float INVALID_LEVEL = -1000;

	private static final int MODE_INVALID = 0;
	private static final int MODE_CALC_OFFSET = 1;
	private static final int MODE_READY = 2;

	/**
	 * A bin index is (int)(height*4), so 1.3 m gives 5.2 and falls into bin 5, which covers 1.25
	 * to 1.5 m. The cast truncates toward zero, so bin 0 takes heights from -0.25 to 0.25 m.
	 */
	private static final int METER_DIVISION = 4; // defaults for 0.25m steps

	private static final int NUM_CALIB_CYCLES = 50; // how many samples will be
	// used to calc the
	// offset

	private int mode;
	private int calibCycle;

	/**
	 * This always equals the sum of the history values, so getSlope can average without iterating.
	 */
	private int sumHistoryValues;
	/**
	 * Maps a second timestamp to a height in decimetres.
	 */
	private TreeMap<Long, Integer> history;

	private static final long MAX_HISTORY_LEN_IN_SEC = 20;
	private static final long MAX_ADD_TIME_IN_SEC = 10;

	private static final long POLE_REDUCE_CYCLE_IN_SEC = 10;

	public final static int NO_LEVEL_FOUND = -1000;
	public final static int MIN_LEVEL_LIST_LENGTH = 2;

	/**
	 * The bin number of poles.get(0); it may be negative.
	 */
	private int poleStartIndex;
	private ArrayList<PoleEntry> poles;

	private long poleReduceTimeout;

	/**
	 * These fields hold the current one-second averaging window: its second and the count and sum
	 * of its relative pressures.
	 */
	private long oldSecTimestamp;
	private int countInSecWindow;
	private float sumPressureInSecWindow;

	private float pressureOffset;

	private String[] emptyResult;

	public Pressure_LevelWatcher() {

		countInSecWindow = 0;
		oldSecTimestamp = 0;
		pressureOffset = 0;
		emptyResult = new String[0];
		poleStartIndex = 0;
		poleReduceTimeout = 0;

		sumHistoryValues = 0;
		reset();
	}

	private void reset() {
		calibCycle = NUM_CALIB_CYCLES;
		mode = MODE_INVALID;

		history = new TreeMap<Long, Integer>();
		sumHistoryValues = 0;

		poleStartIndex = 0;
		poles = new ArrayList<PoleEntry>();

		poleReduceTimeout = 0;
	}

	/**
	 * Removes entries older than 20 seconds and subtracts them from the sum. For example, with now
	 * at 100, keys below 80 are dropped and 80 is kept.
	 */
	private void cutHistory(long nowInSec) {
		long timeout = nowInSec - MAX_HISTORY_LEN_IN_SEC;
		// drop entries older than the history window
		while (history.size() > 0) {
			Long firstKey = history.firstKey();
			if (firstKey < timeout) {
				Integer oldItem = history.remove(firstKey);
				sumHistoryValues -= oldItem;
			} else {
				// all older entries removed
				break;
			}
		}

	}

	private class PoleEntry {
		public float weight;
		public float relHeight;

		public PoleEntry() {
			weight = 0;
			relHeight = INVALID_LEVEL;
		}

	}

	/**
	 * Grows the list at either end so bin iMeterDiv has a slot. For example, with start 0 and 3
	 * entries, bin -2 prepends 2 entries and sets start to -2. Bin 4 would then append 2 more.
	 */
	private void testAndExpandPolesIfNeeded(int iMeterDiv) {
		int index = iMeterDiv - poleStartIndex;

		if (index < 0) {
			int count = -index;
			// prepend
			for (int i = 0; i < count; i++) {
				poles.add(0, new PoleEntry());
			}
			poleStartIndex += index;
		}
		if (index >= poles.size()) {
			int count = index - poles.size() + 1;

			// append
			for (int i = 0; i < count; i++) {
				poles.add(new PoleEntry());
			}
		}
	}

	/**
	 * Runs at most once every 10 seconds. Each run drops only one entry from the front if more
	 * than 2 leading weights are zero, and likewise from the back, where the scan stops at index
	 * 2.
	 */
	private void handleReduce(long actTime) {
		if (actTime < poleReduceTimeout) {
			return;
		}

		// remove strong unused heights on the upper and lower end
		if (poles.size() > MIN_LEVEL_LIST_LENGTH) {
			int zeroCount = 0;
			int i;
			for (i = 0; i < poles.size(); i++) {
				PoleEntry item = poles.get(i);
				if (item.weight > 0) {
					break;
				}
				zeroCount++;
			}

			if (zeroCount > MIN_LEVEL_LIST_LENGTH) {
				poles.remove(0);
				poleStartIndex++;
			}

			zeroCount = 0;
			for (i = poles.size() - 1; i >= MIN_LEVEL_LIST_LENGTH; i--) {
				PoleEntry item = poles.get(i);
				if (item.weight > 0) {
					break;
				}
				zeroCount++;
			}

			if (zeroCount > MIN_LEVEL_LIST_LENGTH) {
				poles.remove(poles.size() - 1);
			}
		}

		// decay all weights
		for (int i = 0; i < poles.size(); i++) {
			PoleEntry item = poles.get(i);
			// Decays a weight of 5 to 3.96, and any weight of 1 or below to 0.
			float val = (float) ((item.weight - 1) * 0.99);
			if (val < 0) {
				val = 0;
			}
			item.weight = val;
			poles.set(i, item);
		}

		poleReduceTimeout = actTime + POLE_REDUCE_CYCLE_IN_SEC;

	}

	/**
	 * The relative pressure is converted to a height by MathLocator and then to a bin, which gains
	 * 1. Up to 7 neighbours on each side lose 2/17 each, floored at 0. The reduction runs before
	 * the LEVEL_WATCHER_OFF check.
	 */
	private void applyToPoles(float pressureRelInHPascal, long actTime) {

		handleReduce(actTime);

		if (LEVEL_WATCHER_OFF) {
			return;
		}

		float zRel = 0.0f;
		zRel = MathLocator.relPressureToHeight(pressureRelInHPascal);

		float meterDiv = zRel * METER_DIVISION;

		int iMeterDiv = (int) meterDiv;

		testAndExpandPolesIfNeeded(iMeterDiv);

		int deltaIndex = 0;
		float minVal = 2.0f / 17;

		int index = (iMeterDiv - poleStartIndex);
		if ((index < 0) || (index >= poles.size())) {
			return;
		}
		PoleEntry item = poles.get(index);
		item.weight += 1;
		poles.set(index, item);

		for (int i = 1; i < 8; i++) {
			deltaIndex = index - i;
			if (deltaIndex >= 0) {
				item = poles.get(deltaIndex);
				item.weight -= minVal;
				if (item.weight < 0) {
					item.weight = 0;
				}
				poles.set(deltaIndex, item);
			}
			deltaIndex = index + i;
			if (deltaIndex < poles.size()) {
				item = poles.get(deltaIndex);
				item.weight -= minVal;
				if (item.weight < 0) {
					item.weight = 0;
				}
				poles.set(deltaIndex, item);
			}
		}
	}

	/**
	 * Converts the newest history value from decimetres to metres, so 41 becomes 4.1.
	 */
	public synchronized float getActMeasuredRelHeightInMeter() {
		if (history.isEmpty()) {
			return -Float.MAX_VALUE;
		} else {
			return 0.1f * (history.get(history.lastKey()));
		}

	}

	/**
	 * Calibration mode halves toward each new reading, so later readings weigh more; a total of 51
	 * calls is needed before ready mode.
	 */
	public synchronized void setPressureValue(float pressureInHPascal) {
		switch (mode) {
		case MODE_INVALID: {
			pressureOffset = pressureInHPascal;
			mode = MODE_CALC_OFFSET;
			calibCycle = NUM_CALIB_CYCLES;
			break;
		}
		case MODE_CALC_OFFSET: {
			pressureOffset = (pressureOffset + pressureInHPascal) / 2;
			calibCycle--;
			if (calibCycle <= 0) {
				mode = MODE_READY;
			}
			break;
		}
		default: {

			float pressureRel = pressureInHPascal - pressureOffset;
			Date d = new Date();
			long newSecTimestamp = d.getTime() / 1000;

			// Samples from the same second accumulate. The first sample of a new second closes the
			// previous window in the branch below.
			if (newSecTimestamp == oldSecTimestamp) {
				sumPressureInSecWindow += pressureRel;
				countInSecWindow++;
			} else {

				float averagePressure = 0;
				Integer heightInDM = 0;
				if (countInSecWindow > 0) {
					averagePressure = sumPressureInSecWindow
							/ countInSecWindow;

					// update floor selection finder
					applyToPoles(averagePressure, newSecTimestamp);

					// For example, an average of -0.5 gives (int)(-41.15), which is -41, and after
					// negation the height is 41.
					heightInDM = (int) (8.2297f * averagePressure * 10);
					heightInDM = -heightInDM;

				}

				// The closed window is stored under its own second only if it had samples and
				// began less than 10 seconds earlier. After a longer gap its value is dropped,
				// though the poles were still updated above.
				if ((countInSecWindow > 0)
						&& (newSecTimestamp - oldSecTimestamp < MAX_ADD_TIME_IN_SEC)) {

					// joins heights of up-close consecutive measurements
					if (history.containsKey(oldSecTimestamp)) {
						sumHistoryValues -= history.get(oldSecTimestamp);
					}
					history.put(oldSecTimestamp, heightInDM);
					sumHistoryValues += heightInDM;

				}

				// The current reading opens the new window.
				countInSecWindow = 1;
				sumPressureInSecWindow = pressureRel;
				oldSecTimestamp = newSecTimestamp;
			}

			cutHistory(newSecTimestamp);
			break;
		}
		}
	}

	/**
	 * Returns Integer.MAX_VALUE as a float until ready mode is reached with at least 5 history
	 * entries. After that it returns the newest height minus the mean. For example, with heights
	 * 10,10,10,10,20 the mean is 12 and the result is 8.
	 */
	public synchronized float getSlope() {
		float deltaTotal = Integer.MAX_VALUE;

		float avg;
		float lastVal;
		int num;

		if ((mode == MODE_READY) && (history.size() >= 5)) {
			num = history.size();
			avg = (float) sumHistoryValues / num;
			lastVal = history.get(history.lastKey());
			deltaTotal = lastVal - avg;
		}

		return deltaTotal;
	}

	public synchronized float getPressureOffset() {
		return pressureOffset;
	}

	/**
	 * Blends relHeight into the bin of the current measured height. The quality is capped at 1,
	 * and values below 0.1 leave the bin unchanged. For example, old 3, new 5 and quality 0.5 give
	 * 4, which is then averaged with the old value to 3.5. With an empty history the index falls
	 * out of range and nothing happens.
	 */
	public synchronized void assignHeight(float relHeight, float levelQuality) {
		float meterDiv = getActMeasuredRelHeightInMeter() * METER_DIVISION;

		int iMeterDiv = (int) meterDiv;

		int index = iMeterDiv - poleStartIndex;
		if ((index < 0) || (index >= poles.size())) {
			return;
		}
		PoleEntry item = poles.get(index);

		if (levelQuality >= 1.0f) {
			levelQuality = 1.0f;
		}
		if (levelQuality >= 0.1f) {
			if (item.relHeight > INVALID_LEVEL) {
				float oldHeight = item.relHeight;
				float newHeight = (1.0f - levelQuality) * oldHeight
						+ levelQuality * relHeight;
				item.relHeight = 0.5f * oldHeight + 0.5f * newHeight;
			} else {
				item.relHeight = relHeight;
			}
		}
		poles.set(index, item);
	}

	/**
	 * Writes one line per bin: its lower bound in metres, its weight and its assigned height. With
	 * start -2, the first line begins with -0.5m.
	 */
	public synchronized String[] dumpPoles() {
		if (!LEVEL_WATCHER_OFF) {
			int num = poles.size();
			String[] result = new String[num];
			for (int i = 0; i < num; i++) {
				float height = (poleStartIndex + i);
				height /= METER_DIVISION;
				result[i] = Float.toString(height) + "m       "
						+ Float.toString(poles.get(i).weight) + "        "
						+ "zRel : " + Float.toString(poles.get(i).relHeight);
			}
			return result;
		} else {
			return emptyResult;
		}
	}
}
