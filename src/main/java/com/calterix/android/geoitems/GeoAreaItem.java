/*
 * Holds a polygon of points on one level and writes it as its own header, level and points,
 * followed by the GeoItem body, so deserialize must read the fields in exactly the order serialize
 * writes them.
 */
package com.calterix.android.geoitems;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.Serializer;

import java.io.IOException;
import java.util.UUID;

/**
 * A geo item covering an area: a polygon on one level. Binary form: SER_ID, version, level, point
 * count, the points (latitude, longitude), then the GeoItem body.
 */
public class GeoAreaItem extends GeoItem {
	public static final int SER_ID = HashTools.GetHash("GeoAreaItem");
	private static final short VERSION = 1;
	private int level;
	/**
	 * Starts empty, so a new item serializes with a point count of 0.
	 */
	private GeoPoint[] points = new GeoPoint[] {};

	public GeoAreaItem() {
	}

	public GeoAreaItem(UUID uid, int level, GeoPoint[] points) {
		setUid(uid);
		this.level = level;
		this.points = points;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * The polygon's corners in order.
	 */
	public GeoPoint[] getPoints() {
		return points;
	}

	@Override
	public boolean serialize(Serializer ser) {
		boolean ok = ser.writeObjectHashID(SER_ID);
		ok &= ser.writeVersion(VERSION);
		ok &= ser.writeInt(level);
		ok &= ser.writeCount(points.length);
		for(GeoPoint point : points){
			ok &= ser.writeDouble(point.getLatitude());
			ok &= ser.writeDouble(point.getLongitude());
		}
		// The non-short-circuit & and &= make every write run even after one fails, so the stream
		// layout stays complete; ok only reports the failure.
		return ok & super.serialize(ser);
	}

	@Override
	public boolean deserialize(Deserializer des) throws IOException {
		if(!des.readAndTestObjectHashID(SER_ID)) return false;
		if(!des.readAndTestVersion(VERSION)) return false;
		level = des.readInt();
		int count = des.readCount();
		// The points go into a new array assigned only after all are read, so a read that throws
		// keeps the old points, though level is already replaced.
		GeoPoint[] read = new GeoPoint[count];
		for(int i = 0; i < count; i ++){
			double latitude = des.readDouble();
			read[i] = new GeoPoint(latitude, des.readDouble(), level);
		}
		points = read;
		return super.deserialize(des);
	}
}
