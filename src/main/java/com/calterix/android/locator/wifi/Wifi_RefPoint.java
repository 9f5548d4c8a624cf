/*
 * One reference point for Wi-Fi matching. Its x, y, z and display level are fixed at construction.
 * The reference scan, route kind, ID, linked calibration route, building ID and z quality can all
 * be set afterwards.
 */
package com.calterix.android.locator.wifi;

import com.calterix.android.locator.base.RouteKind;

import java.util.UUID;

public class Wifi_RefPoint 
{	
	//not constant
		private UUID uid;
 
		private Wifi_Scan refScan;
	
		private RouteKind refPointKind;
	
		public void setLinkedCalibRoute(UUID value)
		{
			this.linkedCalibRoute=value;
		}
	
		public UUID getLinkedCalibRoute()
		{
			return this.linkedCalibRoute;
		}
	
		private UUID linkedCalibRoute;
	
		/**
		 * -1 by default, the value a reference route uses for an undefined z quality; the field is
		 * public, so it can also be written without setZQuality.
		 */
		public float zQuality=-1;
		//-----------
	
		//constant
		public final float x;
		
		public final float y;
	
		public final float z;
	
		/** level index for display */
		public final int displayLevel;
	
		/**
		 * BuildingID or null if RefPoint has not building
		 */
		private UUID buildingID=null;
		
		public UUID getBuildingID()
		{
			return buildingID;
		}

		public Wifi_RefPoint(
				float x,
				float y,
				float z,
				int displayLevel, 
				UUID buildingID 
				)
		{
			this.x=x;
			this.y=y;
			this.z=z;
			this.displayLevel=displayLevel;
			this.buildingID=buildingID;
		}
	
		public UUID getUid() 
		{
			return uid;
		}
	
		public void setUid(UUID uid) 
		{
			this.uid = uid;
		}
	
		public Wifi_Scan getRefScan()
		{
			return refScan;
		}
	
		public void setRefScan(Wifi_Scan refScan) 
		{
			this.refScan = refScan;
		}
	
		public RouteKind getRefPointKind() 
		{
			return refPointKind;
		}
	
		public void setRefPointKind(RouteKind refPointKind) 
		{
			this.refPointKind = refPointKind;
		}

		
		public void setZQuality(float zQuality)
		{
			this.zQuality=zQuality;
		}
		
		public float getZQuality()
		{
			return this.zQuality;
		}

		public void setBuildingID(UUID buildingID) 
		{
			this.buildingID = buildingID;
		}
	}
