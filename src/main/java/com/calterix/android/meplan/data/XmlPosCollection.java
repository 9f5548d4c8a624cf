package com.calterix.android.meplan.data;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * The positions of a LANDMARKPOINTS property, written like the route points:
 * {@code <positions><pos lat="48.13" lon="11.69" level="0"/>...</positions>}. Text that does not
 * parse gives the positions read up to there.
 */
public class XmlPosCollection extends ArrayList<XmlPos>
{
	private static final long serialVersionUID = 1L;

	public XmlPosCollection(String xml)
	{
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("pos"))
				{
					XmlPos pos = new XmlPos();
					pos.Latitude = Double.parseDouble(parser.getAttributeValue(null, "lat"));
					pos.Longitude = Double.parseDouble(parser.getAttributeValue(null, "lon"));
					String level = parser.getAttributeValue(null, "level");
					pos.Level = level == null ? 0 : Integer.parseInt(level);
					add(pos);
				}
			}
		} catch (Exception e) {
			// keep what was read
		}
	}
}
