/*
 * Holds an array of GeoItem and converts it to and from a binary serializer format and XML. The
 * binary layout is a hash ID of the string GeoItems, version 1, an item count and then each item.
 * Each item's concrete type is chosen by peeking its leading ID. fromXml builds only GeoPosItem
 * entries.
 */
package com.calterix.android.geoitems;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.Serializer;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GeoItems {
	private GeoItem[] items;
	private final static int SER_ID = HashTools.GetHash("GeoItems");
	
	public short getSerializeVersion(){
		return 1;
	}
	
	public GeoItems(){
		// An empty array means a fresh instance serializes as zero items.
		items = new GeoItem[] {};
	}

	public GeoItems(GeoItem[] items){
		this.items = items;
	}

	public GeoItem[] getItems() {
		return items;
	}

	public void setItems(GeoItem[] items) {
		this.items = items;
	}
	
	public void setItems(ArrayList<GeoItem> items) {
		int count = items.size();
		this.items = new GeoItem[count];
		for(int ind = 0; ind < count; ind ++){
			this.items[ind] = items.get(ind);
		}
	}

	/**
	 * Returns false on a wrong header, an unrecognised item ID or any exception. By then items
	 * already refers to the new array, with any unfilled slots null.
	 */
	public boolean deserialize(Deserializer des){
		try{
			if(!des.readAndTestObjectHashID(SER_ID)) return false; 
			des.readAndTestVersion(this.getSerializeVersion());
			int count = des.readCount();
			items = new GeoItem[count];
			for(int i = 0; i < count; i ++){
				// Peeking leaves the ID in the stream for the item's own deserialize to read.
				int itemHash = des.peekInt();
				if(itemHash == GeoPosItem.SER_ID){
					GeoPosItem item = new GeoPosItem();
					item.deserialize(des);
					items[i] = item;
				}
				else
				if(itemHash == GeoAreaItem.SER_ID){
					GeoAreaItem item = new GeoAreaItem();
					item.deserialize(des);
					items[i] = item;
				}
				else
					return false;
			}
			return true;			
		}
		catch(Exception e){ }
		return false;
	}

	public boolean saveToFile(File file){
		Serializer ser = new Serializer(file);
		boolean result = serialize(ser);
		ser.close();
		return result;
	}
	
	public boolean loadFromFile(File file){
		Deserializer des = new Deserializer(file);
		boolean result = deserialize(des);
		des.close();
		return result;
	}	
	
	
	/**
	 * Writes the fields in the order deserialize reads them.
	 */
	public boolean serialize(Serializer ser){
		try{
			ser.writeObjectHashID(SER_ID);
			ser.writeVersion((short) 1);
			ser.writeCount(items.length);
			for(GeoItem item : items){
				item.serialize(ser);
			}						
			return true;			
		}
		catch(Exception e){ }
		return false;
	}
	
	public String toXml(){
		StringBuilder sb = new StringBuilder();
		sb.append("<geoitems>");
		for(GeoItem item : items){
			sb.append(item.toXml());
		}
		sb.append("</geoitems>");
		return sb.toString();
	}
	
	/**
	 * Each item tag starts a GeoPosItem, and each property tag is applied to the latest item, so a
	 * property before any item passes null. A parse error returns null, not an empty set.
	 */
	public static GeoItems fromXml(String xmlData){

		ArrayList<GeoItem> result = new ArrayList<GeoItem>();
		GeoItem currentItem = null;
		try{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();						
			parser.setInput(new StringReader(xmlData));
			
			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) { 
				switch (parserEvent) { 
					case XmlPullParser.START_TAG: 
					{
						String currentTag = parser.getName(); 
						if (currentTag.equalsIgnoreCase("item")){
							currentItem = new GeoPosItem();
							XmlTools.parsePosItemAttributes((GeoPosItem)currentItem, parser);
							result.add(currentItem);
						}
						else
						if(currentTag.equalsIgnoreCase("property")){
							 XmlTools.parseGeoItemProperty(currentItem, parser);
						}
						break;
					}
					case XmlPullParser.END_TAG: 
					{						
						break;
					}
					case XmlPullParser.TEXT: 
					{
						break;
					}
					
				} 
				parserEvent = parser.next(); 
			}
			return new GeoItems(result.toArray(new GeoItem[result.size()]));
			
		}
		catch(Exception e){
			return null;
		}

	}
}
