/*
 * Shared singleton holding the latest published world position and the GPS affinity. All accessors
 * are synchronized, so the calculation thread and readers see consistent values. Each setPosition
 * increments tactID, which lets readers spot a new position by comparing IDs.
 */
package com.calterix.android.locator.world;

public class World_PositionProvider {

	private static World_PositionProvider instance = null;
	
	/**
	 * Starts at -1, which findSignalType treats like any value below 0.5, so wifi is preferred.
	 */
	private double gpsAffinity = -1;
	
	private int tactID = 0;
	
	private World_Position actPosition = null;
	
	public static World_PositionProvider getInstance() {
		if(instance == null)
			instance = new World_PositionProvider();
		return instance;
	}
	
	private World_PositionProvider() {
		reset();
	}

	public synchronized void setGpsAffinity(double value) {
		gpsAffinity = value;
	}
	
	synchronized double getGpsAffinity() {
		return gpsAffinity;
	}

	private synchronized void reset() {
		tactID = 0;
		actPosition = null;
	}
	
	public synchronized void setPosition(World_Position position) {
		this.actPosition = position;
		tactID++;
	}

	public synchronized int getTactID() {
		return tactID;
	}

	public synchronized World_Position getPosition() {
		return actPosition;
	}
	
}
