package com.calterix.android.meplan;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import stubserver.StubServer;

/**
 * Starts the app against the local server and its fair data: prints the title and the rows on
 * screen (also kept in target/meplan-start.txt) and saves the screen as target/meplan-start.png.
 * Not part of the test run; started with
 * mvn -B -q test -Dtest=StartApp && cat target/meplan-start.txt
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		// the access points as the venue's first reference scan measured them
		ArrayList<ScanResult> scan = new ArrayList<ScanResult>();
		Element venue = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(StubServer.dataDir(), "locator/venue-1.xml")).getDocumentElement();
		NodeList aps = ((Element) venue.getElementsByTagName("scan").item(0)).getElementsByTagName("ap");
		for (int i = 0; i < aps.getLength(); i++)
		{
			Element ap = (Element) aps.item(i);
			scan.add(AppHost.accessPoint(ap.getAttribute("ssid"), ap.getAttribute("mac"), Integer.parseInt(ap.getAttribute("rssi"))));
		}
		AppHost.prepare();
		MainActivity activity = AppHost.launch().get();
		AppHost.giveScanResults(scan);
		assertTrue("the fair data did not load", AppHost.awaitLoaded(activity, 30000));
		AppHost.giveScanResults(new ArrayList<ScanResult>());
		// the images arrive over the network
		for (int i = 0; i < 100; i++)
		{
			AppHost.idle();
			Thread.sleep(20);
		}

		View decor = activity.getWindow().getDecorView();
		int width = decor.getResources().getDisplayMetrics().widthPixels;
		int height = decor.getResources().getDisplayMetrics().heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);

		StringBuilder report = new StringBuilder();
		report.append("Title: ").append(activity.getActionBar().getTitle()).append('\n');
		ListView list = (ListView) activity.getRootFragment().getView().findViewById(R.id.listItems);
		for (int i = 0; i < list.getChildCount(); i++)
		{
			StringBuilder row = new StringBuilder();
			collectTexts(list.getChildAt(i), row);
			if (row.length() > 0)
				report.append("Row ").append(list.getFirstVisiblePosition() + i).append(": ").append(row).append('\n');
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target", "meplan-start.png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		report.append("Screenshot: ").append(file.getAbsolutePath()).append('\n');
		System.out.print(report);
		// the test run sends the output to a file; the report is kept next to the screenshot
		FileOutputStream text = new FileOutputStream(new File("target", "meplan-start.txt"));
		text.write(report.toString().getBytes("UTF-8"));
		text.close();
	}

	private static void collectTexts(View view, StringBuilder out)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
		{
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0)
				out.append(out.length() > 0 ? " | " : "").append(text);
		}
		else if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collectTexts(group.getChildAt(i), out);
		}
	}
}
