/*
 * Fetches the connections leaving a station from a SOAP-style timetable service and turns the XML
 * reply into Connection objects with their Stops. getConnections wraps the station ID in a
 * stationID element, sends it with the method name through the inherited call, and passes the
 * reply text to parseConnections. The parser walks the pull events. It creates a Connection or
 * Stop at its start tag and fills fields from text according to the enclosing tag name. At their
 * end tags it attaches a finished Stop to the open Connection and adds a finished Connection to
 * the result. Any exception yields null instead of a partial list.
 */
package com.calterix.android.meplan.publictransport;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class TimetableWebService extends BaseWebService
{		
	private static final String ServiceURL = "http://timetables.service.example/TimetableServices.asmx";
	private static final String NAMESPACE = "http://timetables.service.example";
	
	public TimetableWebService()
	{
		super( ServiceURL, NAMESPACE );
	}

	
	/**
	 * Returns the connections in document order. It returns an empty list when the reply holds no
	 * Connection element, and null when parsing fails at any point.
	 */
	protected ArrayList<Connection> parseConnections( String xmlData )
	{
		ArrayList<Connection> result = new ArrayList<Connection>();
		
        try
        {
            // Holds the name of the last start tag and is cleared at each end tag, so text is
            // attributed only to the element it stands in.
            String currentTag = "";
            Connection connection = null;
            Stop stop = null;
        
            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
                            
    	    parser.setInput( new StringReader( xmlData ) );		
    	    		    	    
		    int parserEvent = parser.getEventType();
		    
		    while ( parserEvent != XmlPullParser.END_DOCUMENT )
		    {
		    	try
		    	{
			        switch( parserEvent )
			        {
			            case XmlPullParser.START_TAG:
			            	currentTag = parser.getName();
			            	
		            		if( currentTag.equalsIgnoreCase( "Connection" ) )
		            		{
		            			connection = new Connection();
		            		}
		            		else if( currentTag.equalsIgnoreCase( "Stop" ) )
		            		{
		            			stop = new Stop();
		            		}
		            		
			                break;
			                				
			            case XmlPullParser.END_TAG:
			            	currentTag = parser.getName();
			                
		            		if( currentTag.equalsIgnoreCase( "Connection" ) )
		            		{
		            			result.add( connection );
		            		}
		            		else if( currentTag.equalsIgnoreCase( "Stop" ) )
		            		{
		            			// A Stop that closes outside any Connection leaves connection null
		            			// here; the resulting exception is caught below and the whole
		            			// parse returns null.
		            			connection.getStops().add( stop );
		            			stop = null; 
		            		}
		            		// Text after a closing tag (the indentation before the next tag)
		            		// belongs to no field.
		            		currentTag = "";
		            		
			                break;
			                
			            case XmlPullParser.TEXT:
			            	String tmpText = parser.getText();
			            	
		            		// An open Stop decides where text goes: inside a Stop, Time sets the
		            		// stop's time, while the same Time tag outside any Stop sets the
		            		// connection's time.
		            		if( stop != null )
		            		{
		            			if( currentTag.equalsIgnoreCase( "Station" ) )
		            			{
		            				stop.setName( tmpText );
		            			}
		            			else if( currentTag.equalsIgnoreCase( "Time" ) )
		            			{
		            				stop.setTime( tmpText );		            				
		            			}
		            		}
		            		else
		            		{
		            			// Text outside a Stop is written to the current Connection, so
		            			// these tags must sit inside a Connection element or the parse
		            			// returns null.
		            			if( currentTag.equalsIgnoreCase( "Name" ) )
		            			{
		            				connection.setName( tmpText );
		            			}
		            			else if( currentTag.equalsIgnoreCase( "Destination" ) )
		            			{
		            				connection.setDestination( tmpText );
		            			}
		            			else if( currentTag.equalsIgnoreCase( "Time" ) )
		            			{
		            				connection.setTime( tmpText );		            				
		            			}
		            			else if( currentTag.equalsIgnoreCase( "Kind" ) )
		            			{
		            				connection.setKind( tmpText );
		            			}
			            	
		            		}
			                break;
			        }			            
		    	}
		    	catch( Exception e )
		    	{
		    		return null;
		    	}
			         // Advancing sits outside the inner try, so a parser error here reaches the
			         // outer catch and also returns null.
			         parserEvent = parser.next();
		   }
        }
		catch( Exception e )
		{
			return null;
		}

		return result;
	}
	
	
	 public ArrayList<Connection> getConnections( String stationID )
	 {				
		String params = ""; 
				
		params += "<stationID>"+stationID+"</stationID>";
		
		String method = "GetConnections ";
				
		String xmlData = super.call( method, params );
				
		return parseConnections( xmlData );
   }		 		 		 
}
