/*
 * Holds a location's reference routes, read from a Deserializer, with index-based access to them
 * and a MAC-address route helper. deserialize replaces the route array as a whole, and
 * createMacAdrRouteHelper must then be called to rebuild the helper from the new routes.
 */
package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.MathLocator;

import java.io.IOException;
import java.util.UUID;

public class Beacon_ReferenceRouteMap implements ISerialize{

/**
 * Hash of a fixed name, written ahead of the data and checked on read so that a stream holding
 * another object type is rejected.
 */
public final int OBJ_HASH_ID = MathLocator.GetHash("BeaconReferenceRouteMap");  
	
	public final short THIS_SERIALIZE_VERSION = 2;
	
	/**
	 * Das Basisverzeichnis, in das Referenzkarten abgelegt werden.
	 */
	public final String mapDir;
	
	private UUID uid = new UUID(0, 0);
	
	public final int locationID;
	
	private Beacon_ReferenceRoute[] routes;

	private Beacon_MacAdrRouteHelper macAdrRouteHelper;
	
	public Beacon_ReferenceRouteMap(String mapDir, int locationID) {
		super();
		this.mapDir = mapDir;
		this.locationID = locationID;
		this.routes = null;
		this.macAdrRouteHelper = new Beacon_MacAdrRouteHelper();
	}
	
	public int getLocationID() {
		return locationID;
	}

	public Beacon_MacAdrRouteHelper getMacAdrRouteHelper() {
		return macAdrRouteHelper;
	}


	/**
	 * Builds the helper from the current routes, so call it after deserialize; routes is null
	 * before any successful read.
	 */
	public void createMacAdrRouteHelper(){
		macAdrRouteHelper.create(routes);
	}
	
	public UUID getUid() {
		return uid;
	}

	public synchronized int getRouteCount(){
		return (routes == null)? 0:routes.length;
	}
	
	/**
	 * Before loading or out of range, returns an empty string instead of throwing.
	 */
	public synchronized String getRouteName(int index){
		if (routes != null && index >= 0)
			if (index < routes.length)
				return routes[index].getRouteName();
		return "";
		
	}

	public synchronized Beacon_ReferenceRoute getRoute(int index){
		if (routes != null && index >= 0 && index < routes.length)
				return routes[index];
			
		return null;
	}
	
	
	@Override
	public short getSerializeVersion() {
		return THIS_SERIALIZE_VERSION;
	}

	@Override
	public synchronized boolean serialize(Serializer ser) {
		return true;
	}

	@Override
	public synchronized boolean deserialize(Deserializer des) {
		boolean bOk = false;
		try {
			
			// Cleared first, so a wrong hash ID or an unknown version leaves the map with no
			// routes and returns false.
			routes = null;
	
			if (des.readAndTestObjectHashID(OBJ_HASH_ID)) {
				switch (des.readShort()) {
				// Versions 1 and 2 share one layout: UUID, route count, then each route in order,
				// each built with this map's directory and location ID.
				case 1:
				case 2:{
					uid = des.readUUID();
					int n = des.readCount();
					routes = new Beacon_ReferenceRoute[n];
					for (int i = 0; i < n; i++) {
						Beacon_ReferenceRoute r = new Beacon_ReferenceRoute(mapDir, locationID);
						// A route that fails to read fails the whole map.
						if (!r.deserialize(des)) {
							routes = null;
							return false;
						}
						routes[i] = r;
					}
					bOk = true;
					break;
				}
				default: 
					break;
				}
			}
			else return false; //wrong file type
		} catch (IOException e) {
		}
		
		return bOk;
	}
}
