/*
 * A reference point pairs one fixed x/y/z position and display level with the beacon scan measured
 * there. It also carries the id of the calibration route it came from, its route kind, its
 * building and its z quality; everything except the coordinates, level and building is set after
 * construction.
 */
package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.RouteKind;

import java.util.UUID;

/**
 * RefPoints für den Aufbau des Modells, welches aus genau
 * einer Position und dem zugehörigen Beacon-Scan besteht.
 *
 */
public class Beacon_RefPoint{

	public final float x;
	public final float y;
	public final float z;
	public final int displayLevel;
	
	//eindeutige Identifiation für den Punkt
	private UUID uid;
	private RouteKind refPointKind;

	//erkannter Mittelwert für die Z-Koordinate
	//bei -1 ist nicht definiert
	public float zQuality = -1;
	
	private Beacon_Scan refScan;
	private UUID linkedCalibRoute;
	private UUID buildingID = null;
	
	/**
	 * buildingID may be null; no argument is checked.
	 */
	public Beacon_RefPoint(float x, float y, float z, int displayLevel, UUID buildingID){
		this.x = x;
		this.y = y;
		this.z = z;
		this.displayLevel = displayLevel;
		this.buildingID = buildingID;
	}
	
	/**
	 * Null until setUid; Beacon_ReferenceRoute gives each point it builds a fresh random UUID.
	 */
	public UUID getUid() {
		return uid;
	}
	public void setUid(UUID ID) {
		this.uid = ID;
	}
	
	public Beacon_Scan getRefScan() {
		return refScan;
	}
	
	public void setLinkedCalibRoute(UUID linkedCalibRoute) {
		this.linkedCalibRoute = linkedCalibRoute;
	}
	public UUID getLinkedCalibRoute() {
		return linkedCalibRoute;
	}
	public void setRefScan(Beacon_Scan refScan) {
		this.refScan = refScan;
	}
	public RouteKind getRefPointKind() {
		return refPointKind;
	}
	public void setRefPointKind(RouteKind refPointKind) {
		this.refPointKind = refPointKind;
	}

	public void setZQuality(float value) {
		zQuality = value;
	}

	public float getZQuality() {
		return zQuality;
	}
	
	public void setBuildingID(UUID buildingID) {
		this.buildingID = buildingID;
	}
	
	public UUID getBuildingID() {
		return buildingID;
	}
}
