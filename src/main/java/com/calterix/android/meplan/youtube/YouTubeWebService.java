/*
 * Downloads the uploads feed of a YouTube channel over HTTP and turns its entries into GeoItems.
 * getMovies sends a GET to the channel feed URL, reads the whole response into a string using a
 * reusable character buffer, and passes it to parseMovies. Each entry element becomes one GeoItem
 * with NAME, DESCRIPTION, ID and the URL of its 480-pixel-wide thumbnail as OVERVIEWLOGO. A failed
 * network request or failed parse gives null rather than a list.
 */
package com.calterix.android.meplan.youtube;

import com.calterix.android.geoitems.GeoItem;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class YouTubeWebService
{
	/**
	 * Read buffer of 100,000 chars, reused by every getMovies call on this instance. Chunks are
	 * appended to a StringBuilder, so the buffer size does not limit the response length.
	 */
	private char[] chars = new char [100 * 1000];
	
	/**
	 * Matches the attribute name without regard to case. It returns an empty string when the
	 * attribute is missing, so callers can compare the result without a null check.
	 */
	protected String getAttribute (XmlPullParser parser, String name)
	{
		for (int ind = 0; ind < parser.getAttributeCount(); ind++)
		{
			if (parser.getAttributeName(ind).equalsIgnoreCase(name))
			{
				return parser.getAttributeValue(ind);
			}
		}
		return "";
	}
	
	// parses a movies xml
	protected ArrayList<GeoItem> parseMovies (String xmlData)
	{
		// create result list
		ArrayList<GeoItem> result = new ArrayList<GeoItem> ();
		
		GeoItem movie = null;			
		try
		{
			// create parser
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
						
			// set input data
			parser.setInput(new StringReader (xmlData));
			
			String currentTag = "";
			int parserEvent = parser.getEventType();
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) 
			{ 
				switch (parserEvent) 
				{ 
					case XmlPullParser.START_TAG:
						// A factory made with default settings is not namespace aware, so getName
						// returns the prefixed name, for example media:thumbnail.
						currentTag = parser.getName();
						if (currentTag.equalsIgnoreCase("entry")) 
						{	
							movie = new GeoItem();
						}
						else if (currentTag.equalsIgnoreCase("media:thumbnail") &&
								getAttribute(parser, "width").equalsIgnoreCase("480"))
						{
							movie.addProperty("OVERVIEWLOGO", getAttribute(parser, "url")); 
						}
						break; 
						
					case XmlPullParser.END_TAG:
						currentTag = parser.getName();
						if (currentTag.equalsIgnoreCase("entry")) 
						{	
							result.add(movie);
							movie = null;
						} 
						// Text after a closing tag (the indentation before the next tag)
						// belongs to no field.
						currentTag = "";
						break; 
						
					case XmlPullParser.TEXT:
						String text = parser.getText();
						
						if (movie != null)
						{
							if (currentTag.equalsIgnoreCase("title")) 
							{
								movie.addProperty("NAME", text);
							}
							else if (currentTag.equalsIgnoreCase("content")) 
							{
								movie.addProperty("DESCRIPTION", text);
							}
							else if (currentTag.equalsIgnoreCase("id")) 
							{
								String[] parts = text.split("/");
								movie.addProperty("ID", parts[parts.length - 1]);
							}
						}						
						break; 
						
					default: 
						break;
				} 
				parserEvent = parser.next(); 
			} 			
		} catch (Exception e)
		{
			// Failure gives null, unlike the empty list from the Twitter parser; onMoviesLoaded
			// ignores a null result.
			result = null;
		}		
		return result;
	}
	
	// gets the movie list of a youtube channel
	public ArrayList<GeoItem> getMovies (String channel)
	{
		// Stays null if building the URL, connecting or reading throws; a failed parse also leaves
		// it null.
		ArrayList<GeoItem> result = null;
		
		// build URL
		String serviceURL = "http://gdata.youtube.com/feeds/api/users/" 
				+ channel + "/uploads";

		try
		{
			// create URL
			URL url = new URL (serviceURL);
			HttpURLConnection rc = (HttpURLConnection)url.openConnection();
			
			// send request
			rc.setRequestMethod("GET");
			rc.setDoInput(true);
			rc.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			rc.connect(); 

			// receive result as string
			InputStreamReader read = new InputStreamReader(rc.getInputStream());
			StringBuilder sb = new StringBuilder ();
			
			int count;
			// read returns the number of chars filled, or -1 at the end of the stream; only the
			// filled part of the buffer is appended.
			while ((count = read.read(chars)) != -1)
			{
				sb.append(chars, 0, count);
			}
			read.close();
			rc.disconnect();
			String xmlData = sb.toString();
			
			// parse result
			result = parseMovies (xmlData);
		}
		catch (Exception e)
		{
		}
		// The catch block above swallows every exception, so the caller sees failure only as a
		// null return.
		return result;
	}
}
