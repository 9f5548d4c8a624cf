package com.calterix.android.geoitems;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.Serializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A geo data item: string properties by key, a uid and the location id of its tile. The binary
 * body written here (uid, count, key/value pairs) follows the subclass's own header.
 */
public class GeoItem {
	private UUID uid;
	private int locationID;
	private final HashMap<String, String> properties = new HashMap<String, String>();

	public GeoItem() {
	}

	/**
	 * The value, or null when the item lacks the key.
	 */
	public String getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * Adds the property, or overwrites its value.
	 */
	public void addProperty(String key, String value) {
		properties.put(key, value);
	}

	public boolean hasProperty(String key) {
		return properties.containsKey(key);
	}

	/**
	 * The live map behind the item; changes to it change the item.
	 */
	public Map<String, String> getProperties() {
		return properties;
	}

	public UUID getUid() {
		return uid;
	}

	void setUid(UUID uid) {
		this.uid = uid;
	}

	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}

	/**
	 * Writes uid, property count and the key/value pairs.
	 */
	public boolean serialize(Serializer ser) {
		boolean ok = ser.writeUUID(uid);
		ok &= ser.writeCount(properties.size());
		for(Map.Entry<String, String> property : properties.entrySet()){
			ok &= ser.writeString(property.getKey());
			ok &= ser.writeString(property.getValue());
		}
		return ok;
	}

	/**
	 * Reads what serialize writes; the properties read replace the current ones.
	 */
	public boolean deserialize(Deserializer des) throws IOException {
		uid = des.readUUID();
		int count = des.readCount();
		properties.clear();
		for(int i = 0; i < count; i ++){
			String key = des.readString();
			properties.put(key, des.readString());
		}
		return true;
	}

	/**
	 * The attributes of the item element, each with a leading space.
	 */
	protected String getXmlAttributes() {
		return (uid == null) ? "" : " uid=\"" + uid + "\"";
	}

	/**
	 * One item element with a property element per property, as GeoItems.fromXml reads it.
	 */
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<item").append(getXmlAttributes()).append(">");
		for(Map.Entry<String, String> property : properties.entrySet()){
			sb.append("<property name=\"").append(XmlTools.escape(property.getKey())).append("\"");
			if(property.getValue() != null)
				sb.append(" value=\"").append(XmlTools.escape(property.getValue())).append("\"");
			sb.append("/>");
		}
		sb.append("</item>");
		return sb.toString();
	}
}
