/*
 * doCall opens a URLConnection, buffers its input stream and hands it to readStream, which reads
 * the available bytes into a local array; doCall then returns an empty string.
 */
package com.calterix.android.locator.base;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class MyUrlCall
{
	public MyUrlCall()
	{
	}

	/**
	 * Read Data
	 * 
	 * @param stream
	 */
	private void readStream(InputStream stream)
	{
		try
		{
			int bytesAvailable = stream.available();

			byte[] abData = new byte[bytesAvailable];
			stream.read(abData);

		}
		catch(Exception ex)
		{
			String s = ex.getMessage();
		}

	}

	public String doCall(String myUrl)
	{
		try
		{
			URL url = new URL(myUrl);

			URLConnection urlConnection = url.openConnection();

			InputStream in = new BufferedInputStream(urlConnection.getInputStream());

			try
			{
				readStream(in);
			}
			finally
			{
				// In finally, so the stream closes even if reading throws.
				in.close();
			}
		}
		catch(Exception ex)
		{
			String s = ex.getMessage();
		}

		return "";

	}
}
