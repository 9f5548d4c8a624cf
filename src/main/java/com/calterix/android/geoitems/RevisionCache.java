/*
 * A process-wide singleton for the current data revision, kept in SharedPreferences and refreshed
 * from TilesWebService. ts starts at 0, so the first mustUpdate returns true. After a successful
 * fetch it stays false for an hour while the revision is positive. A fetch returning zero or less
 * leaves revision and ts unchanged, so the next call retries.
 */
package com.calterix.android.geoitems;

import android.content.Context;
import android.content.SharedPreferences;

class RevisionCache{
	private long ts = 0;
	private int revision = 0;
	/**
	 * One hour: 1000 × 60 × 60 = 3,600,000 ms.
	 */
	private final long ValidTSDiff = 1000L * 60 * 60;
	private static RevisionCache instance;
	
	private RevisionCache(Context context){
		SharedPreferences prefs = context.getSharedPreferences("com.calterix.android.maps", Context.MODE_PRIVATE);
		revision = prefs.getInt("REVISION", 0);
	}
	
	public synchronized int getRevision(){
		return revision;
	}
	
	/**
	 * The first caller's context loads the stored revision, and contexts passed later are ignored.
	 */
	public static synchronized RevisionCache getInstance(Context context){
		if(instance == null)
			instance = new RevisionCache(context);
		return instance;					
	}
	
	public synchronized boolean mustUpdate(){
		return (revision <= 0) || (System.currentTimeMillis() - ts > this.ValidTSDiff);
	}

	public synchronized boolean hasValidRevision(){
		return (revision > 0);
	}

	private synchronized void storeToFile(Context context){
		SharedPreferences prefs = context.getSharedPreferences("com.calterix.android.maps", Context.MODE_PRIVATE);
		prefs.edit().putInt("REVISION", revision).commit();		
	}
	
	public synchronized void updateRevision(Context context, String apiKey){						
		TilesWebService tilesWebService = new TilesWebService();
		int newRevision = tilesWebService.getRevision(apiKey);
		if(newRevision > 0) {
			ts = System.currentTimeMillis();
			if(newRevision != revision){					
				revision = newRevision;
				storeToFile(context);
			}					
		}				
	}
	
}
