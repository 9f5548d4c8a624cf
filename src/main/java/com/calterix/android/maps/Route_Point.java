/*
 * Reads route XML into a list of points in relative map coordinates, each carrying a level and a
 * level change kind. parseRoutePoints builds a point for each pos element from its lat, lon, level
 * and level-change-kind attributes, converts the position through MapTileSystem.latLongToRelPoint,
 * and adds it when the element closes. The finished list then goes through shrink, which removes
 * duplicate and collinear points in place.
 */
package com.calterix.android.maps;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.calterix.android.geoitems.MapTileSystem;

public class Route_Point extends RelPoint {
	private final Route_PointLevelChangeKind levelChangeKind;
	private final int level;
	
	public int getLevel() {
		return this.level;
	}
	
	public Route_PointLevelChangeKind getLevelChangeKind() {
		return this.levelChangeKind;
	}
	
	public Route_Point(double relX, double relY, int level, Route_PointLevelChangeKind levelChangeKind) {
		super(relX, relY);
		this.levelChangeKind = levelChangeKind;
		this.level = level;
	}
	
	/**
	 * Modifies pts in place and repeats until a full pass removes nothing. Neighbours at most 1e-8
	 * apart drop the earlier point. A middle point drops when p1→p2→p3 is no longer than p1→p3
	 * plus 1e-8, meaning it lies on that line, unless it changes the level.
	 */
	private static ArrayList<Route_Point> shrink(ArrayList<Route_Point> pts) {
		double minDist = 0.00000001;
		
		do {
			boolean changed = false;
			// Stepping ind back after a removal makes the same index be checked again against its
			// new neighbour.
			for (int ind = 0; ind < pts.size() - 1; ind++) {
				Route_Point p1 = pts.get(ind + 0);
				Route_Point p2 = pts.get(ind + 1);
				
				double dist = GeoMath.distance(p1,  p2);
				// Written as a negation so that a NaN distance also counts as too close and is
				// removed; this pass drops p1 whatever its level change kind.
				if (!(dist > minDist)) {
					changed = true;	
					pts.remove(ind);
					ind--;
				}
			}
			for (int ind = 0; ind < pts.size() - 2; ind++) {
				Route_Point p1 = pts.get(ind + 0);
				Route_Point p2 = pts.get(ind + 1);
				Route_Point p3 = pts.get(ind + 2);
				
				double dist1 = GeoMath.distance(p1,  p2);
				double dist2 = GeoMath.distance(p2,  p3);
				double dist3 = GeoMath.distance(p1,  p3);
				
				// Example: for p1, p2, p3 on one straight line, dist1 + dist2 equals dist3, so p2
				// is removed unless it marks a level change.
				if (!(dist1 + dist2 > dist3 + minDist) && p2.getLevelChangeKind() == Route_PointLevelChangeKind.None) {
					changed = true;	
					pts.remove(ind + 1);
					ind--;
				}
			}
			
			// A removal can create new duplicates or new collinear triples, so both passes run
			// again until nothing changes.
			if (!changed) {
				break;
			}
		} while (true);
		
		return pts;
	}
	
	public static ArrayList<Route_Point> parseRoutePoints(String xmlData) {
		// Every ampersand becomes a space, so entity references never reach the parser.
		xmlData = xmlData.replace('&', ' ');
		
		ArrayList<Route_Point> result = new ArrayList<Route_Point>();
		XmlPullParser parser;
		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			parser = parserCreator.newPullParser();
			parser.setInput(new StringReader(xmlData));
			int parserEvent = parser.getEventType();
			String tagName;
			Route_Point wayPoint = null;
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					// Search for the record node
					tagName = parser.getName();
					if (tagName.equalsIgnoreCase("pos")) {
						// A missing attribute leaves its default: position 0,0, level 0 and kind
						// None.
						double latitude = 0, longitude = 0;
						int level = 0;
						Route_PointLevelChangeKind levelChangeKind = Route_PointLevelChangeKind.None;
						for (int attrInd = 0; attrInd < parser.getAttributeCount(); attrInd++) {
							String attrName = parser.getAttributeName(attrInd);
							String attrValue = parser.getAttributeValue(attrInd);
							if (attrName.equalsIgnoreCase("lon"))
								longitude = Double.parseDouble(attrValue);
							else if (attrName.equalsIgnoreCase("lat"))
								latitude = Double.parseDouble(attrValue);
							else if (attrName.equalsIgnoreCase("level"))
								level = Integer.parseInt(attrValue);
							else if (attrName.equalsIgnoreCase("level-change-kind")) {
								// Values other than UP or DOWN, in any case, leave the kind as
								// None.
								if (attrValue.equalsIgnoreCase("UP"))
									levelChangeKind = Route_PointLevelChangeKind.Up;
								else if (attrValue.equalsIgnoreCase("DOWN"))
									levelChangeKind = Route_PointLevelChangeKind.Down;
							}
						}
						RelPoint relPos = MapTileSystem.latLongToRelPoint(latitude, longitude);
							
						wayPoint = new Route_Point(relPos.x, relPos.y, level, levelChangeKind);
					}
					
					break;
				case XmlPullParser.END_TAG:
					// Record node finished
					tagName = parser.getName();
					if (tagName.equalsIgnoreCase("pos")) {
						// A point is added only when its pos element closes.
						result.add(wayPoint);
					}
					break;
				case XmlPullParser.TEXT:
					break;
				}
				parserEvent = parser.next();
			}
			// An empty result passes through shrink unchanged, because neither loop runs.
			return shrink(result);
		} catch (Exception e) {
			return null;
		}
	}
}
