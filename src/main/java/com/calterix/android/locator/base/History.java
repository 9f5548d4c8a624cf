/*
 * Keeps a rolling series of timestamped double values and averages the recent part. timeList and
 * values are parallel lists of equal length, index-aligned and oldest first. put appends to both
 * and then trims from the front, first by count and then by age.
 */
package com.calterix.android.locator.base;

import java.util.ArrayList;
import java.util.Date;

// smart class for history of values
public class History {

    // internal - memory
    ArrayList<Long> timeList;
    ArrayList<Double> values;

    private final int maxHistoryCount;
    private final long maxStoreTime;

    public History(int maxHistoryCount, int maxStoreTimeInSec) {
        this.maxHistoryCount = maxHistoryCount;
        // Seconds are converted to milliseconds as a long, to match Date.getTime.
        maxStoreTime = maxStoreTimeInSec * 1000L;

        timeList = new ArrayList<>();
        values = new ArrayList<>();
    }

    public synchronized void reset() {
        timeList.clear();
        values.clear();
    }

    private void trimHistory() {
        // Check History Count
        while (timeList.size() > maxHistoryCount) {
            timeList.remove(0);
            values.remove(0);
        }

        // Check History Time
        long cutTime = new Date().getTime() - maxStoreTime;
        while (timeList.size() > 0) {
            if (timeList.get(0) < cutTime) {
                timeList.remove(0);
                values.remove(0);
            } else {
                break;
            }
        }
    }

    public synchronized void put(double value) {
        long actTime = new Date().getTime();

        timeList.add(actTime);
        values.add(value);
        trimHistory();
    }

    public synchronized double calcAverage(int timeInSec) {
        long cutTime = new Date().getTime() - (timeInSec * 1000L);

        double sum = 0;
        int count = 0;

        for (int i = 0; i < values.size(); i++) {
            // Trimming runs only in put, so this cut time alone decides which stored entries
            // count.
            if (timeList.get(i) >= cutTime) {
                sum = sum + values.get(i);
                count++;
            }
        }

        // Returns 0 when no entry falls in the window; for example, values 2 and 4 both inside
        // timeInSec give 3.
        if (count < 1)
            return 0;
        else
            return sum / count;
    }

}
