package com.calterix.android.locator.world;

/**
 * One step of World_PositionPostProcessor; returns the position to pass on.
 */
abstract class World_PositionPostProcessorFunction
{
	public abstract World_Position apply(World_Position pos);
}
