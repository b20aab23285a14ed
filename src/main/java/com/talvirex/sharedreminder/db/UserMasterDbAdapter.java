/*
 * Configures a DBAdapter subclass for user records. The constructor fills the inherited table name
 * and column list, and createContentValues returns a new ContentValues built from no arguments.
 */
package com.talvirex.sharedreminder.db;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

public class UserMasterDbAdapter extends DBAdapter {

    private static final String KEY_ID 				= "id";
    private static final String KEY_USER_OBJECT_ID 	= "userObjectId";
    private static final String KEY_PHONE_NO 		= "phoneNo";
    private static final String KEY_NAME			= "name";
    private static final String KEY_EMAIL			= "email";
    private static final String KEY_CREATED_AT		= "createdAt";
    private static final String KEY_UPDATED_AT		= "updatedAt";
    private static final String KEY_USER_ID		    = "userId";

    public UserMasterDbAdapter(Context context) {

        super(context);
        // Called after super(context), so both overrides assign the inherited dbName and dbColumns
        // fields once the base constructor has finished; setDbName stores "alert".
        setDbName();
        setDbColumns();
    }

    @Override
    protected void setDbName() {

        dbName = "alert";
    }

    @Override
    protected void setDbColumns() {

        // Array order fixes each column's position, as the index comments show; inserting or
        // reordering an entry shifts the index noted beside every later key.
        dbColumns = new String[] {
                KEY_ID,				// 0
                KEY_USER_OBJECT_ID,	// 1
                KEY_PHONE_NO,		// 2
                KEY_NAME,			// 3
                KEY_EMAIL,		 	// 4
                KEY_CREATED_AT,		// 5
                KEY_UPDATED_AT,		// 6
                KEY_USER_ID		 	// 7
        };
    }

    /**
     * Package-private; the profile and userId arguments are not read, and the returned
     * ContentValues has no entries.
     */
    ContentValues createContentValues(ContactsContract.Profile profile, String userId) {

        ContentValues values = new ContentValues();

        return values;

    }
}
