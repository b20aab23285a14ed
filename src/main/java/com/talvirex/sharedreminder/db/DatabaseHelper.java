/*
 * Creates and upgrades the app's SQLite schema in the db_sharereminder.sqlite file. onCreate
 * builds five tables inside one try block, so if a statement fails, the remaining tables are not
 * created and the error is only logged. onUpgrade adds alert_history columns for databases stored
 * at versions 1 to 5. DBAdapter builds this helper with the package versionCode, so
 * DATABASE_VERSION is used only by the one-argument constructor.
 */
package com.talvirex.sharedreminder.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "db_sharereminder.sqlite";
	private static final int DATABASE_VERSION = 6;
	
	Context context;
	
	// Table names
	protected final String TABLE_CONTACT_INFO = "contact_info";
    protected final String TABLE_ALERT_HISTORY = "alert_history";
    protected final String TABLE_SENT_ALERT_MASTER = "sent_alert";
    protected final String TABLE_GROUP = "group_list";
    protected final String TABLE_GROUP_MEMBER = "group_member";    
    protected final String TABLE_ALERT = "alert";
		
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}
	
	public DatabaseHelper(Context context, int databaseVersion) {
		super(context, DATABASE_NAME, null, databaseVersion);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			Log.e("SharedReminder", "Creating database tables");

			String sql = "CREATE TABLE " + TABLE_CONTACT_INFO
					+ " (id integer PRIMARY KEY AUTOINCREMENT, "
					+ "phoneNo text UNIQUE, name text, object_id text, userId text, objectId text)";
			Log.v("SharedReminder", "Creating contact_info db: " + sql);
			db.execSQL(sql);

			sql = "CREATE TABLE " + TABLE_ALERT_HISTORY
					+ " (id integer PRIMARY KEY AUTOINCREMENT, pendingIntentCode integer,alertId text,fromPhoneNo text,fromId text, title text, message text, "
					+ "timeStamp Integer, isAccept boolean, isReminded boolean, repeatType integer, alertType integer, userId text, createdAt text, alarmDate text,latitude text,longitude text, address text,objectId text,read integer default 0)";
			Log.v("SharedReminder", "Creating alert history db: " + sql);
			db.execSQL(sql);

			sql = "CREATE TABLE " + TABLE_SENT_ALERT_MASTER
					+ " (id integer PRIMARY KEY AUTOINCREMENT, pendingIntentCode integer,alertId text,fromPhoneNo text, toPhoneNo text, title text, message text, "
					+ "timeStamp Integer, isAccept boolean, isReminded boolean, repeatType integer, alertType integer, userId text)";

			Log.v("SharedReminder", "Creating alert history db: " + sql);
			db.execSQL(sql);
			
			sql = "CREATE TABLE " + TABLE_GROUP
					+ " (id TEXT PRIMARY KEY, groupName TEXT, groupDescription TEXT, numberOfContacts integer, userObjectId TEXT, userId TEXT, createdDate TEXT, isOwner TEXT)";
			Log.v("SharedReminder", "Creating group db: " + sql);
			db.execSQL(sql);

			sql = "CREATE TABLE IF NOT EXISTS " + TABLE_GROUP_MEMBER
					+ " (id  TEXT,groupId TEXT, groupName TEXT, contactId TEXT, phoneNo TEXT, userObjectId TEXT, userId TEXT)";
			Log.v("SharedReminder", "Creating group member db: " + sql);
			db.execSQL(sql);
			
		} catch (Exception e) {
			Log.e("SharedReminder", "Sql creation failed: "+e.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("SharedReminder", "Upgrading database from version " + oldVersion + " to " + newVersion);
		
		// Stored versions 1 to 5 all get the same statements; other versions do nothing. The
		// statements share one try whose exception is discarded, so the first statement that
		// throws skips the rest, and the helper still records the new version.
		if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5) {
			try {
				
				String sql = "ALTER TABLE " + TABLE_ALERT_HISTORY
				+ " ADD COLUMN createdAt text";
				db.execSQL(sql);

				sql = "ALTER TABLE " + TABLE_ALERT_HISTORY
						+ " ADD COLUMN objectId text";
				db.execSQL(sql);
				
				sql = "ALTER TABLE " + TABLE_ALERT_HISTORY
				+ " ADD COLUMN read integer default 0";
				db.execSQL(sql);
				
				sql = "ALTER TABLE " + TABLE_ALERT_HISTORY
				+ " ALTER COLUMN timeStamp integer default 0";
				db.execSQL(sql);
				
			} catch (Exception e) {
			}
		}
	}

}
