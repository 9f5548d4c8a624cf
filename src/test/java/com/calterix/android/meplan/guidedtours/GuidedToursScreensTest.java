/*
 * Opens Guided Tours from the drawer and checks the tour list's order by NAME. It then taps the
 * third row and checks the first two rows of the details screen. The FeatureScreens helpers read
 * the rows and the top fragment of the current screen.
 */
package com.calterix.android.meplan.guidedtours;

import static org.junit.Assert.*;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.AppHost;
import com.calterix.android.meplan.FeatureScreens;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.drawer.DrawerItemKind;
import com.calterix.android.meplan.tableview.TableItemKind;
import com.calterix.android.meplan.tableview.TableItemProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The guided tours by name and the details of a tour.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidedToursScreensTest
{
	@Test
	public void toursByNameAndATapShowsTheTour() throws Exception
	{
		MainActivity activity = AppHost.start();
		FeatureScreens.openDrawerEntry(activity, DrawerItemKind.GuidedTours);
		assertTrue(FeatureScreens.top(activity) instanceof GuidedToursFragment);
		// Rows 0 and 2 pin the order of the test data; row 1 is not checked.
		assertEquals("PV Newcomers Tour", ((GeoItem) FeatureScreens.rows(activity).get(0).obj).getProperty("NAME"));
		assertEquals("Storage Tour", ((GeoItem) FeatureScreens.rows(activity).get(2).obj).getProperty("NAME"));

		FeatureScreens.tapRow(activity, 2);
		assertTrue(FeatureScreens.top(activity) instanceof GuidedTourDetailsFragment);
		// The details screen puts the tour's name in a headline row, read through the
		// NewsHeadline_Headline property, followed by a NewsTeaser row.
		assertEquals("Storage Tour", FeatureScreens.rows(activity).get(0).getString(TableItemProperty.NewsHeadline_Headline));
		assertEquals(TableItemKind.NewsTeaser, FeatureScreens.rows(activity).get(1).itemKind);
	}
}
