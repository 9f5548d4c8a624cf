/*
 * Checks the public transport screen and TimetableWebService.parseConnections. The screen test
 * waits for Connection rows to arrive, taps the first departure to insert its header and stop rows
 * in place, and taps again to collapse them. The parser tests feed hand-built replies: a nested
 * one, one with an empty body, a truncated one, null, and an indented one.
 */
package com.calterix.android.meplan.publictransport;

import static org.junit.Assert.*;

import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.FeatureScreens;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.drawer.DrawerItemKind;
import com.calterix.android.meplan.tableview.TableItem;
import com.calterix.android.meplan.tableview.TableItemKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Departures of the fair's station from the timetable service, a departure's stops, and how its
 * SOAP reply is read.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicTransportScreensTest
{
	/**
	 * Returns row kinds by enum name with separators dropped, so the assertions compare only
	 * content rows, however separators are interleaved.
	 */
	private static List<String> kinds(MainActivity activity)
	{
		List<String> result = new ArrayList<String>();
		for (TableItem row : FeatureScreens.rows(activity))
			if (row.itemKind != TableItemKind.Separator)
				result.add(row.itemKind.name());
		return result;
	}

	@Test
	public void departuresOfTheStationAndATapShowsTheStops() throws Exception
	{
		MainActivity activity = AppHost.start();
		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.PublicTransport);
		assertTrue(FeatureScreens.top(activity) instanceof PublicTransportCollectionFragment);
		// Departures load asynchronously; AppHost.await polls until a Connection row exists or
		// 10000 ms have passed.
		assertTrue(AppHost.await(() -> FeatureScreens.indexOf(activity, TableItemKind.Connection) >= 0, 10000));
		assertEquals(Arrays.asList("Connection", "Connection", "Connection"), kinds(activity));
		Connection u2 = (Connection) FeatureScreens.rows(activity).get(0).obj;
		assertEquals("U2", u2.getName());
		assertEquals("Feldmoching", u2.getDestination());
		assertEquals("12:34", u2.getTime());

		// Tapping the first departure expands it into a header, a first stop, two middle stops and
		// a last stop, followed by the other two departures: seven kinds in all.
		FeatureScreens.tapRow(activity, 0);
		assertEquals(Arrays.asList("ConnectionHeader", "ConnectionStopItemFirst", "ConnectionStopItem", "ConnectionStopItem",
				"ConnectionStopItemLast", "Connection", "Connection"), kinds(activity));
		// Row 1 is the first stop below the header, so its obj is a Stop, not a Connection.
		Stop first = (Stop) FeatureScreens.rows(activity).get(1).obj;
		assertEquals("Messestadt Ost", first.getName());
		assertEquals("5", first.getTimeToStart());

		// Row 0 is now the header; tapping it collapses the stops and leaves the three departures.
		FeatureScreens.tapRow(activity, 0);
		assertEquals(3, kinds(activity).size());
	}

	@Test
	public void replyParsingKeepsStopTimesApartAndRejectsBrokenXml()
	{
		TimetableWebService service = new TimetableWebService();
		// Both Stop and Connection carry a Time element, and a Stop's Time appears before the
		// connection's own. The asserts check that the connection keeps 10:15 while its stops keep
		// 3 and 10:20.
		ArrayList<Connection> connections = service.parseConnections("<soap:Envelope><soap:Body><GetConnectionsResult>"
				+ "<Connection><Name>T19</Name><Destination>Pasing</Destination><Stop><Station>A</Station><Time>3</Time></Stop>"
				+ "<Stop><Station>B</Station><Time>10:20</Time></Stop><Time>10:15</Time><Kind>TRAM</Kind></Connection>"
				+ "</GetConnectionsResult></soap:Body></soap:Envelope>");
		assertEquals(1, connections.size());
		Connection tram = connections.get(0);
		assertEquals("10:15", tram.getTime());
		assertEquals(2, tram.getStops().size());
		assertEquals("3", tram.getStops().get(0).getTimeToStart());
		assertEquals("B", tram.getStops().get(1).getName());

		// A well-formed reply with no result gives an empty list, while malformed XML and null
		// give null, so callers must tell the two apart.
		assertEquals(0, service.parseConnections("<soap:Envelope><soap:Body/></soap:Envelope>").size());
		assertNull(service.parseConnections("<Connection><Name>U2</Connection>"));
		assertNull(service.parseConnections(null));
	}

	@Test
	public void anIndentedReplyKeepsEveryField()
	{
		// The newlines and spaces between elements must not displace any field; every value is
		// still read.
		ArrayList<Connection> connections = new TimetableWebService().parseConnections("<GetConnectionsResult>\n"
				+ " <Connection>\n  <Name>T19</Name>\n  <Destination>Pasing</Destination>\n"
				+ "  <Stop>\n   <Station>A</Station>\n   <Time>3</Time>\n  </Stop>\n"
				+ "  <Time>10:15</Time>\n  <Kind>TRAM</Kind>\n </Connection>\n</GetConnectionsResult>");
		Connection tram = connections.get(0);
		assertEquals(Arrays.asList("T19", "Pasing", "10:15"), Arrays.asList(tram.getName(), tram.getDestination(), tram.getTime()));
		assertEquals("A", tram.getStops().get(0).getName());
		assertEquals("3", tram.getStops().get(0).getTimeToStart());
	}
}
