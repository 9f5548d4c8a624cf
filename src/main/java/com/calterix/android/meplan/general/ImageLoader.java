/*
 * Fetches a bitmap for an http URL on a background thread and shows it in an ImageView. Downloads
 * go to a file in the app cache directory named after the URL's hashCode, and that file is reused
 * until it is an hour old. run() decodes the file off the UI thread, then posts to the image view
 * to set the bitmap. When a progress bar was given, it also takes the bar and placeholder out of
 * their parent. Every entry point returns early while TableAdapter.busy is set.
 */
package com.calterix.android.meplan.general;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.tableview.TableAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

public class ImageLoader implements Runnable {

	private Bitmap image = null;
	/**
	 * Set true once run finishes, whether or not a bitmap was decoded.
	 */
	private boolean isLoaded = false;
	private String loadUrl;

	private static LinkedList<Bitmap> bitmapCache = new LinkedList<Bitmap>();
	
	/**
	 * for memory debugging
	 */
	private static long cntLoaded;
	private static long cntLoadedFromServer;
	private String log = "";	// for debugging

	private final ImageView imageView;
	private ProgressBar progressBar;
	private ViewGroup progressBarParent;
	private final ImageView placeholderImg;

	public ImageLoader() {	// for debugging
		this.imageView = null;
		this.placeholderImg = null;
	}
	
	public ImageLoader(ImageView imageView) {
		this.imageView = imageView;
		this.placeholderImg = null;
	}
	
	public ImageLoader(ImageView imageView, ProgressBar progBar, ViewGroup progressBarParent, ImageView placeholderImg) {
		this.imageView = imageView;
		this.progressBar = progBar;
		this.progressBarParent = progressBarParent;
		this.placeholderImg = placeholderImg;
		this.log = "mit progressbar";
	}
	
	/**
	 * Get the loaded image. Will return null if image had not been loaded.
	 */
	public Bitmap getImage() {
		return image;
	}

	public boolean isLoaded() {
		return this.isLoaded;
	}

	private static File getFile(String url) {
		return new File(MainActivity.getInstance().getCacheDir(), "image_"
				+ url.hashCode() + ".dat");
	}

	protected static boolean mustLoadFromServer(File file) {
		boolean loadFromServer;
		if (!file.exists())
			loadFromServer = true;
		else {
			long diffInMilisec = System.currentTimeMillis()
					- file.lastModified();
			long diffInSec = diffInMilisec / 1000;
			long diffInMin = diffInSec / 60;
			long diffInHours = diffInMin / 60;
			// Counts whole hours by integer division: a file 59 minutes old gives 0 and is reused,
			// one 61 minutes old gives 1 and is fetched again.
			loadFromServer = diffInHours >= 1;
		}
		return loadFromServer;
	}

	/**
	 * Any IOException yields null. A fresh download first overwrites the cache file, so the cached
	 * and downloaded paths both decode from disk.
	 */
	public static Bitmap loadImageViaURL (String url, boolean waitForImage, String log) {
		Bitmap image = null;
		boolean loadFromServer;
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			File file = getFile(url);
			loadFromServer = mustLoadFromServer(file);
			if (loadFromServer) {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();

				byte[] bytes = new byte[10000];
				// Overwrites the cache file, in chunks of at most 10000 bytes. A download that
				// breaks off leaves no file behind, so it is not reused as the cached image.
				FileOutputStream fout = new FileOutputStream(file);
				try {
					while (true) {
						int numRead = is.read(bytes);
						if (numRead < 0)
							break;
						fout.write(bytes, 0, numRead);
					}
					fout.flush();
				} catch (IOException e) {
					file.delete();
					throw e;
				} finally {
					is.close();
					fout.close();
					conn.disconnect();
				}
			}
			file = getFile(url);
			FileInputStream fin = new FileInputStream(file);
			image = BitmapFactory.decodeStream(fin);
			
			// Only callers passing waitForImage retry: up to 20 reopen-and-decode attempts, 100 ms
			// apart, about two seconds in all.
			if (image == null && waitForImage) {
				// retry while the cached file may still be in progress
				for (int i = 0; i < 20; i++) {
					try {
						Thread.sleep(100);
						fin.close();
						fin = new FileInputStream(file);
						image = BitmapFactory.decodeStream(fin);
						if (image != null)
							break;
					} catch (InterruptedException e) {
						Log.e("ImageLoader", e.getMessage(), e);
					}
				}
			}
			fin.close();
		} catch (IOException e) {
			e.printStackTrace();
			image = null;
		}

		return image;
	}

	private static void logMem(Bitmap b) {
		long heap = Debug.getNativeHeapAllocatedSize();
		Log.w("ImageLoader loadImageViaURL", "bwidth " + b.getWidth()
				+ ", heap " + heap + ", cntLoadedFromServer " + cntLoadedFromServer
				+ ", cntLoaded " + cntLoaded);
	}
	
	/**
	 * Get the image URL for the specified element.
	 * 
	 * @param item The item to get the logo for.
	 * @param property The property to take. If the property has no value, an empty string will be returned.
	 */
	protected String getImageURL(GeoItem item, String property) {
		String val = item.getProperty(property);
		item.getProperties().toString();
		if (val != null && !val.equalsIgnoreCase("")) {
			item.getProperty("IMAGE");
		}
		// A missing property yields an empty string, which loadImage treats as invalid and
		// replaces with the default.
		if (val == null)
			val = "";
		return val;
	}

	public void loadImage(GeoItem item, String property, String defaultLogo) {
		if(TableAdapter.busy)
			return;
		loadImage(getImageURL(item, property), defaultLogo);
	}

	/**
	 * Requires a non-empty string starting with http, so https passes too; anything else counts as
	 * invalid.
	 */
	protected boolean isValidURL(String url) {
		return url != null && url.length() != 0 && url.startsWith("http");
	}

	public void loadImage(String loadUrl, String defaultLogo) {
		if(TableAdapter.busy)
			return;
		// An invalid URL falls back to defaultLogo; if that is invalid as well, no thread starts
		// and the view is left as it was.
		if(!isValidURL(loadUrl))
			loadUrl = defaultLogo;
		if (isValidURL(loadUrl)) {
			this.loadUrl = loadUrl;
			new Thread(this).start();
		}
	}

	@Override
	public void run() {
		try {
			if(TableAdapter.busy)
				return;
			// Retrying is enabled exactly when a progress bar was supplied, so only the
			// four-argument constructor waits for a file still being written.
			image = loadImageViaURL(loadUrl, progressBar!=null, log);
			isLoaded = true;
		} catch (Exception err) {
			Log.e("ImageLoader", "", err);
			// Failures are logged and still count as loaded.
			isLoaded = true;
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (imageView != null) {
			// View changes must happen on the UI thread, hence the post to the image view.
			imageView.post(new Runnable() {
				@Override
				public void run() {
					if (image != null) {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
							if (progressBarParent != null) {
								progressBarParent.removeView(placeholderImg);
								progressBarParent.removeView(progressBar);
							}
						}
						imageView.setImageBitmap(image);
					} else {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
							if (progressBarParent != null)
								progressBarParent.removeView(progressBar);
						}
					}
				}
			});
		}

	}

}
