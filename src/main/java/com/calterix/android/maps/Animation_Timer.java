/*
 * Tracks a timed animation for a view. start records the start time and duration. getTimePassed
 * reports progress as a fraction capped at 1, and redrawIfNeeded invalidates the view until that
 * fraction reaches 1.
 */
package com.calterix.android.maps;

import android.view.View;

class Animation_Timer {
	
	private long startTimestamp = 0;
	private long durationInMillis = 0;
	private final View view;
	
	public Animation_Timer(View v) {
		this.view = v;
	}
	
	public View getView() {
		return view;
	}
	
	public void start(long durationInMillis) {
		startTimestamp = System.currentTimeMillis();
		this.durationInMillis = durationInMillis;
	}
	
	public float getTimePassed() {
		long diff = System.currentTimeMillis() - startTimestamp;
		// Example: 150 ms into a 300 ms run gives 0.5, and 450 ms in gives 1.5, which is capped to
		// 1.
		float result = (float)diff / (float)durationInMillis;
		if(result > 1) {
			result = 1;
		}
		return result;
	}
	
	public boolean isRunning() {
		// Before start is called the timestamp is 0, so this returns false.
		return (startTimestamp != 0) && !(getTimePassed() >= 1);
	}
	
	public void redrawIfNeeded() {
		 if(getTimePassed() < 1) {
			 view.invalidate();
		 }
	}
}
