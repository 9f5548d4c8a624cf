package com.calterix.android.locator.wifi;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.MathLocator;

import java.io.IOException;
import java.util.UUID;

/**
 * All reference routes of one location, read from the map file, plus a helper indexing routes by
 * MAC address.
 */
public class Wifi_ReferenceRouteMap implements ISerialize
{
	public final int OBJ_HASH_ID=MathLocator.GetHash("WifiReferenceRouteMap");
	public final short THIS_SERIALIZE_VERSION=2;
	private UUID uid=new UUID(0, 0);

	public final String mapDir;
	public final int locationID;

	private Wifi_ReferenceRoute[] routes;
	
	private Wifi_MacAdrRouteHelper macAdrRouteHelper;
	
	
	public Wifi_ReferenceRouteMap(String mapDir, int locationID)
	{
		this.mapDir=mapDir;
		this.locationID=locationID;
		this.routes=null;
		// The helper starts empty. createMacAdrRouteHelper must be called after deserialize to
		// fill it from the routes.
		this.macAdrRouteHelper=new Wifi_MacAdrRouteHelper();
	}

	public int getLocationID()
	{
		return this.locationID;
	}
	
	public Wifi_MacAdrRouteHelper getMacAdrRouteHelper()
	{
		return this.macAdrRouteHelper;
	}

	public void createMacAdrRouteHelper()
	{
		this.macAdrRouteHelper.create(this.routes);
	}
	
	
	public UUID getUid()
	{
		return this.uid;
	}
	
	/** route count or 0 if no route is exist */
	synchronized public int getRouteCount()
	{
		return (this.routes==null)?0:this.routes.length;
	}
	
	/** route name by index or empty string ("") */
	synchronized public String getRouteName(int index)
	{
		if ((this.routes==null) || (index<0) ) return "";
		if (index<this.routes.length) return this.routes[index].getRouteName();
		return "";
	}
	
	/**route by index or null if not available */
	synchronized public Wifi_ReferenceRoute getRoute(int index)
	{
		if ((this.routes==null) || (index<0) || (index>=this.routes.length)) return null;
		return this.routes[index];
	}


public short getSerializeVersion()
	{
		return THIS_SERIALIZE_VERSION;
	}


	synchronized public boolean serialize(Serializer ser)
	{
		return true;
	}


	synchronized public boolean deserialize(Deserializer des)
	{
		try
		{
			// Cleared first, so a failed or unknown read leaves a route count of 0.
			this.routes=null;
			// Zum Festellen der Objekt-ID

			if (des.readAndTestObjectHashID(this.OBJ_HASH_ID))
			{
				short version=des.readShort();
				
				// Versions 1 and 2 share this layout. Any other version returns false with no
				// routes.
				switch (version)
				{
					case 1:
					case	2:
					{
						this.uid=des.readUUID();
						
						int count=des.readCount();
						this.routes=new Wifi_ReferenceRoute[count];
						
						for (int i=0;i<count ; i++)
						{
							Wifi_ReferenceRoute route=new Wifi_ReferenceRoute(this.mapDir,this.locationID);
							// Routes are read back to back from one stream, so each must consume
							// exactly its own bytes; after a failed route the rest cannot be read.
							if (!route.deserialize(des))
							{
								this.routes=null;
								return false;
							}
							this.routes[i]=route;
						}
						return true;
					}
				}
			}

		}
		catch (IOException ex)
		{

		}
		return false;
	}
}
