/*
 * Loads geo items for a latitude/longitude rectangle on a dedicated looper thread and delivers
 * them to a callback on the UI thread. start stores the rectangle in currentRect, starts the
 * worker on first use and posts a message. The handler then runs loadGeoItems, which reads
 * currentRect rather than the message, so a burst of starts loads the newest rectangle.
 * loadGeoItems refreshes the shared RevisionCache, asks TilesWebService for tiles at each
 * configured level, downloads missing ones into a per-revision directory and merges all cached
 * tiles into one list. A null message from cancel ends the loop.
 */
package com.calterix.android.geoitems;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.maps.DirTools;
import com.calterix.android.maps.RelPoint;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

public class GeoItemProvider {
	private final IGeoItemProviderCallback callback;
	private final Activity activity;
	private final String kind;
	private Object tag;
	/**
	 * In loadGeoItems, corner 1 gives the start tile indices and corner 2 the end indices, and the
	 * code does not swap them.
	 */
	class GeoItemProviderRect {
		public double latitude1;
		public double longitude1;
		public double latitude2;
		public double longitude2;
	}
	
	private GeoItemProviderRect currentRect;	
	private String apiKey;
	/**
	 * loadGeoItems examines only levels 1 to 24, and an empty set makes every load fetch nothing.
	 */
	private final HashSet<Integer> validLevelOfDetailsCollection;
	private Handler mLoopHandler;
	/**
	 * Volatile, so the polling loop in start sees the worker's write, which follows the assignment
	 * of mLoopHandler.
	 */
	private volatile boolean isMessageLoopInit = false;
	private String cryptoKey = null;
	/**
	 * Only the URL-only getCachedGeoItems honours this setting.
	 */
	private boolean useCompression = false;
	
	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	public synchronized ArrayList<GeoItem> getGeoItems() {
		return geoItems;
	}
	protected String getCryptoKey() {
		return cryptoKey;
	}

	protected void setCryptoKey(String cryptoKey) {
		this.cryptoKey = cryptoKey;
	}

	public synchronized void setGeoItems(ArrayList<GeoItem> geoItems) {
		this.geoItems = geoItems;
	}
	
	private ArrayList<GeoItem> geoItems = new ArrayList<GeoItem>();
	/**
	 * Maps each tile URL to its items. Entries are never removed, so a tile is read once per
	 * provider and appears in every later result.
	 */
	private TreeMap<String, CachedGeoItems> cachedItems = new TreeMap<String, GeoItemProvider.CachedGeoItems>();
	/**
	 * Holds the tile ranges already requested from TilesWebService, so a repeated range skips the
	 * web request.
	 */
	HashSet<String> queriedTiles = new HashSet<String>();

	/**
	 * POIs use level 15 and Buildings level 12. Any other kind leaves the level set empty, so
	 * loads return nothing.
	 */
	public GeoItemProvider(Activity activity, String apiKey, GeoItemKind kind, IGeoItemProviderCallback callback) {
		this.callback = callback;
		this.activity = activity;
		this.apiKey = apiKey;
		this.validLevelOfDetailsCollection = new HashSet<Integer>();
		if (kind == GeoItemKind.POIs){
			validLevelOfDetailsCollection.add(15);
			this.kind = "POIS";
		}
		else
		if (kind == GeoItemKind.Buildings){
			validLevelOfDetailsCollection.add(12);
			this.kind = "BUILDINGS";
		}
		else
			this.kind = "UNDEF";
		CheckPermissions.checkPermissions(activity);
	}
	
	public GeoItemProvider(Activity activity, String apiKey, String kind, 
			int[] levelOfDetails, IGeoItemProviderCallback callback) {
		this.callback = callback;
		this.activity = activity;
		this.kind = kind;
		this.apiKey = apiKey;
		this.validLevelOfDetailsCollection = new HashSet<Integer>();
		for(int validLevelOfDetails : levelOfDetails){
			this.validLevelOfDetailsCollection.add(validLevelOfDetails);
		}
		CheckPermissions.checkPermissions(activity);
	}
	
	/**
	 * A message with a null payload quits the worker's looper; clearing thread and the ready flag
	 * makes the next start create a new worker and wait for its handler.
	 */
	public void cancel(){
		if (mLoopHandler != null) {
			Message msg = Message.obtain(mLoopHandler);
			msg.obj = null;
			mLoopHandler.sendMessage(msg);
		}
		thread = null;
		isMessageLoopInit = false;
	}
	protected boolean isUseCompression() {
		return useCompression;
	}

	protected void setUseCompression(boolean useCompression) {
		this.useCompression = useCompression;
	}
	
	class CachedGeoItems {
		public final GeoItem[] geoItems;

		public CachedGeoItems(GeoItem[] geoItems){
			this.geoItems = geoItems;
		}
	}

	/**
	 * Deletes every cache file whose name starts with kind, decrypted copies included, so a fresh
	 * download leaves one file of this kind.
	 */
	protected void cleanUpDir(){
		File root = new File(activity.getCacheDir() + "");
		File[] files = root.listFiles();
		for(File file : files){
			if(file.getName().startsWith(kind)) 
				file.delete();
		}
	}
			
	/**
	 * Downloads the URL once into the cache directory under kind and the URL hash, decrypting into
	 * a temporary copy when a key is set. Any exception yields an empty GeoItems, not null.
	 */
	protected GeoItems getCachedGeoItems(String fullURL){
		try{
			GeoItems res;
			
			String fileName = activity.getCacheDir() + "/" + kind + "_" + HashTools.GetHash(fullURL);
			File file = new File(fileName);
			if(!file.exists()){
				cleanUpDir();
				InputStream sin = new BufferedInputStream(new URL(fullURL).openStream());
				// The gzip stream wraps the network stream, so the file is written already
				// decompressed.
				if(useCompression) sin = new GZIPInputStream(sin);
				FileOutputStream sout = new FileOutputStream(file);
				byte[] buffer = new byte[100 * 1024];
				for(;;){
					int count = sin.read(buffer);
					if(count < 0) break;
					sout.write(buffer, 0, count);	 						
				}
				sout.flush();
				sout.close();
			}
			if(cryptoKey != null){
				String decryptedFileName = activity.getCacheDir() + "/" + kind + "_d_" + HashTools.GetHash(fullURL);
				File decryptedFile = new File(decryptedFileName);
				FileInputStream inputStream = new FileInputStream(file);
				byte[] buffer = new byte[(int) file.length()];
				inputStream.read(buffer);
				inputStream.close();
				buffer = Crypto.decrypt(buffer, cryptoKey);				
				FileOutputStream sout = new FileOutputStream(decryptedFile);
				sout.write(buffer, 0, buffer.length);
				sout.flush();
				sout.close();
				file = decryptedFile;				
			}
			
			res = new GeoItems();
			FileInputStream inputStream = new FileInputStream(file);
			Deserializer des = new Deserializer(inputStream);
			res.deserialize(des);
			des.close();
			inputStream.close();
			if(cryptoKey != null){
				file.delete();
			}
			return res;
		}
		catch(Exception e){
			return new GeoItems();
		}
	}
	
	/**
	 * Caches the download in the directory of the given revision, with no decompression or
	 * decryption. It returns null on any failure so that loadGeoItems reports an error.
	 */
	protected GeoItems getCachedGeoItems(String fullURL, int revision){
		GeoItems res;
		String dirName = DirTools.getRevisionDir(activity, revision);
		String fileName = dirName + "/" + HashTools.GetHash(fullURL);
		try{
			File file = new File(fileName);
			if(!file.exists()){
				BufferedInputStream sin = new BufferedInputStream(new URL(fullURL).openStream());
				FileOutputStream sout = new FileOutputStream(file);
				byte[] buffer = new byte[100 * 1024];
				for(;;){
					int count = sin.read(buffer);
					if(count < 0) break;
					sout.write(buffer, 0, count);	 						
				}
				sout.flush();
				sout.close();
			}
			res = new GeoItems();
			FileInputStream inputStream = new FileInputStream(file);
			Deserializer des = new Deserializer(inputStream);
			if(!res.deserialize(des)){
				// unreadable cache file: drop it so it is fetched again next time
				file.delete();
				res = null;
			}
			des.close();
			inputStream.close();
		}
		catch(Exception e){
			res = null;
		}
		return res;
	}
	
	private Thread thread;
	
	/**
	 * Looper.prepare must come before the Handler, whose no-argument constructor binds to the
	 * current thread's looper. Priority 1 is slightly below Android's default of 0.
	 */
	protected void provideGeoItems(){
        Looper.prepare();

        android.os.Process
                .setThreadPriority(1);

        mLoopHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	// Exceptions are swallowed so that one failed message does not end the loop.
            	try{
                    // a message without payload ends the loop
                    if (msg.obj == null) {
                        Looper.myLooper().quit();
                    } else {
                        loadGeoItems();
                    }
            	}
            	catch(Exception e){
            	}
            }
        };
        // Set only after mLoopHandler is assigned, which releases start from its wait.
        isMessageLoopInit = true;
				
        Looper.loop();				
	}
	
	/**
	 * Reports OnLoaded only when a tile was added, and OnError when no revision exists or anything
	 * throws.
	 */
	protected void loadGeoItems(){
		try{
		boolean newTileAdded = false;
		RevisionCache revisionCache = RevisionCache.getInstance(activity);
		if (revisionCache.mustUpdate())
			revisionCache.updateRevision(activity, apiKey);
		
		if(revisionCache.hasValidRevision()){
			GeoItemProviderRect rect = this.currentRect;
			for (int levelOfDetails = 1; levelOfDetails <= 24; levelOfDetails ++){
				if (validLevelOfDetailsCollection.contains(levelOfDetails)){
					// At level 15 this is 32768 tiles per axis, so a relative x of 0.5 falls in
					// tile 16384.
					int tilesForLevel = (int)Math.pow(2, levelOfDetails);
					RelPoint relPoint1 = MapTileSystem.latLongToRelPoint(rect.latitude1, rect.longitude1);
					RelPoint relPoint2 = MapTileSystem.latLongToRelPoint(rect.latitude2, rect.longitude2);
					int startTileX = (int)(relPoint1.x * tilesForLevel);
					int endTileX = (int)(relPoint2.x * tilesForLevel);
					int startTileY = (int)(relPoint1.y * tilesForLevel);
					int endTileY = (int)(relPoint2.y * tilesForLevel);

					// With kind POIS, level 15 and tiles 16384 to 16385 by 10900 to 10901, the key
					// is POIS#15#16384#10900#16385#10901. The same area at another level is
					// queried separately.
					String key = kind + "#" + levelOfDetails + "#" + startTileX + "#" + startTileY + 
							"#" + endTileX + "#" + endTileY;
					if (!queriedTiles.contains(key)){
						TilesWebService tilesWebService = new TilesWebService();
						ArrayList<TileInfo> tiles = tilesWebService.getTilesByBoundingBox(
								activity, apiKey, this.kind, levelOfDetails, startTileX, startTileY, endTileX, endTileY, revisionCache.getRevision());
						for(TileInfo tile : tiles){
							if (!cachedItems.containsKey(tile.getUrl())){
									GeoItems geoItems = getCachedGeoItems(tile.getUrl(), revisionCache.getRevision());
									if (geoItems == null){
										// The exception skips queriedTiles.add below, so this
										// range is queried again on the next load.
										throw new Exception("file corrupted");
									}
									for(GeoItem item : geoItems.getItems()){
										item.setLocationID(tile.getLocationID());
									}
									cachedItems.put(tile.getUrl(), new CachedGeoItems(geoItems.getItems()));
									newTileAdded = true;
							}
						}
						queriedTiles.add(key);
					}
				}
			}
			// A rectangle whose tiles are all cached produces no callback at all.
			if(newTileAdded){
				// The list is rebuilt from every cached tile, not just the new ones, in the
				// TreeMap's URL order.
				ArrayList<GeoItem> geoItems = new ArrayList<GeoItem>();
				for(CachedGeoItems items : cachedItems.values()){
					for(GeoItem geoItem : items.geoItems) geoItems.add(geoItem);
				}
				this.setGeoItems(geoItems);
				activity.runOnUiThread(new Runnable() {				
					public void run() {
						// getGeoItems is read when the UI thread runs this, so it may already
						// return a newer list.
						callback.OnLoaded(getGeoItems()); 
					}
				});
			}
		}
		else{
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					callback.OnError(); 
				}
			});
		}
		}
		catch(Exception e){
			Log.e("GeoItemProvider", "Exception in loadGeoItems", e);
			activity.runOnUiThread(new Runnable() {				
				public void run() {
					callback.OnError(); 
				}
			});			
		}
	}
		
	/**
	 * Like cancel, quits the worker's looper once the rectangles already posted are loaded; the
	 * next start creates a new worker thread.
	 */
	public void stop(){
		cancel();
	}

	/**
	 * The first call, or the first after cancel, starts the worker and polls every 100 ms until
	 * its handler exists. A failed post is dropped silently.
	 */
	public void start(double latitude1, double longitude1, double latitude2, double longitude2){
		GeoItemProviderRect rect = new GeoItemProviderRect();
		rect.latitude1 = latitude1;
		rect.longitude1 = longitude1; 
		rect.latitude2 = latitude2;
		rect.longitude2 = longitude2; 
		currentRect = rect;
		if (thread == null){
			thread = new Thread(new Runnable() {
				
				public void run() {		
					provideGeoItems();
				}
			});
			thread.setName("GeoItemProvider: " + this.kind);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
			while(!isMessageLoopInit) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		try{
			Message msg = Message.obtain(mLoopHandler);
			msg.obj = rect;
			mLoopHandler.sendMessage(msg);	
		}
		catch(Exception e){
			
		}
	}
}
