package com.calterix.android.locator.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Set;

/**
 * Local index of the MAC addresses of each venue whose maps were loaded, so a venue is found
 * again without the server.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME="locator.db";
	private static final int DATABASE_VERSION=1;
	
	public DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE location_mac (location_id INTEGER NOT NULL, mac INTEGER NOT NULL, PRIMARY KEY (location_id, mac))");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS location_mac");
		onCreate(db);
	}
	
	/**
	 * Returns the venue that knows most of the given MAC addresses, or -1 if none knows any.
	 */
	public synchronized int findLocation(MacAddress[] macs)
	{
		if (macs==null || macs.length==0) return -1;
		StringBuilder placeholders=new StringBuilder();
		String[] args=new String[macs.length];
		for (int i=0; i<macs.length; i++)
		{
			placeholders.append(i==0 ? "?" : ",?");
			args[i]=Long.toString(macs[i].getLongVal());
		}
		int result=-1;
		Cursor cursor=getReadableDatabase().rawQuery(
				"SELECT location_id, COUNT(*) AS hits FROM location_mac WHERE mac IN ("+placeholders+") GROUP BY location_id ORDER BY hits DESC, location_id LIMIT 1",
				args);
		try
		{
			if (cursor.moveToFirst()) result=cursor.getInt(0);
		}
		finally
		{
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Replaces the stored MAC addresses of the venue.
	 */
	public synchronized void fillLocation(int locationID, Set<MacAddress> macs)
	{
		SQLiteDatabase db=getWritableDatabase();
		db.beginTransaction();
		try
		{
			db.delete("location_mac", "location_id = ?", new String[] { Integer.toString(locationID) });
			ContentValues values=new ContentValues();
			for (MacAddress mac : macs)
			{
				values.put("location_id", locationID);
				values.put("mac", mac.getLongVal());
				db.insertWithOnConflict("location_mac", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
}
