/*
 * Fetches tweets through a remote web service and turns the XML response into GeoItems. getTweets
 * and getHashTags each pass an operation name and an XML parameter fragment to
 * BaseWebService.call, then hand the returned text to parseTweets. parseTweets walks the response
 * with a pull parser: each Tweet element becomes one GeoItem, and the text of its child elements
 * is stored as the TS, TEASER, NAME, ID and SCREEN_NAME properties.
 */
package com.calterix.android.meplan.twitter;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.publictransport.BaseWebService;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TwitterWebService extends BaseWebService
{
	private static final String NAMESPACE = "http://twitter.webservices.example";
	private static final String ServiceURL = 
			" http://twitter.webservices.example/TwitterServices.asmx";
	
	// c'tor
	public TwitterWebService () {
		super (ServiceURL, NAMESPACE);
	}
	
	// parses a tweets xml
	protected ArrayList<GeoItem> parseTweets (String xmlData)
	{
		// create result list
		ArrayList<GeoItem> result = new ArrayList<GeoItem> ();
		
		// Non-null only between a Tweet start tag and its end tag, so text outside a tweet is
		// dropped.
		GeoItem tweet = null;			
		try
		{
			// create parser
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			
			// set input data
			parser.setInput(new StringReader (xmlData));
			
			// Name of the element most recently opened, which tells a TEXT event which property it
			// fills.
			String currentTag = "";
			int parserEvent = parser.getEventType();
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) 
			{ 
				switch (parserEvent) 
				{ 
					case XmlPullParser.START_TAG:
						currentTag = parser.getName();
						if (currentTag.equalsIgnoreCase("Tweet")) 
						{	
							tweet = new GeoItem();
						}
						break; 
						
					case XmlPullParser.END_TAG:
						currentTag = parser.getName();
						if (currentTag.equalsIgnoreCase("Tweet")) 
						{	
							// For <Tweet><id>42</id><text>hi</text></Tweet> this adds one GeoItem
							// with ID 42 and TEASER hi.
							result.add(tweet);
							tweet = null;
						} 
						// Text after a closing tag (the indentation before the next tag)
						// belongs to no field.
						currentTag = "";
						break; 
						
					case XmlPullParser.TEXT:
						String text = parser.getText();
						
						if (tweet != null)
						{
							// Tag names are compared without regard to case. Only the innermost
							// open tag counts, so fields such as name or screen_name nested deeper
							// inside a Tweet are picked up too.
							if (currentTag.equalsIgnoreCase("created_at")) 
							{
								tweet.addProperty("TS", text);
							} 
							else if (currentTag.equalsIgnoreCase("text")) 
							{
								tweet.addProperty("TEASER", text);
							} 
							else if (currentTag.equalsIgnoreCase("name")) 
							{
								tweet.addProperty("NAME", text);
							} 
							else if (currentTag.equalsIgnoreCase("id")) 
							{
								tweet.addProperty("ID", text);
							} 
							else if (currentTag.equalsIgnoreCase("screen_name")) 
							{
								tweet.addProperty("SCREEN_NAME", text);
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
			// Any failure, including a null xmlData making the StringReader throw, throws away the
			// tweets parsed so far. Callers therefore get an empty list, never null.
			result = new ArrayList<GeoItem> ();
		}		
		return result;
	}
	
	// gets tweets by user name
	public ArrayList<GeoItem> getTweets (String screenName)
	{
		// The XML fragment carries the single parameter of the GetTweets operation.
		String params = ("<screenName>" + screenName + "</screenName>");
		String xmlData = super.call ("GetTweets", params);
		
		return parseTweets (xmlData);		
	}
	
	// gets tweets by hash tag
	public ArrayList<GeoItem> getHashTags (String hashTag)
	{
		String params = ("<hashTag>" + hashTag + "</hashTag>");
		String xmlData = super.call ("GetTweetsByHashTag", params);
		
		return parseTweets (xmlData);		
	}
}
