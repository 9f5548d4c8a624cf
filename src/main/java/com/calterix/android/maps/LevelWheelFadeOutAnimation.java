package com.calterix.android.maps;

/**
 * Runs while the level wheel fades out, then fires its done event once.
 */
class LevelWheelFadeOutAnimation extends MapBaseAnimation
{
	private boolean finalStepDone = false;
	private final MapEvent eventAnimationDone = new MapEvent();

	public LevelWheelFadeOutAnimation(MapView mapView)
	{
		super(mapView);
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
}
