/*
 * Drives the level wheel's snap after a drag: getCurrentOffset interpolates linearly from the
 * start to the destination offset while running and returns the destination afterwards. Callers
 * call nextStep each frame; it invalidates the view and, on the first call after running ends,
 * fires eventAnimationDone once.
 */
package com.calterix.android.maps;

import android.view.View;

class LevelWheelSelectAnimation
		extends MapBaseAnimation
{
	private boolean finalStepDone = false;
	private MapEvent eventAnimationDone = new MapEvent();
	private final float startAngleInDegrees;
	private final float destAngleInDegress;
	/**
	 * Level index captured at drag start, fixed for the whole animation.
	 */
	private final int currentFloorIndex;

	public LevelWheelSelectAnimation(View view, int currentFloorIndex, float startAngleInDegrees,
			float destAngleInDegress)
	{
		super(view);
		this.currentFloorIndex = currentFloorIndex;
		this.startAngleInDegrees = startAngleInDegrees;
		this.destAngleInDegress = destAngleInDegress;
	}

	public float getCurrentOffset()
	{
		if (this.isRunning())
		{
			// With start 27, destination 20 and half the time passed, this gives 27 + 0.5 * (20 -
			// 27) = 23.5.
			return this.startAngleInDegrees + super.getTimePassed() * (this.destAngleInDegress - this.startAngleInDegrees);
		} else
		{
			return this.destAngleInDegress;
		}
	}

	public int getCurrentLevelIndex()
	{
		return this.currentFloorIndex;
	}

	public void nextStep()
	{
		if (this.isRunning())
		{
			getView().invalidate();
		} else if (!this.finalStepDone)
		{
			getView().invalidate();
			this.finalStepDone = true;
			this.eventAnimationDone.fireEvent(this, null);
		}
	}

	public MapEvent getEventAnimationDone()
	{
		return eventAnimationDone;
	}

	public void setEventAnimationDone(MapEvent eventAnimationDone)
	{
		this.eventAnimationDone = eventAnimationDone;
	}

}
