package com.calterix.android.geoitems;

import org.xmlpull.v1.XmlPullParser;

import java.util.UUID;

/**
 * Reads the attributes of the XML form that GeoItem.toXml writes:
 * item: uid, lat, lon, level; property: name, value.
 */
class XmlTools {

	public static void parsePosItemAttributes(GeoPosItem item, XmlPullParser parser) {
		String uid = parser.getAttributeValue(null, "uid");
		if(uid != null)
			item.setUid(UUID.fromString(uid));
		item.setPos(new GeoPoint(parseDouble(parser.getAttributeValue(null, "lat")),
				parseDouble(parser.getAttributeValue(null, "lon")),
				(int)parseDouble(parser.getAttributeValue(null, "level"))));
	}

	/**
	 * Adds the property to the item; a property before the first item (item null) is skipped.
	 */
	public static void parseGeoItemProperty(GeoItem item, XmlPullParser parser) {
		if(item == null) return;
		item.addProperty(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
	}

	static String escape(String value) {
		StringBuilder sb = new StringBuilder();
		for(char c : value.toCharArray()){
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\n': sb.append("&#10;"); break;
				case '\r': sb.append("&#13;"); break;
				case '\t': sb.append("&#9;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static double parseDouble(String value) {
		return (value == null) ? 0 : Double.parseDouble(value);
	}
}
