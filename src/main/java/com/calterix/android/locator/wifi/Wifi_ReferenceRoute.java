/*
 * Reads one calibration route from a map stream and turns it into reference points. deserialize
 * fills the route's properties, path points and measure reference, and it must succeed before
 * createRefPoints yields anything. createRefPoints then spreads the measured scans along the path,
 * one point per scan. Each point carries the route's height, level, building, kind and z quality.
 */
package com.calterix.android.locator.wifi;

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

class Wifi_ReferenceRoute implements ISerialize
{
	/**
	 * Hash that deserialize expects at the start of each route record; the key constants below are
	 * matched the same way against keys read from the stream.
	 */
	private final static int OBJ_HASH_ID=MathLocator.GetHash("WifiReferenceRoute");
	public final short THIS_SERIALIZE_VERSION = 1;
	
	private static final int LEVEL_HASH = MathLocator.GetHash("LEVEL");
	private static final int ROUTE_KIND_HASH = MathLocator.GetHash("KIND");
	private static final int NAME_HASH = MathLocator.GetHash("NAME");
	private static final int HEIGHT_HASH = MathLocator.GetHash("HEIGHT");
	private static final int Z_QUALITY_HASH = MathLocator.GetHash("ZQUALITY");
	private static final int BUILDING_UID = MathLocator.GetHash("BUILDINGUID");
	
	private static final int FLOOR_UID = MathLocator.GetHash("FLOORUID");
	
	public UUID uid;
	private Pos2D[] path;
	private RouteKind routeKind;
	private float z, displayLevel;
	private UUID buildingID;
	private String routeName;
	
	private UUID floorID;
	
	/**
	 * A negative value means undefined; it stays -1 unless a ZQUALITY property is read.
	 */
	private float zQuality=-1;
	public synchronized boolean isZQualityDefined()
	{
		return (this.zQuality >= 0);
	}
	public synchronized float getZQuality()
	{
		return this.zQuality;
	}
	
	public Pos2D[] getPath()
	{
		return path;
	}
	public RouteKind getRouteKind() 
	{
		return this.routeKind;
	}
	public float getZ() 
	{
		return this.z;
	}
	public float getDisplayLevel()
	{
		return this.displayLevel;
	}
	public String getRouteName()
	{
		return this.routeName;
	}
	
	private final String mapDir;
	private final int locationID;
	private Wifi_MeasureRef measureRef;
	
	public Wifi_ReferenceRoute(String mapDir, int locationID)
	{
		this.mapDir=mapDir;
		this.locationID=locationID;
		
		this.measureRef=null;
	}
	
	
	/******************************************************************************
	 * Serializing
	 *    object hash ID, version, UID
	 *    4   Number of property/value pairs
	 *    4   Property key hash
	 *    w   Unicode string value
	 *    path points, measure reference
	 */
	
	public short getSerializeVersion()
	{
		return THIS_SERIALIZE_VERSION;
	}
	
	synchronized public boolean serialize(Serializer ser)
	{
		return false;
	}
	
	synchronized public boolean deserialize(Deserializer des)
	{
		try
		{
			// Reset first, so a route without LEVEL or HEIGHT properties gets 0 for both.
			this.displayLevel = 0;
			this.z = 0;
			if (des.readAndTestObjectHashID(Wifi_ReferenceRoute.OBJ_HASH_ID))
			{
				// The version is read to advance the stream but is not used to choose a format.
				des.readVersion();
				this.uid=des.readUUID();
				
				int propertyCountPoints=des.readCount();
				for (int i=0;i<propertyCountPoints ; i++)
				{
					// A key that matches no constant still has its value read, so each pair
					// consumes its bytes and the next record stays aligned.
					int key = des.readInt();
					String value = des.readUnicodeString();

					if (key == LEVEL_HASH)
						this.displayLevel = Float.parseFloat(value);

					if (key == ROUTE_KIND_HASH)
					{
						int code = Integer.parseInt(value);
						this.routeKind = RouteKind.fromCode(code);
					}
					if (key == NAME_HASH)
						this.routeName = value;

					if (key == HEIGHT_HASH)
					this.z = Float.parseFloat(value);

					if (key == NAME_HASH)
						this.routeName = value;

					if (key == Z_QUALITY_HASH)

						this.zQuality = Float.parseFloat(value);
					
					if (key == BUILDING_UID)
						this.buildingID = UUID.fromString(value);

					if (key == FLOOR_UID)
						this.floorID = UUID. fromString(value);
				}
				
				
				int countPoints=des.readCount();
				this.path=new Pos2D[countPoints];
				for (int i=0;i<countPoints ; i++)
				{
					this.path[i]=des.readPoint();
				}
				
				// The measure reference comes last in the record, right after the path points.
				Wifi_MeasureRef measure=new Wifi_MeasureRef(this.mapDir,this.locationID);
				measure.deserialize(des);
				this.measureRef=measure;
				
				return true;	
				
			}
		}
		catch (IOException ex)
		{
			
		}
		// Reached on a hash ID mismatch or an IOException; on a newly constructed route measureRef
		// then stays null, so createRefPoints returns null.
		return false;
	}
	

	/**
	 * Returns null before a successful deserialize, and an empty list when fewer than two scans
	 * were measured or the path has no points.
	 */
	public synchronized ArrayList<Wifi_RefPoint> createRefPoints()
	{
		ArrayList<Wifi_RefPoint> reslultRefPoints=new ArrayList<Wifi_RefPoint>();
		
		if (this.measureRef==null) 
		{
			return null;
		}

		
		
		
		Wifi_Scan[] scans=this.measureRef.getScans();
		if (scans==null || scans.length<2)
		{
			return reslultRefPoints;
		}
		int countScans=scans.length;
		
		
		
		  int countPointsRoute = path.length;
		  float lenghtRoute=GeoMath.getLength(this.path);
		  
		  if (countPointsRoute == 0) {}
		  
		  else if (countPointsRoute==1)
		  {
			  // A single-point route places every scan at that same point.
			  for (Wifi_Scan scan:scans)
			  {
				  Wifi_RefPoint refPoint=this.createRefPoint(this.path[0], scan);
				  reslultRefPoints.add(refPoint);
			  }
		  }
		  else //more as 1 ref point in route
		  {
			  // The route length is split into as many parts as there are scans, so a 30-long path
			  // with 3 scans gives a step of 10; if GeoMath.detail returns fewer points than
			  // scans, the remaining scans get no reference point.
			  float lengthRoutePart=lenghtRoute/countScans;
			  
			  ArrayList<Pos2D> interpolatedPoints = GeoMath.detail(this.path,lengthRoutePart);
			  
			  int numRefPoints=interpolatedPoints.size();
			  //use the first 'countScans' elements in the list of interpolation points
			  for (int i=0;i<numRefPoints && i<countScans;i++)
			  {
				  
				  Wifi_RefPoint refPoint=this.createRefPoint(interpolatedPoints.get(i), scans[i]);
				  reslultRefPoints.add(refPoint);
			  }
		  }
		  
		
		
		
		return reslultRefPoints;
	}

	
	  /**
	   * Each point gets a fresh random ID and links back to this route's uid; the float display
	   * level is truncated, so 2.7 becomes 2.
	   */
	  private Wifi_RefPoint createRefPoint(Pos2D point, Wifi_Scan scan) 
	  { 
		  Wifi_RefPoint result = new Wifi_RefPoint(point.getX(),point.getY(),this.z,(int)this.displayLevel,this.buildingID);
		  result.setUid(UUID.randomUUID()); 
		  result.setLinkedCalibRoute(this.uid); 
		  result.setRefScan(scan); 
		  result.setRefPointKind(this.routeKind); 
		  result.setZQuality(this.zQuality); 
		  return result; 
	}
	 
	
	public synchronized Wifi_MeasureRef getMeasure() {
		return measureRef;
	}
}
