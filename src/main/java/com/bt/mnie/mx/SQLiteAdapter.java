/*
 * Looks up Wi-Fi network records by SSID in a local SQLite database, reached through a nested
 * SQLiteOpenHelper. Callers open the adapter for reading or writing, then query or change rows,
 * then close it. getDBVersion opens and closes the database itself, while getWifiDetails, insert
 * and deleteAll need an already opened adapter. When a query step fails, the error is logged, and
 * a check of whether the WIFIDATA table exists adds a clearer log line. A database version change
 * makes the helper's onUpgrade call DataBaseWrapper.createDataBase.
 */
package com.bt.mnie.mx;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;

public class SQLiteAdapter {
	public static final String MYDATABASE_NAME = "dbupdate.sqlite";
	public static final String MYDATABASE_TABLE = "WIFIDATA";
	public static final int MYDATABASE_VERSION = 1;
	public static final String KEY_CONTENT = "PK";
	/** Logcat tag */
	public static final String TAG = "com.bt.mnie.mx";

	private SQLiteHelper sqLiteHelper;
	private SQLiteDatabase sqLiteDatabase;

	private Context context;

	/**
	 * onCreate creates no tables, and the WIFIDATA table is only ever read or changed in this
	 * class, never created.
	 */
	public class SQLiteHelper extends SQLiteOpenHelper {

		public SQLiteHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		// Called when no database exists in disk and the helper class needs
		// to create a new one.
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.e(TAG, "SQLiteAdaptor Trying to create DB");
		}

		// Called when there is a database version mismatch meaning that
		// the version of the database on disk needs to be upgraded to
		// the current version.
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Log the version upgrade.
			Log.e(TAG, "SQLiteAdaptor Trying to upgrade the db");
			// The outer adapter's context is passed on. An IOException is rethrown as an Error,
			// which the RuntimeException handlers in this class do not catch.
			DataBaseWrapper myDbHelper = DataBaseWrapper.getInstance(SQLiteAdapter.this.context);
			try {
                myDbHelper.createDataBase();
            } catch (IOException e) {
                Log.e(TAG, "Failed to copy the SSID database to the device");
                throw new Error("Unable to use SSID database");
            }	
		}
	}

	public SQLiteAdapter(Context c) {
		context = c;
	}

	public SQLiteAdapter openToRead() throws SQLException {
		sqLiteHelper = new SQLiteHelper(context, MYDATABASE_NAME, null,
				MYDATABASE_VERSION);
		sqLiteHelper.close();
		sqLiteDatabase = sqLiteHelper.getReadableDatabase();
		return this;
	}

	public SQLiteAdapter openToWrite() throws SQLException {
		sqLiteHelper = new SQLiteHelper(context, MYDATABASE_NAME, null,
				MYDATABASE_VERSION);
		sqLiteDatabase = sqLiteHelper.getWritableDatabase();
		return this;
	}

	/**
	 * sqLiteHelper is set only by openToRead or openToWrite, so one of them must run before close.
	 */
	public void close() {
		sqLiteHelper.close();
	}

	/**
	 * Only the PK column is filled. The result is the new row id, or -1 if SQLiteDatabase.insert
	 * fails.
	 */
	public long insert(String content) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_CONTENT, content);
		return sqLiteDatabase.insert(MYDATABASE_TABLE, null, contentValues);
	}

	/**
	 * A null where clause removes every row. The result is the number of rows deleted.
	 */
	public int deleteAll() {
		return sqLiteDatabase.delete(MYDATABASE_TABLE, null, null);
	}

	/**
	 * Returns the method column of the row whose SSID is 'zzdbversion', or "" when that row is
	 * missing or cannot be read. The method opens the database itself and closes the helper before
	 * it returns.
	 */
	public String getDBVersion() {
		this.openToRead();
		String returnValue = "";
		String q = "SELECT method FROM " + MYDATABASE_TABLE
				+ " WHERE SSID = 'zzdbversion' LIMIT 1;";
		Boolean checkDB = false;

		Cursor cursor = null;
    	try  {
	        cursor = sqLiteDatabase.rawQuery(q, null);
	        try {
	        	cursor.moveToFirst();
	        
	    		// LIMIT 1 means the loop body runs at most once.
	    		while (cursor.isAfterLast() == false) {
	    			try {
	    				returnValue = cursor.getString(0);
	    			} catch (RuntimeException ex) {
	    				Log.d(TAG,
	    						"SQLiteAdaptor Error occured trying to get the DB version");
	    				checkDB = true;
	    			}
	    			cursor.moveToNext();
	    		}
	        } catch (RuntimeException ex) {
	        	Log.d(TAG,
						"SQLiteAdaptor Error occured itterating through the SSID result cursor "
								+ ex.getMessage()
								+ "\r\n" + q);
				checkDB = true;
        	} 
        } catch (RuntimeException ex) {
			Log.d(TAG,
					"SQLiteAdaptor Unable to to run rawQuery against the SQLite Database\r\n"
							+ ex.getMessage()
							+ "\r\n" + q);
			checkDB = true;
		}finally  {        	
	        if (cursor != null)
	        {
	        	cursor.close();
	        }
	    }
		// The table check runs only after a failure, and its result is only logged; the method
		// still returns whatever was read.
		if (checkDB && !checkTableExists())
		{
			Log.e(TAG, "SQLiteAdaptor The WiFi Data table doesn't exist in the database!");
		}	
		close();
		return returnValue;
	}

	/**
	 * Doubling single quotes keeps the SSID inside the quoted SQL literal; for example, O'Hare
	 * becomes O''Hare. The database must already be open. The result is the empty record when no
	 * row matches or a conversion fails.
	 */
	public WiFiData getWifiDetails(String ssid_unclean) {
		// need to clean up the SSID to avoid SQL injection attacks
		String ssid = ssid_unclean.replace("'", "''");

		String q = "SELECT prefix, suffix, wepKey, wifiAuth, method, operator, ssid, wifienc, decoration, btamx FROM "
				+ MYDATABASE_TABLE + " WHERE SSID = '" + ssid + "' LIMIT 1;";
		WiFiData WiFiRecord = WiFiData.getEmpty();
		Boolean checkDB = false;

		Cursor cursor = null;
    	try  {
	        cursor = sqLiteDatabase.rawQuery(q, null);
			try  {
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					try {
						// The column order in the query must match the constructor's parameter
						// order, and btamx is read as an int.
						WiFiRecord = new WiFiData(cursor.getString(0),
								cursor.getString(1), cursor.getString(2),
								cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6),
								cursor.getString(7), cursor.getString(8),
								cursor.getInt(9));
					} catch (RuntimeException ex) {
						Log.d(TAG,
								"SQLiteAdaptor Error occured trying to convert Data from SQLite to an object, check the DB and code versions match "
										+ ssid_unclean
										+ "\r\n"
										+ ex.getMessage()
										+ "\r\n"
										+ q);
						checkDB = true;
					}
					cursor.moveToNext();
				}
			} catch (RuntimeException ex) {
				Log.d(TAG,
						"SQLiteAdaptor Error occured itterating through the SSID result cursor "
								+ ssid_unclean
								+ "\r\n"
								+ ex.getMessage()
								+ "\r\n"
								+ q);
				checkDB = true;
			}
    	} catch (RuntimeException ex) {
			Log.d(TAG,
					"SQLiteAdaptor Unable to to run rawQuery against the SQLite Database "
							+ ssid_unclean
							+ "\r\n"
							+ ex.getMessage()
							+ "\r\n"
							+ q);
			checkDB = true;
    	} finally {
    		if (cursor != null)
    		{
    			cursor.close();
    		}	
    	}
		if (checkDB && !checkTableExists())
		{
			Log.e(TAG, "SQLiteAdaptor The WiFi Data table doesn't exist in the database!");
		}
		return WiFiRecord;
	}

	/**
	 * Looks for a WIFIDATA entry in sqlite_master. The result is false both when none is found and
	 * when the query throws.
	 */
	public boolean checkTableExists() {
		Boolean returnValue = false;
		String q = "SELECT name FROM sqlite_master WHERE type='table' AND name='WIFIDATA'";
		
		Cursor cursor = null;
		try{
			cursor = sqLiteDatabase.rawQuery(q, null);
			cursor.moveToFirst();
			
			while (cursor.isAfterLast() == false) {
				returnValue = true;
				cursor.moveToNext();
			}
		} catch(RuntimeException ex) {
			Log.d(TAG,
					"SQLiteAdaptor Unable to check if the table WIFIDATA exists."
							+ "\r\n"
							+ ex.getMessage());
		} finally {
			if (cursor != null)
			{
				cursor.close();
			}			
		}
		return returnValue;
	}

	/**
	 * Only clears the references; it does not close the helper or the database.
	 */
	@Override
	public void finalize() {
		sqLiteHelper = null;
		sqLiteDatabase = null;
		context = null;
	}

}
