/*
 * Checks that GeoItems saves a position item and an area item to a file and reads them back with
 * uid, coordinates, level and properties unchanged, and that loadFromFile answers false for a file
 * in another format or for a path that does not exist.
 */
package com.calterix.android.geoitems;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoItemsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void bothItemKindsSurviveTheBinaryForm() throws Exception {
		UUID posUid = UUID.randomUUID();
		GeoPosItem pos = new GeoPosItem(posUid, new GeoPoint(48.1365, 11.693, 2));
		// The name mixes non-ASCII letters, double quotes and an ampersand, and the content holds
		// a newline, so the saved form must carry all these characters unchanged.
		pos.addProperty("NAME", "Café \"Süd\" & Bar");
		pos.addProperty("CONTENT", "line 1\nline 2");
		// A property stored with a null value must still be reported by hasProperty after the
		// read, while a name never added gives null from getProperty.
		pos.addProperty("TS_START_ALL", null);
		UUID areaUid = UUID.randomUUID();
		// The area uses level -1, so a negative level must survive the round trip too.
		GeoAreaItem area = new GeoAreaItem(areaUid, -1, new GeoPoint[] {
				new GeoPoint(48.1373, 11.6958), new GeoPoint(48.1373, 11.6962), new GeoPoint(48.137, 11.6962) });
		area.addProperty("ID", "A1.101");

		File file = folder.newFile("tile");
		assertTrue(new GeoItems(new GeoItem[] {pos, area}).saveToFile(file));
		GeoItems read = new GeoItems();
		assertTrue(read.loadFromFile(file));

		// Items come back in the order they were saved, so index 0 is the position and index 1 the
		// area; any other order makes these casts fail.
		GeoPosItem readPos = (GeoPosItem) read.getItems()[0];
		assertEquals(posUid, readPos.getUid());
		// A delta of 0 demands that the doubles come back exactly equal.
		assertEquals(48.1365, readPos.getPos().getLatitude(), 0);
		assertEquals(11.693, readPos.getPos().getLongitude(), 0);
		assertEquals(2, readPos.getPos().getLevel());
		assertEquals(pos.getProperties(), readPos.getProperties());
		assertTrue(readPos.hasProperty("TS_START_ALL"));
		assertNull(readPos.getProperty("MISSING"));

		GeoAreaItem readArea = (GeoAreaItem) read.getItems()[1];
		assertEquals(areaUid, readArea.getUid());
		assertEquals(-1, readArea.getLevel());
		assertEquals(3, readArea.getPoints().length);
		assertEquals(11.6962, readArea.getPoints()[2].getLongitude(), 0);
		assertEquals("A1.101", readArea.getProperty("ID"));
	}

	@Test
	public void aFileOfAnotherFormIsNotRead() throws Exception {
		File file = folder.newFile("other");
		FileOutputStream out = new FileOutputStream(file);
		// These bytes are not a file written by saveToFile, and loadFromFile must answer false for
		// them rather than throw.
		out.write(new byte[] {0, 0, 0, 1, 0, 1, 0, 0, 0, 0});
		out.close();
		assertFalse(new GeoItems().loadFromFile(file));
		// A path that was never created also gives false.
		assertFalse(new GeoItems().loadFromFile(new File(folder.getRoot(), "missing")));
	}
}
