/*
 * Remembers the latest position from each source and returns whichever one it prefers. The result
 * may therefore be an earlier position from another source rather than the one passed in.
 */
package com.calterix.android.locator.world;

import java.util.Date;

class World_SignalKindDecisionPostProcessor extends
		World_PositionPostProcessorFunction {

	/**
	 * Holds the last position seen per source. These persist across calls because run reuses one
	 * processor.
	 */
	private World_Position posGPS, posWIFI, posBEACON;
	
	@Override
	public World_Position apply(World_Position pos) {
		
		if(pos.posSource == 1) {
			posGPS = pos;
		} else if(pos.posSource == 2) {
			posWIFI = pos;
		} else if(pos.posSource == 3) {
			posBEACON = pos;
		}
		
		long currentTime = new Date().getTime();
		
		// Long.MAX_VALUE marks a source never seen, so that source fails the 15 s checks and loses
		// the age comparison.
		long diffGPS = Long.MAX_VALUE, diffWIFI = Long.MAX_VALUE, diffBEACON = Long.MAX_VALUE;
		
		if(posGPS != null) {
			diffGPS = currentTime - posGPS.timestamp.getTime();
		}
		if(posWIFI != null) {
			diffWIFI = currentTime - posWIFI.timestamp.getTime();
		}
		if(posBEACON != null) {
			diffBEACON = currentTime - posBEACON.timestamp.getTime();
		}
		
		// prefer recent beacon, then recent wifi, otherwise the newer of wifi and gps
		if(diffBEACON < 15000) {
			pos = posBEACON;
		} else if(diffWIFI < 15000) {
			pos = posWIFI;
		} else if(diffWIFI < diffGPS) {
			pos = posWIFI;
		} else {
			pos = posGPS;
		}

		return pos;
	}

}
