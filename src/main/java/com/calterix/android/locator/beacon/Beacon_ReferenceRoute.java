/*
 * Reads one calibration route from a stream: a path of 2D points, optional properties such as
 * display level, height, kind, name and z quality, and the beacon measurement recorded along it.
 * createRefPoints then spreads the measurement's scans along the path, turning each scan into a
 * Beacon_RefPoint that carries this route's height, level, kind, building and id. deserialize must
 * succeed before createRefPoints yields points; serialize writes nothing and returns false.
 */
package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.RouteKind;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.GeoMath;
import com.calterix.android.locator.math.MathLocator;
import com.calterix.android.locator.math.Pos2D;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Referenzroute mit Pfad und zugehöriger Messung, aus der
 * die RefPoints erzeugt werden.
 *
 */
class Beacon_ReferenceRoute implements ISerialize{

	/**
	 * Hashes of the property keys that deserialize compares with the key read for each property
	 * entry.
	 */
	private static final int OBJ_HASH_ID = MathLocator.GetHash("BeaconReferenceRoute");
	private final static int LEVEL_HASH = MathLocator.GetHash("LEVEL");
	private final static int ROUTE_KIND_HASH = MathLocator.GetHash("KIND");
	private final static int NAME_HASH = MathLocator.GetHash("NAME");
	private final static int HEIGHT_HASH = MathLocator.GetHash("HEIGHT");
	private final static int Z_QUALITY_HASH = MathLocator.GetHash("ZQUALITY");
	private final static int BUILDING_UID = MathLocator.GetHash("BUILDINGUID");
	private final static int FLOOR_UID = MathLocator.GetHash("FLOORUID");
	
	public UUID uid;
	private RouteKind routeKind;
	private String routeName;
	private float z;
	private float displayLevel;
	private Pos2D[] path;
	private final String mapDir;
	private final int locationID;
	private Beacon_MeasureRef measureRef;
	public final short THIS_SERIALIZE_VERSION = 1;
	private float zQuality = -1;
	private UUID buildingID, floorID;
	
	public Beacon_ReferenceRoute(String mapDir, int locationID){
		this.mapDir = mapDir;
		this.locationID = locationID;
		measureRef = null;
	}

	public Pos2D[] getPath() {
		return path;
	}
	
	public RouteKind getRouteKind(){
		return routeKind;
	}
	
	public float getZ(){
		return z;
	}
	
	public float getDisplayLevel(){
		return displayLevel;
	}

	public String getRouteName(){
		return routeName;
	}

	@Override
	public short getSerializeVersion() {
		return THIS_SERIALIZE_VERSION;
	}

	@Override
	synchronized public boolean serialize(Serializer ser) {
		return false;
	}

	synchronized public boolean isZQualityDefined(){
		return zQuality >= 0;
	}

	synchronized public float getZQuality(){
		return zQuality;
	}
	
	
	@Override
	synchronized public boolean deserialize(Deserializer des) {
		try { //Lesefehler
			//aus stream lesen
			displayLevel = 0;
			z = 0;

			if (!des.readAndTestObjectHashID(OBJ_HASH_ID)) {
				return false;
			}

			//Serialisier Version lesen
			des.readVersion();
			
			uid = des.readUUID();

			int workInt;

			//Anzahl an Eigenschaften lesen
			int cntMoreProps = des.readCount();
			// Each property is a key hash followed by a string value; keys not matched below are
			// read and skipped, so the stream stays aligned.
			for (int i = 0; i < cntMoreProps; i++) {
				workInt = des.readInt();
				String value = des.readUnicodeString();
				if (workInt == LEVEL_HASH) {
					displayLevel = Float.parseFloat(value);
				}
				if (workInt == ROUTE_KIND_HASH) {
					int valueInt = Integer.parseInt(value);
					routeKind = RouteKind.fromCode(valueInt); 
				}
				if (workInt == NAME_HASH) {
					routeName = value;
				}
				
				if (workInt == HEIGHT_HASH) {
					z = Float.parseFloat(value);
				}

				if (workInt == NAME_HASH) {
					routeName = value;
				}
				
				if (workInt == Z_QUALITY_HASH) {
					zQuality = Float.parseFloat(value);
				}
				
				if (workInt == BUILDING_UID){
					buildingID = UUID.fromString(value);
				}

				if (workInt == FLOOR_UID){
					floorID = UUID.fromString(value);
				}				
			}
			
			//Anzahl an Punkte lesen
			int cntPoints = des.readCount();
			
			// A count of 0 gives an empty path, for which createRefPoints makes no points.
			path = new Pos2D[cntPoints];
			
			//Punkte einzeln lesen und in path schreiben
			for (int i = 0; i < cntPoints; i++) {
				path[i] = des.readPoint();
			}
		
			//Messung lesen
			Beacon_MeasureRef workMeasure = new Beacon_MeasureRef(mapDir, locationID);
			workMeasure.deserialize(des);
			// measureRef is only replaced once the measurement has been read without an
			// IOException.
			measureRef = workMeasure;
		} catch (IOException err) {
			return false;
		}
		return true;
	}
	
	synchronized public ArrayList<Beacon_RefPoint> createRefPoints(){
		ArrayList<Beacon_RefPoint> resultRefPoints = new ArrayList<Beacon_RefPoint>();
		// Without a measurement the result is null, whereas fewer than two scans give an empty
		// list.
		if(measureRef == null){
			resultRefPoints = null;
		} else {
			Beacon_Scan[] myMeasureItems = measureRef.getScans();
			if(myMeasureItems == null || myMeasureItems.length < 2)
				return resultRefPoints;
			int countScans = myMeasureItems.length;

			Pos2D[] routePoints = path;
			int countPointsRoute = routePoints.length;
		
			float lenghtRoute = GeoMath.getLength(routePoints);
		
			if (countPointsRoute == 0) {
				//keine Punkte auf der Route, keine RefPoints
			} else if (countPointsRoute == 1) {
				//Route mit nur einem Punkt, alle Scans auf diesem Punkt
				for (Beacon_Scan scan : myMeasureItems) {
					Beacon_RefPoint refPoint = createRefPoint(routePoints[0], scan);
					
					resultRefPoints.add(refPoint);
				}
			} else {
				//Normale Wegstruktur 
				float lengthRoutePart = lenghtRoute / countScans;
				ArrayList<Pos2D> interpolatedPoints = GeoMath.detail (routePoints, lengthRoutePart);
				
				int numRefPoints = interpolatedPoints.size();
				for (int i = 0; i < numRefPoints && i < countScans; i++) {
					Beacon_RefPoint refPoint = createRefPoint(interpolatedPoints.get(i), myMeasureItems[i]);  
					resultRefPoints.add(refPoint);
				}
			}
		}
		return resultRefPoints;
	}

	private Beacon_RefPoint createRefPoint(Pos2D position, Beacon_Scan scan){
		// The float display level is cut to an int, so 2.7 becomes 2, and each point gets a new
		// random UUID, so calling createRefPoints twice gives different ids.
		Beacon_RefPoint result = new Beacon_RefPoint(position.getX(), position.getY(), z, (int)displayLevel, buildingID);
		result.setUid( UUID.randomUUID());
		result.setLinkedCalibRoute(this.uid);
		result.setRefScan(scan);
		result.setRefPointKind(routeKind);
		result.setZQuality(zQuality);
		return result;
	}

	synchronized public Beacon_MeasureRef getMeasure (){
		return measureRef;
	}

}
