package com.calterix.android.meplan.publictransport;

import android.util.Log;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A SOAP 1.1 client for the fair's .asmx services. call() runs on the caller's thread.
 */
public class BaseWebService
{
	private final String serviceURL;
	private final String namespace;

	public BaseWebService( String serviceURL, String namespace )
	{
		this.serviceURL = serviceURL.trim();
		this.namespace = namespace;
	}

	/**
	 * Posts the method with its ready XML parameters and returns the whole reply, or null when the
	 * call fails or the service answers with an error.
	 */
	protected String call( String method, String params )
	{
		method = method.trim();
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + method + " xmlns=\"" + namespace + "/\">" + params + "</" + method + "></soap:Body></soap:Envelope>";
		try
		{
			HttpURLConnection rc = (HttpURLConnection) new URL( serviceURL ).openConnection();
			rc.setRequestMethod( "POST" );
			rc.setDoOutput( true );
			rc.setDoInput( true );
			rc.setRequestProperty( "Content-Type", "text/xml; charset=utf-8" );
			rc.setRequestProperty( "SOAPAction", "\"" + namespace + "/" + method + "\"" );

			byte[] body = envelope.getBytes( "UTF-8" );
			rc.setFixedLengthStreamingMode( body.length );
			OutputStream out = rc.getOutputStream();
			out.write( body );
			out.close();

			if( rc.getResponseCode() != HttpURLConnection.HTTP_OK )
			{
				rc.disconnect();
				return null;
			}

			InputStreamReader read = new InputStreamReader( rc.getInputStream(), "UTF-8" );
			StringBuilder sb = new StringBuilder();
			char[] chars = new char[4096];
			int count;
			while( ( count = read.read( chars ) ) != -1 )
			{
				sb.append( chars, 0, count );
			}
			read.close();
			rc.disconnect();
			return sb.toString();
		}
		catch( Exception e )
		{
			Log.e( "BaseWebService", "call " + method, e );
			return null;
		}
	}
}
