/*
 * Post-processing step that returns the given position unchanged and does no replacement.
 */
package com.calterix.android.locator.world;

class World_FunctionReplaceLevelByPressure extends World_PositionPostProcessorFunction {

	@Override
	public World_Position apply(World_Position pos) {
		return pos;
	}

}
