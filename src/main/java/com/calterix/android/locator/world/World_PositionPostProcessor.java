/*
 * Chains position post-processing functions and feeds each one's output into the next, in the
 * order they were added. The signal-kind decision runs first. The pressure-level function is added
 * only if pressure data is available when the processor is constructed.
 */
package com.calterix.android.locator.world;

import com.calterix.android.locator.pressure.Pressure_ActScanResultProvider;

import java.util.ArrayList;

class World_PositionPostProcessor {

	private ArrayList<World_PositionPostProcessorFunction> functions = new ArrayList<World_PositionPostProcessorFunction>();
	
	public World_PositionPostProcessor() {
		functions.add(new World_SignalKindDecisionPostProcessor());
		if(Pressure_ActScanResultProvider.getInstance().isPressureAvailable()) {
			functions.add(new World_FunctionReplaceLevelByPressure());
		}
	}
	
	/**
	 * A null returned by one function is passed to the next function as its input.
	 */
	public World_Position apply(World_Position pos) {
		for(World_PositionPostProcessorFunction func : functions) {
			pos = func.apply(pos);
		}
		return pos;
	}
	
}
