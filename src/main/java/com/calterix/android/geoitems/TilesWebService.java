package com.calterix.android.geoitems;

import android.app.Activity;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Client of the geo tiles service (plain HTTP GET, XML replies):
 * GetRevision?apiKey= answers &lt;Revision&gt;n&lt;/Revision&gt;;
 * GetTilesByBoundingBox?apiKey=&amp;kind=&amp;levelOfDetails=&amp;startTileX=&amp;startTileY=&amp;endTileX=&amp;endTileY=&amp;revision=
 * answers &lt;Tiles&gt;&lt;Tile url="..." locationID="..."/&gt;...&lt;/Tiles&gt;, each tile file in the
 * GeoItems binary form. Both calls block, so they run on the provider's worker thread.
 */
class TilesWebService {
	private static final String ServiceURL = "http://tiles.service.example/TilesServices.asmx";

	public TilesWebService() {
	}

	/**
	 * The current data revision, or 0 when the service cannot be reached or answers no revision.
	 */
	public int getRevision(String apiKey) {
		try{
			String xml = get(ServiceURL + "/GetRevision?apiKey=" + URLEncoder.encode(apiKey, "UTF-8"));
			XmlPullParser parser = newParser(xml);
			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				if (parserEvent == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("Revision"))
					return Integer.parseInt(parser.nextText().trim());
				parserEvent = parser.next();
			}
		}
		catch(Exception e){ }
		return 0;
	}

	/**
	 * The tiles of a kind at a level of detail inside the tile range (start is the north-west
	 * corner, end the south-east corner, both inclusive). Throws when the service fails.
	 */
	public ArrayList<TileInfo> getTilesByBoundingBox(Activity activity, String apiKey, String kind, int levelOfDetails,
			int startTileX, int startTileY, int endTileX, int endTileY, int revision) throws Exception {
		String xml = get(ServiceURL + "/GetTilesByBoundingBox?apiKey=" + URLEncoder.encode(apiKey, "UTF-8")
				+ "&kind=" + URLEncoder.encode(kind, "UTF-8") + "&levelOfDetails=" + levelOfDetails
				+ "&startTileX=" + startTileX + "&startTileY=" + startTileY
				+ "&endTileX=" + endTileX + "&endTileY=" + endTileY + "&revision=" + revision);
		ArrayList<TileInfo> result = new ArrayList<TileInfo>();
		XmlPullParser parser = newParser(xml);
		int parserEvent = parser.getEventType();
		while (parserEvent != XmlPullParser.END_DOCUMENT) {
			if (parserEvent == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("Tile")){
				String url = parser.getAttributeValue(null, "url");
				String locationID = parser.getAttributeValue(null, "locationID");
				result.add(new TileInfo(url, (locationID == null) ? 0 : Integer.parseInt(locationID)));
			}
			parserEvent = parser.next();
		}
		return result;
	}

	private static XmlPullParser newParser(String xml) throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader(xml));
		return parser;
	}

	private static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try{
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for(int count; (count = in.read(buffer)) > 0; ) out.write(buffer, 0, count);
			in.close();
			return out.toString("UTF-8");
		}
		finally{
			connection.disconnect();
		}
	}
}
