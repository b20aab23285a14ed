/*
 * Stores and reads the contact_info table: contacts are written by phone number and read back as
 * Contact objects, per user or across all users. The constructor opens the shared connection
 * through the base class and then selects contact_info as the table. Writes go through
 * insertOrReplace, create or update, which all map Contact fields to columns. Reads run raw SQL
 * through fetchData, build a new Contact per row and close each cursor before returning.
 * getAllContactsForNonAdmin also queries group_member to leave out contacts that belong to a
 * group.
 */
package com.talvirex.sharedreminder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.talvirex.sharedreminder.data.Contact;
import com.talvirex.sharedreminder.data.GroupMember;
import com.talvirex.sharedreminder.util.AppSharedPreference;

import java.util.ArrayList;
import java.util.List;

public class ContactDbAdapter extends DBAdapter {

	private static final String KEY_ID = "id";
	private static final String KEY_PHONE_NO = "phoneNo";
	private static final String KEY_NAME = "name";
	private static final String KEY_CONTACT_ID = "object_id";
	private static final String KEY_USER_ID = "userId";
	private static final String KEY_EMAIL = "email";

	public ContactDbAdapter(Context context) {
		super(context);
		// The base constructor opens the shared database first. Every base-class method reads
		// dbName, so both calls must stay before any query or write.
		setDbName();
		setDbColumns();
	}

	@Override
	protected void setDbName() {
		dbName = TABLE_CONTACT_INFO;
	}

	@Override
	protected void setDbColumns() {
		// The base fetchAll and fetch return only these columns; name is not among them, so
		// cursors from those methods carry no name.
		dbColumns = new String[] { KEY_ID, KEY_PHONE_NO, KEY_CONTACT_ID,KEY_USER_ID };
	}

	public void insertOrReplace(Contact requestResult) {

		// phoneNo is UNIQUE in contact_info, so inserting a number already stored deletes the old
		// row and inserts a new one with a new id. Columns not listed, such as objectId, come back
		// NULL.
		String sql = "INSERT OR REPLACE INTO " + TABLE_CONTACT_INFO
				+ " (phoneNo,name,object_id,userId) VALUES" + " ( ?, ?, ?, ?)";
		List<String> mValues = new ArrayList<String>();

		mValues.add(requestResult.phoneNumber);
		// The name column is written as an empty string, and the four values bind to the
		// placeholders in this order.
		mValues.add("");
		mValues.add(requestResult.object_id);
		mValues.add(requestResult.getUserId());

		super.insertOrReplace(sql, mValues);

	}

	/**
	 * create ContentValues for database operation
	 * 
	 * @param requestResult
	 * @return
	 */
	ContentValues createContentValues(Contact requestResult, String userId) {
		ContentValues values = new ContentValues();
		values.put(KEY_PHONE_NO, requestResult.phoneNumber);
		// Name is added only when it is non-empty. An update with a blank name therefore leaves
		// the stored name as it was, and a create leaves it null.
		if(requestResult.getContactName()!=null&&!requestResult.getContactName().equals(""))
			values.put(KEY_NAME, requestResult.contactName);
		values.put(KEY_CONTACT_ID, requestResult.object_id);
		// The contact's userId field goes to the objectId column, while the userId parameter fills
		// the userId column. The read methods map objectId back to contact.userId.
		values.put("objectId", requestResult.userId);
		values.put(KEY_USER_ID, userId);
		return values;

	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 on failure, such as a phone number
	 * that is already stored.
	 */
	public long create(Contact requestResult, String userId) {
		ContentValues initialValues = createContentValues(requestResult, userId);
		return super.create(initialValues);
	}

	/**
	 * @param rowId
	 *            database id
	 * @param requestResult
	 *            object of RequestResult form which information will be updated
	 *            to the database
	 * @return
	 */
	public boolean update(long rowId, Contact requestResult, String userId) {
		ContentValues updateValues = createContentValues(requestResult,userId);
		return super.update(rowId, updateValues);
	}

	public boolean isExist(String phoneNo, String objectId) {
		boolean isExist = false;

		try {
			String sql = "select * from " + TABLE_CONTACT_INFO + " where "
					+ KEY_PHONE_NO + " = ? AND  "
					+ KEY_CONTACT_ID + " = ?";
			// String.valueOf turns a null argument into the text "null", so a null never matches a
			// NULL column.
			Cursor c = fetchData(sql, new String[] { String.valueOf(phoneNo), String.valueOf(objectId) });
		    if(c!=null &&c.getCount()>0)
				isExist = true;
		    else
		    	isExist = false;
		    
		   c.close();
		} catch (SQLiteException e) {
			isExist = false;

		}
		return isExist;
	}
	
	
	public List<Contact> getContactList(String userId){
		List<Contact> mContactList = new ArrayList<Contact>();
		try{
		// DISTINCT drops rows that repeat the same phone, object_id and name, and only rows owned
		// by userId are listed. On a query error, the contacts collected so far are returned,
		// possibly none.
		String sql = "select distinct phoneNo, object_id, name from "
				+ TABLE_CONTACT_INFO + " WHERE userId = ?";
		Cursor c = fetchData(sql, new String[] { String.valueOf(userId) });
		while (c.moveToNext()) {

			String phoneNo = c.getString(c.getColumnIndex(KEY_PHONE_NO));
			String name = c.getString(c.getColumnIndex(KEY_NAME));
			String contactId = c.getString(c.getColumnIndex(KEY_CONTACT_ID));
			Contact contact = new Contact();
			contact.phoneNumber = phoneNo;
			contact.contactName = name;
			contact.object_id = contactId;
			
			mContactList.add(contact);

		}
		c.close();
		}
		catch(SQLiteException e){
			
		}
		return mContactList;
	}

	public List<Contact> getAllContactsForNonAdmin(String userId) {
		List<Contact> mContactList = new ArrayList<Contact>();

		String sql = "select distinct phoneNo, id, name, object_id, userId, objectId from "
				+ TABLE_CONTACT_INFO + " where userId = ?";
				
		Cursor c = fetchData(sql, new String[] { String.valueOf(userId) });
		Contact contact;
		while (c.moveToNext()) {
			c.getInt(c.getColumnIndex(KEY_ID));
			String phoneNo = c.getString(c.getColumnIndex(KEY_PHONE_NO));
			String name = c.getString(c.getColumnIndex(KEY_NAME));
			String contactId = c
					.getString(c.getColumnIndex(KEY_CONTACT_ID));
			String objectIdNew = c
					.getString(c.getColumnIndex("objectId"));
			
			contact = new Contact();
			contact.phoneNumber = phoneNo;
			contact.contactName = name;
			contact.object_id = contactId;
			contact.userId = objectIdNew;
			
			// Rows without an object_id are skipped. Duplicates are filtered with List.contains,
			// which relies on Contact.equals.
			if(contactId!=null)
			if (!mContactList.contains(contact)) {
				
				// only contacts that are not a member of any group
				String conQuery = "select * from " + TABLE_GROUP_MEMBER
						+ " where contactId = ?";
				// A contact is kept only if no group_member row has its object_id as contactId.
				// This query is not filtered by user, so membership in anyone's group excludes it.
				Cursor c1 = fetchData(conQuery, new String[] { String.valueOf(contact.getObject_id()) });
				if(!c1.moveToFirst())
				mContactList.add(contact);
				c1.close();

			}

		}
		c.close();

		return mContactList;
	}

	public List<Contact> getAllContacts(String userId) {
		List<Contact> mContactList = new ArrayList<Contact>();

		// Rows whose objectId equals this stored id are dropped below. Rows with a null objectId
		// are kept.
		String sharedobjectId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
		
		// There is no WHERE clause, so rows for every userId are read.
		String sql = "select distinct phoneNo, id, name, object_id, userId, objectId from "
				+ TABLE_CONTACT_INFO ;
				
		Cursor c = fetchData(sql);
		Contact contact;
		while (c.moveToNext()) {
			c.getInt(c.getColumnIndex(KEY_ID));
			String phoneNo = c.getString(c.getColumnIndex(KEY_PHONE_NO));
			String name = c.getString(c.getColumnIndex(KEY_NAME));
			String contactId = c
					.getString(c.getColumnIndex(KEY_CONTACT_ID));
			String objectIdNew = c
					.getString(c.getColumnIndex("objectId"));
			
			contact = new Contact();
			contact.phoneNumber = phoneNo;
			contact.contactName = name;
			contact.object_id = contactId;
			contact.userId = objectIdNew;
			
			if(contactId!=null)
			if (!mContactList.contains(contact)) {
				
				// skip the current user's own entry
				if(objectIdNew == null || !objectIdNew.equals(sharedobjectId))
				mContactList.add(contact);
			}

		}
		c.close();

		return mContactList;
	}

	public Contact getContactInfo(String contactId_, String userId) {
		String contactId = contactId_;

		Contact contact = null;
		// The contactId_ argument is matched against the objectId column, while the returned
		// object_id is read from the object_id column, so the two can differ. Returns null when no
		// row matches.
		String sql = "select * from " + TABLE_CONTACT_INFO + " where "
				+ "objectId = ? AND  " + "userId = ?";

		Cursor c = fetchData(sql, new String[] { String.valueOf(contactId), String.valueOf(userId) });
		if (c != null && c.moveToFirst()) {
			c.getInt(c.getColumnIndex(KEY_ID));
			String phoneNo = c.getString(c.getColumnIndex(KEY_PHONE_NO));
			String name = c.getString(c.getColumnIndex(KEY_NAME));
			contactId = c.getString(c.getColumnIndex(KEY_CONTACT_ID));
			contact = new Contact();
			contact.phoneNumber = phoneNo;
			contact.contactName = name;
			contact.object_id = contactId;
		}
		c.close();
		return contact;
	}

	public String getNameFromContactId(String contactId) {
		// Stays "Unknown" when no row has that object_id. If several rows match, the first row
		// returned wins.
		String name = "Unknown";

		String sql = "select name from contact_info where object_id = ?";

		Cursor c = fetchData(sql, new String[] { String.valueOf(contactId) });
		if (c.moveToNext()) {
			name = c.getString(c.getColumnIndex("name"));
		}
		c.close();

		return name;

	}
	
	public List<Contact> getContactIDFromPhone(List<GroupMember> groupMembers) {
		List<Contact> contactList = new ArrayList<Contact>();
		Contact contact;
		// Runs one query per member. Members whose phone is not stored are skipped, so the result
		// can be shorter than the input while keeping its order.
		for(int i=0;i<groupMembers.size();i++){
			String sql = "select object_id from contact_info where phoneNo = ?";

			Cursor c = fetchData(sql, new String[] { String.valueOf(groupMembers.get(i).getPhnNumber()) });
			if (c != null && c.moveToNext()) {
				
				contact = new Contact();
				contact.setPhoneNumber(groupMembers.get(i).getPhnNumber());
				contact.setObject_id(c.getString(c.getColumnIndex("object_id")));
				contactList.add(contact);
				
			}
			c.close();
		}

		return contactList;

	}

	public String getName(String phoneNo) {
		// Falls back to the phone number itself when no row matches. A matching row whose name is
		// null returns null.
		String name = phoneNo;
		String sql = "select name from contact_info where phoneNo = ?";

		Cursor c = fetchData(sql, new String[] { String.valueOf(phoneNo) });
		if (c.moveToNext()) {
			name = c.getString(c.getColumnIndex("name"));
		}
		c.close();
		return name;
	}
	
	public void deleteAllContacts(String userId) {
		String where = KEY_USER_ID + " = ?";
		// Uses the shared db directly without reopening it, so it relies on the connection the
		// constructor opened.
		db.delete(dbName, where, new String[] { String.valueOf(userId) });
		
	}

}
