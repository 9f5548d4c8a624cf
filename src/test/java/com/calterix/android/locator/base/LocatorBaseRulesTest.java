/*
 * Checks base locator rules through public calls: MacAddress parsing, text, ordering and
 * serialization; BeaconPositionFinderSettings taking text and reporting changes; a
 * LocationBroadcaster stopped before it starts; and DatabaseHelper picking the venue that knows
 * the most addresses. Each test builds its own objects.
 */
package com.calterix.android.locator.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.calterix.android.locator.beacon.position_finder.BeaconPositionFinderSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LocatorBaseRulesTest {

	@Test
	public void macAddressesParseWriteAndSortByValue() {
		MacAddress mac = new MacAddress("AA:BB:CC:DD:EE:0F");
		// The six octets form one 48-bit value, first octet highest: AA:BB:CC:DD:EE:0F gives
		// 0xaabbccddee0f.
		assertEquals(0xaabbccddee0fL, mac.getLongVal());
		// Text output is lower-case with colons, and parsing that text again yields an equal
		// address, so the string form round-trips.
		assertEquals("aa:bb:cc:dd:ee:0f", mac.toString());
		assertEquals(mac, new MacAddress(mac.toString()));
		assertEquals(mac.hashCode(), new MacAddress(0xaabbccddee0fL).hashCode());
		// walk items may carry no or broken addresses
		assertEquals(0, new MacAddress("").getLongVal());
		assertEquals(0, new MacAddress("zz:bb:cc:dd:ee:0f").getLongVal());
		// getEmpty hands out a new object on each call, never one shared instance.
		assertNotSame(MacAddress.getEmpty(), MacAddress.getEmpty());

		TreeSet<MacAddress> sorted = new TreeSet<MacAddress>(Arrays.asList(new MacAddress("02:00:00:00:00:10"),
				new MacAddress("00:00:00:00:00:ff"), new MacAddress("02:00:00:00:00:02")));
		// The set orders by address value, so 00:00:00:00:00:ff (255) comes before both 02:…
		// addresses.
		assertEquals("[00:00:00:00:00:ff, 02:00:00:00:00:02, 02:00:00:00:00:10]", sorted.toString());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Serializer ser = new Serializer(bytes);
		assertTrue(mac.serialize(ser));
		ser.close();
		MacAddress read = new MacAddress();
		// The bytes are read back into a blank address, and deserialize reports success before the
		// values are compared.
		assertTrue(read.deserialize(new Deserializer(new ByteArrayInputStream(bytes.toByteArray()))));
		assertEquals(mac, read);
	}

	@Test
	public void settingsTakeTextByTheirTypeAndReportChanges() {
		BeaconPositionFinderSettings settings = new BeaconPositionFinderSettings();
		// Applying false reports a change, so this key's default is not false.
		assertTrue(settings.doApplyAndReturnChanged("NormalDistribution_On", "false"));
		assertFalse(settings.getNormalDistribution_On());
		// The same value a second time reports no change, since only a differing value counts.
		assertFalse(settings.doApplyAndReturnChanged("NormalDistribution_On", "false"));
		assertTrue(settings.doApplyAndReturnChanged("NormalDistribution_Factor", "0.5"));
		assertEquals(0.5f, settings.getNormalDistribution_Factor(), 0f);
		assertTrue(settings.doApplyAndReturnChanged("NormalDistribution_Mode", "3"));
		assertEquals(3, settings.getNormalDistribution_Mode());
		// a value that does not fit the key's type, or an unknown key, changes nothing
		assertFalse(settings.doApplyAndReturnChanged("NormalDistribution_Mode", "2.5"));
		assertFalse(settings.doApplyAndReturnChanged("NormalDistribution_On", "maybe"));
		assertFalse(settings.doApplyAndReturnChanged("NoSuchKey", "1"));
		assertEquals(3, settings.getNormalDistribution_Mode());
		// The dump lists all four keys in a fixed order as key=value, including
		// NormalDistribution_UseNegOn, which was never set.
		assertEquals("[NormalDistribution_On=false, NormalDistribution_Factor=0.5, NormalDistribution_UseNegOn=false, NormalDistribution_Mode=3]",
				Arrays.toString(settings.dumpSettings()));
	}

	@Test
	public void broadcasterStoppedBeforeItRunsEnds() throws Exception {
		LocationBroadcaster broadcaster = new LocationBroadcaster(RuntimeEnvironment.getApplication());
		// A stop before start must make the thread end; join waits at most 3 s, so a thread that
		// keeps running fails the test instead of hanging it.
		broadcaster.stopRun();
		broadcaster.start();
		broadcaster.join(3000);
		assertFalse(broadcaster.isAlive());
	}

	@Test
	public void localVenueIndexFindsTheVenueKnowingMostAddresses() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		MacAddress a = new MacAddress(1), b = new MacAddress(2), c = new MacAddress(3), d = new MacAddress(4);
		db.fillLocation(7, new TreeSet<MacAddress>(Arrays.asList(a, b, c)));
		db.fillLocation(8, new TreeSet<MacAddress>(Arrays.asList(c, d)));
		// Venue 7 knows a and c, venue 8 only c, so 7 wins two to one; with c and d, 8 knows both
		// and 7 only one.
		assertEquals(7, db.findLocation(new MacAddress[] { a, c }));
		assertEquals(8, db.findLocation(new MacAddress[] { c, d }));
		assertEquals(-1, db.findLocation(new MacAddress[] { new MacAddress(5) }));
		assertEquals(-1, db.findLocation(new MacAddress[0]));
		// a venue's addresses are replaced when its map is loaded again
		db.fillLocation(7, new TreeSet<MacAddress>(Arrays.asList(d)));
		assertEquals(8, db.findLocation(new MacAddress[] { c }));
		db.close();
	}
}
