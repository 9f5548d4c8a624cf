/*
 * Downloads the queued bundles one after another on a worker thread and unpacks each reply zip
 * into a folder per venue. add queues a name, version and venue id under the object's lock.
 * startAsync runs run on a new thread, which snapshots the queue, loads every entry and then fires
 * resultEvent once with the overall outcome.
 */
package com.calterix.android.locator.bundle;

import com.calterix.android.locator.base.GOinEvent;
import com.calterix.android.locator.base.LocationServiceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches venue bundles in the background into rootDir/Location_&lt;id&gt;/&lt;bundle&gt;/, then fires the
 * result event with this updater as sender and "done" (or "error") as tag. Request:
 * GET .../GetBundle.aspx?location=42&amp;bundle=WifiRefMap&amp;version=1&amp;apiKey=...; reply: a zip of the
 * bundle's files.
 */
public class Bundle_Updater implements Runnable
{
	private final GOinEvent resultEvent;
	private final File rootDir;
	/**
	 * Each entry is {bundle name, version as Integer, venue id as Integer}; run casts the three
	 * slots in that order.
	 */
	private final ArrayList<Object[]> bundles = new ArrayList<Object[]>();
	
	public Bundle_Updater(GOinEvent resultEvent, File rootDir)
	{
		this.resultEvent = resultEvent;
		this.rootDir = rootDir;
	}
	
	public synchronized void add(String bundleName, int version, int locationID)
	{
		bundles.add(new Object[] { bundleName, version, locationID });
	}
	
	public void startAsync()
	{
		new Thread(this, "BundleUpdater").start();
	}
	
	public void run()
	{
		boolean allOk = true;
		Object[][] todo;
		synchronized (this)
		{
			// Copied under the lock so add can keep appending while downloads run; entries added
			// after this copy are not fetched by this run.
			todo = bundles.toArray(new Object[bundles.size()][]);
		}
		for (Object[] bundle : todo)
		{
			// &= does not short-circuit, so a failed bundle does not stop the later ones; a single
			// false turns the final tag into error.
			allOk &= load((String) bundle[0], (Integer) bundle[1], (Integer) bundle[2]);
		}
		resultEvent.fireEvent(this, allOk ? "done" : "error");
	}
	
	private boolean load(String bundleName, int version, int locationID)
	{
		try
		{
			String apiKey = LocationServiceManager.getInstance().getApiKey();
			URL url = new URL(Bundle_WifiServices.SERVICE_URL + "GetBundle.aspx?location=" + locationID
					+ "&bundle=" + URLEncoder.encode(bundleName, "UTF-8") + "&version=" + version
					+ "&apiKey=" + URLEncoder.encode(apiKey == null ? "" : apiKey, "UTF-8"));
			File bundleDir = new File(new File(rootDir, "Location_" + locationID), bundleName);
			bundleDir.mkdirs();
			ZipInputStream zip = new ZipInputStream(url.openConnection().getInputStream());
			try
			{
				byte[] buffer = new byte[8192];
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null)
				{
					if (entry.isDirectory()) continue;
					// Only the last name part of the entry is kept, so every file lands directly
					// in bundleDir, and a later entry with the same name overwrites an earlier
					// one.
					OutputStream out = new FileOutputStream(new File(bundleDir, new File(entry.getName()).getName()));
					try
					{
						int count;
						while ((count = zip.read(buffer)) > 0) out.write(buffer, 0, count);
					}
					finally
					{
						out.close();
					}
				}
			}
			finally
			{
				zip.close();
			}
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}
}
