/*
 * Gives table adapters a common base over one SQLite connection held in static fields, so every
 * adapter instance shares the same database. A subclass constructor first runs this constructor,
 * which opens the connection if needed, then sets dbName and dbColumns. The generic create,
 * update, delete, fetch and count methods use those two fields as their table and projection.
 * fetchAll, fetchData and execSql reopen a closed connection first; the other methods use db as it
 * is.
 */
package com.talvirex.sharedreminder.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.List;

public abstract class DBAdapter {
	// Database objects
    protected static DatabaseHelper dbHelper;
    protected String dbName;
    protected String[] dbColumns;
    protected static SQLiteDatabase db;   
    
    protected final String TABLE_CONTACT_INFO = "contact_info";
    protected final String TABLE_ALERT_HISTORY = "alert_history";
    protected final String TABLE_SENT_ALERT_MASTER = "sent_alert";
    protected final String TABLE_GROUP = "group_list";
    protected final String TABLE_GROUP_MEMBER = "group_member";    
    protected final String TABLE_ALERT = "alert";
    protected final String TABLE_PROFILE = "profile";
    protected Context context; 
    
    public DBAdapter(Context context) 
    {
    	this.context = context;
    	if(unopened()) open(context);
    }
    
    public static final void open(Context context) throws SQLException
    {
    	try {
    	// The package versionCode is used as the schema version. SQLiteOpenHelper therefore runs
    	// onCreate for a new file and onUpgrade whenever the installed versionCode exceeds the
    	// stored version.
    	int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    	Log.i("Database Version", versionCode + "");
    	dbHelper = new DatabaseHelper(context, versionCode);
    	DBAdapter.db = dbHelper.getWritableDatabase();
    	}
    	catch(SQLiteException e) {
    		Log.e("Receiptless", "DbAdapter::getWritableDatabase error: " + e.getMessage());    		
    	} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }
    
    /** Check if the database is not open */
    public static final Boolean unopened()
    {
    	return (db == null || db.isOpen() == false);
    }
    
    /** Close the database */
    public static final void close()
    {
    	if (!unopened()) {
    		// Closing the helper closes db. After that, unopened returns true and the next
    		// fetchAll, fetchData or execSql reopens it.
    		dbHelper.close();
    	}
    }
	
    /** Protected methods for inheritance */
    protected abstract void setDbName();
    protected abstract void setDbColumns();
    

	/** Create a new record */
	public long create(ContentValues initialValues)
	{
		return db.insert(dbName, null, initialValues);
    }		
	
	@SuppressLint("NewApi") 
	public void insertOrReplace(String sql, List<String> mValues) {
		// Starts an immediate transaction. endTransaction in the finally block commits only if
		// setTransactionSuccessful was reached; otherwise it rolls back.
		db.beginTransactionNonExclusive();
		SQLiteStatement stmt = null;
		try {
			stmt = db.compileStatement(sql);
			String[] bindArgs = mValues.toArray(new String[mValues.size()]);
			// Values bind to placeholders 1, 2 and so on in list order, so the list length must
			// equal the number of ? marks in sql.
			stmt.bindAllArgsAsStrings(bindArgs);
			stmt.execute();
			stmt.clearBindings();
			db.setTransactionSuccessful();
		} finally {
			if (stmt != null)
				stmt.close();
			db.endTransaction();
		}

	}
	
	
    /** Update a record */
    public boolean update(Long id, ContentValues updateValues)
    {
    	// Returns true when at least one row changed. The id is concatenated into the where
    	// clause.
    	return db.update(dbName, updateValues, "id="+ id, null) > 0;
    }
    
    public boolean update(String conditionColumn, ContentValues updateValues)
    {     	
    	// The value is bound against the id column, whatever the parameter name suggests.
    	return db.update(dbName, updateValues, "id=?", new String[] { String.valueOf(conditionColumn) }) > 0;
    }
    
    public boolean update(int conditionColumn, ContentValues updateValues)
    {     	
    	return db.update(dbName, updateValues, "id="+ conditionColumn, null) > 0;  
    }
    
    public boolean updateByUserId(String userId, ContentValues values) {
    	return db.update(dbName, values, "userId=?", new String[] { String.valueOf(userId) }) > 0;
    }
    
    public boolean updateByPaymentId(long paymentId, ContentValues values){
    	return db.update(dbName, values, "paymentId = " + paymentId, null) > 0;
    }
    
    public boolean updatePaymentMethodByPaymentId(int paymentMethodId, ContentValues values){
    	return db.update(dbName, values, "paymentDetailId= " + paymentMethodId, null) > 0;
    }

    
    /** Delete a record */
    public final boolean delete(String whereClause)
    {
    	// whereClause is used as given, with no arguments; null deletes every row.
    	return db.delete(dbName, whereClause, null) > 0;
    }
    
    /** Delete all records of this table */
    public final void delete()
    {
    	db.delete(dbName, null, null);
    }
    
    /** Fetch all records */
    public Cursor fetchAll(String whereClause, String orderBy) 
    {    
    	if(unopened()) open(context);
    	// Returns only dbColumns and takes no selection arguments, so any values must be written
    	// into whereClause.
    	return db.query(dbName, dbColumns, whereClause, null, null, null, orderBy);
    }

    /** Fetch a specific record */
    public Cursor fetch(long id) throws SQLException
    {
        // Runs a distinct query by row id and moves to the first row. When no row exists the
        // cursor is already past the end, so callers must check getCount.
        Cursor mCursor = db.query(true, dbName, dbColumns, 
            "id = " + id, null,
            null, null, null, null);
        
        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    public void execSql(String sql) {

		if (unopened())
			open(context);
		db.execSQL(sql);

	} 
    
    public Cursor fetchData(String sql) {
		
		if (unopened())
			open(context);
		return db.rawQuery(sql, null);
	}
    
    public Cursor fetchData(String sql, String[] selectionArgs) {
		
		if (unopened())
			open(context);
		return db.rawQuery(sql, selectionArgs);
	}

    /** Get the number of items in the database */
    public final int getCount()
    {        
        int cnt = 0;        
        // count(*) always yields one row, so cnt is the table's row count.
        Cursor c = db.rawQuery("SELECT count(*) AS our_count FROM " + dbName, null);        
        if (c.moveToFirst()) {            
            cnt = c.getInt(0);        
        }
        c.close();        
        return cnt;   
    }

    /** Start a database transaction */
    public final void beginTransaction()
    {
    	// Call beginTransaction, do the work, call succeedTransaction, then endTransaction. Ending
    	// without succeedTransaction rolls the work back.
    	db.beginTransaction();
    }
    
    /** End a database transaction */
    public final void endTransaction()
    {
    	db.endTransaction();
    }
    
    /** Successfully end a database transaction */
    public final void succeedTransaction()
    {
    	db.setTransactionSuccessful();
    }

}
