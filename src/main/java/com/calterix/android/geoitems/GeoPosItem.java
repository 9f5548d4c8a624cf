/*
 * Holds one GeoPoint, written as latitude, longitude and level before the GeoItem body;
 * deserialize reads the same order, and getXmlAttributes adds the position for XmlTools to read
 * back.
 */
package com.calterix.android.geoitems;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.Serializer;

import java.io.IOException;
import java.util.UUID;

/**
 * A geo item at one position. Binary form: SER_ID, version, latitude, longitude, level, then the
 * GeoItem body.
 */
public class GeoPosItem extends GeoItem {
	public static final int SER_ID = HashTools.GetHash("GeoPosItem");
	private static final short VERSION = 1;
	/**
	 * Defaults to 0,0 at level 0, so a new item can be serialized or written as XML before a
	 * position is set.
	 */
	private GeoPoint pos = new GeoPoint(0, 0, 0);

	public GeoPosItem() {
	}

	public GeoPosItem(UUID uid, GeoPoint pos) {
		setUid(uid);
		this.pos = pos;
	}

	public GeoPoint getPos() {
		return pos;
	}

	void setPos(GeoPoint pos) {
		this.pos = pos;
	}

	@Override
	public boolean serialize(Serializer ser) {
		boolean ok = ser.writeObjectHashID(SER_ID);
		ok &= ser.writeVersion(VERSION);
		ok &= ser.writeDouble(pos.getLatitude());
		ok &= ser.writeDouble(pos.getLongitude());
		ok &= ser.writeInt(pos.getLevel());
		return ok & super.serialize(ser);
	}

	@Override
	public boolean deserialize(Deserializer des) throws IOException {
		// A wrong hash ID or version returns false with those bytes already consumed from the
		// stream.
		if(!des.readAndTestObjectHashID(SER_ID)) return false;
		if(!des.readAndTestVersion(VERSION)) return false;
		// Locals fix the read order latitude, longitude, level to match serialize.
		double latitude = des.readDouble();
		double longitude = des.readDouble();
		pos = new GeoPoint(latitude, longitude, des.readInt());
		return super.deserialize(des);
	}

	@Override
	protected String getXmlAttributes() {
		return super.getXmlAttributes() + " lat=\"" + pos.getLatitude() + "\" lon=\"" + pos.getLongitude()
				+ "\" level=\"" + pos.getLevel() + "\"";
	}
}
