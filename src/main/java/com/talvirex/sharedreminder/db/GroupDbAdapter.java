/*
 * Stores and reads rows of the group_list table on top of the DBAdapter base class, which supplies
 * the db handle and the fetchData, create, update and insertOrReplace helpers. The constructor
 * sets dbName and dbColumns first, because every SQL string below is built from dbName. Writes
 * either build ContentValues from a Group (create, update) or bind eight positional arguments
 * (insertOrReplace), which take the user id from the stored phone number preference. Reads map
 * cursor rows back into Group objects. getGroupList also queries the group_member table to decide
 * which groups to list.
 */
package com.talvirex.sharedreminder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.talvirex.sharedreminder.model.Group;
import com.talvirex.sharedreminder.util.AppSharedPreference;

import java.util.ArrayList;
import java.util.List;

public class GroupDbAdapter extends DBAdapter {

	/**
	 * Log tag used by the error log in insertOrReplace.
	 */
	private String TAG = "###CUE";

	/**
	 * Table Columns names
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_GROUP_NAME = "groupName";
	private static final String KEY_GROUP_DESCRIPTION = "groupDescription";
	private static final String KEY_NUMBER_OF_CONTACTS = "numberOfContacts";
	/**
	 * The group's admin id is stored in a column named userObjectId, so queries on KEY_ADMIN_ID
	 * filter that column.
	 */
	private static final String KEY_ADMIN_ID = "userObjectId";
	private static final String KEY_USER_ID = "userId";
	private static final String KEY_CREATED_DATE = "createdDate";
	/**
	 * Written only by insertOrReplace, as the text "true" or "false", and not part of dbColumns or
	 * createContentValues.
	 */
	private static final String KEY_IS_OWNER = "isOwner";

	public GroupDbAdapter(Context context) {
		// The base constructor runs first, and only then are this table's name and columns
		// assigned.
		super(context);
		setDbName();
		setDbColumns();
	}

	protected  void setDbName() {
		dbName = "group_list";
	}

	/**
	 * Turns any value into a single-quoted SQL literal with inner quotes doubled, e.g. O'Neil
	 * becomes 'O''Neil'; a null becomes the quoted text 'null' through String.valueOf, not SQL
	 * NULL.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	protected  void setDbColumns() {
		// Six columns; createdDate and isOwner are left out of this array.
		dbColumns = new String[] {KEY_ID, KEY_GROUP_NAME, KEY_GROUP_DESCRIPTION,
								KEY_NUMBER_OF_CONTACTS,KEY_ADMIN_ID, KEY_USER_ID};
	}

	/**
	 * Row id comes from objectId here, while insertOrReplace uses groupId; isOwner is never set on
	 * this path.
	 */
	ContentValues createContentValues(Group requestResult, String userId) {
		ContentValues values = new ContentValues();
		values.put(KEY_ID, requestResult.objectId);
		values.put(KEY_GROUP_NAME, requestResult.grpName);
		values.put(KEY_GROUP_DESCRIPTION, requestResult.grpDesc);
		values.put(KEY_NUMBER_OF_CONTACTS, requestResult.numberOfContacts);
		values.put(KEY_ADMIN_ID, requestResult.adminId);
		values.put(KEY_USER_ID, userId);
		values.put(KEY_CREATED_DATE, requestResult.createdAt);
		return values;
	}

	/**
	 * Replaces any existing row with the same key in one statement. The user id column is filled
	 * from the PHONE_NO preference rather than from a parameter. Any exception, including a failed
	 * preference read or SQL error, is only logged, so the caller gets no signal that nothing was
	 * written.
	 */
	public void insertOrReplace(Group requestResult) {

		try {
			String sql = "INSERT OR REPLACE INTO "+dbName+" (" + KEY_ID + "," + KEY_GROUP_NAME + ","+ KEY_GROUP_DESCRIPTION + ","+ KEY_NUMBER_OF_CONTACTS + ","+ KEY_ADMIN_ID + ","+ KEY_USER_ID + "," + KEY_CREATED_DATE + "," + KEY_IS_OWNER +") VALUES ( ?, ?, ?, ?, ?, ?, ?, ?)";
			List<String> mValues = new ArrayList<String>();
			mValues.add(requestResult.groupId);
			mValues.add(requestResult.grpName);
			mValues.add(requestResult.grpDesc);
			// The bound list holds strings only, so the int count is converted here.
			mValues.add(String.valueOf(requestResult.numberOfContacts));
			mValues.add(requestResult.adminId);
			String phone = AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO);
			mValues.add(phone);
			String createdAt = requestResult.createdAt;
			mValues.add(createdAt);
			// Stored as text, so readers must compare with the string "true" rather than read an
			// integer.
			if(requestResult.isAdmin)
				mValues.add("true");
			else
				mValues.add("false");
			// mValues must stay in the same order as the eight columns and placeholders in sql;
			// adding a column means adding a value at the matching position.
			super.insertOrReplace(sql, mValues);
		}catch (Exception e){
			Log.e(TAG, "ERROR: " + e.getMessage());
		}
	}
	//--------------insert a group into the database--
	public long create(Group requestResult, String phone) {
		// The phone argument ends up in the userId column through createContentValues.
		ContentValues initialValues = createContentValues(requestResult,phone);
		return super.create(initialValues);
	}

	//---updates group with specific detail---
	public boolean update(Group requestResult, String userId) {
		ContentValues updateValues = createContentValues(requestResult, userId);
		// The row to change is chosen by objectId, and every mapped column, including userId, is
		// overwritten.
		return super.update(requestResult.objectId, updateValues);
	}
	//-----------check if this group is stored in database or not-----------
	public boolean isExist(String objectId, String userObjectId, String userId){
		boolean isExist = false;
		// A row counts as present only when id, admin id and user id all match; with objectId null
		// the clause compares id against the text 'null'.
		String sql = "select " + KEY_ID + " from " + dbName + " where "+KEY_ID+" = " + quote(objectId) + 
					 " AND " + KEY_ADMIN_ID + " = "+quote(userObjectId)+" AND  "+KEY_USER_ID+" = "+quote(userId);
		Cursor c = fetchData(sql);
		if (c != null) {
			if (c.getCount() > 0) {
				isExist = true;
			}
		}
		c.close();
		return isExist;
	}

	public List<Group> getGroups(String userID, String phoneNo){
		List<Group> groupList = new ArrayList<>();
		// No WHERE clause is applied, so every stored group is returned whatever userID and
		// phoneNo are; GROUP BY id yields one row per id.
		String sql = "select g." + KEY_ID + ", g." +KEY_GROUP_NAME +
				", g." +KEY_GROUP_DESCRIPTION +
				", g." +KEY_NUMBER_OF_CONTACTS +
				", g." +KEY_ADMIN_ID + ", g." +
				KEY_USER_ID + ", g." +
				KEY_CREATED_DATE +", g."
				+ KEY_IS_OWNER
				+" from " + dbName + " g" +
				" GROUP BY g."+KEY_ID;

		Cursor c = fetchData(sql);
		if (c != null) {
			int groupCount = c.getCount();
			while (c.moveToNext()) {
				String groupId = c.getString(c.getColumnIndex(KEY_ID));
				String groupName = c.getString(c.getColumnIndex(KEY_GROUP_NAME));
				String groupDescription = c.getString(c.getColumnIndex(KEY_GROUP_DESCRIPTION));
				int numberOfContacts = c.getInt(c.getColumnIndex(KEY_NUMBER_OF_CONTACTS));
				String adminId = c.getString(c.getColumnIndex(KEY_ADMIN_ID));
				String createdDate = c.getString(c.getColumnIndex(KEY_CREATED_DATE));
				String isOwner = c.getString(c.getColumnIndex(KEY_IS_OWNER));
				Group group = new Group();
				group.groupId = groupId;
				group.grpName = groupName;
				group.grpDesc = groupDescription;
				group.numberOfContacts = numberOfContacts;
				group.createdAt = createdDate;
				// The same stored id fills both groupId and objectId on the returned Group.
				group.objectId = groupId;
				group.adminId = adminId;
				// Admin status is recomputed from the admin id column rather than read from
				// isOwner; when the ids differ, isAdmin is left as the Group default.
				if(userID.equals(adminId)){
					group.isAdmin = true;
				}
				groupList.add(group);
			}
		}
		if (c != null) {
			c.close();
		}
		return groupList;
	}
	//-------get all group list to display in list view------------------
	public List<Group> getGroupList(String userId, String phoneNo){
		List<Group> mGroupList = new ArrayList<>();
		// Rows are limited to those whose userId column equals phoneNo. group_member sits in the
		// FROM clause with no join condition, so no group is returned while group_member is empty,
		// and GROUP BY collapses the repeated joined rows to one per id.
		String sql = "select g." + KEY_ID + ", g." +KEY_GROUP_NAME +
					 ", g." +KEY_GROUP_DESCRIPTION +
					 ", g." +KEY_NUMBER_OF_CONTACTS +
					 ", g." +KEY_ADMIN_ID + ", g." +
				     KEY_CREATED_DATE +
					 " from " + dbName + " g, group_member gm where g." + KEY_USER_ID + 
					 " = " + quote(phoneNo) +" group by g."+KEY_ID;
		Cursor c = fetchData(sql);
		if (c != null) {
			int groupCount = c.getCount();
			while (c.moveToNext()) {
				String groupID = c.getString(c.getColumnIndex(KEY_ID));
				// a group is listed if group_member has a row for the group or for the phone number
				sql = "select groupId, phoneNo from group_member where groupId = "+quote(groupID)+" OR phoneNo = "+quote(phoneNo);
				Cursor c2 = fetchData(sql);
				if(c2 != null){
					int groupMemberCount = c2.getCount();
					// Only whether the member query returned at least one row matters; all group
					// fields are read from the outer cursor c, not from c2.
					if(c2.moveToNext()){
						String groupName = c.getString(c.getColumnIndex(KEY_GROUP_NAME));
						String groupDescription = c.getString(c.getColumnIndex(KEY_GROUP_DESCRIPTION));
						int numberOfContacts = c.getInt(c.getColumnIndex(KEY_NUMBER_OF_CONTACTS));
						String adminId = c.getString(c.getColumnIndex(KEY_ADMIN_ID));
						String createdDate = c.getString(c.getColumnIndex(KEY_CREATED_DATE));
						Group group = new Group();
						group.objectId = groupID;
						group.grpName = groupName;
						group.grpDesc = groupDescription;
						group.numberOfContacts = numberOfContacts;
						group.createdAt = createdDate;
						group.adminId = adminId;
						if(userId.equals(adminId)){
							group.isAdmin = true;
						}
						mGroupList.add(group);
					}
				}
				// c2 is closed on every pass, before the outer loop moves on, so only one member
				// cursor is open at a time.
				if (c2 != null) {
					c2.close();
				}
				
			}
		}
		if (c != null) {
			c.close();
		}
		int size = mGroupList.size();
		Log.d("GroupListAdapter", "Group list size = " + size);
		return mGroupList;
	}

	//-------get group's detail to load while viewing the 
	//-------group
	public Group getGroupDetail (String groupId)
	{
		Group group = null;
		// With several matching rows the loop keeps the last one; with none, null is returned.
		// isAdmin is not set here.
		String sql = "select * from " + dbName + " where " +KEY_ID+ " = " + quote(groupId);
		Cursor c = fetchData(sql);
		if (c != null) {
			while (c.moveToNext()) {
				String objectId = c.getString(c.getColumnIndex(KEY_ID));
				String groupName = c.getString(c.getColumnIndex(KEY_GROUP_NAME));
				String groupDescription = c.getString(c.getColumnIndex(KEY_GROUP_DESCRIPTION));
				int numberOfContacts = c.getInt(c.getColumnIndex(KEY_NUMBER_OF_CONTACTS));
				String adminId = c.getString(c.getColumnIndex(KEY_ADMIN_ID));
				String createdDate = c.getString(c.getColumnIndex(KEY_CREATED_DATE));
				group = new Group();
				group.objectId = objectId;
				group.grpName = groupName;
				group.grpDesc = groupDescription;
				group.numberOfContacts = numberOfContacts;
				group.createdAt = createdDate;
				group.adminId = adminId;
			}
			c.close();
		}
		return group;
	}

	public void deleteGroup(String groupId){
		// The id is bound as an argument instead of quoted into the string.
		db.execSQL("delete from "+dbName+" where "+KEY_ID+"= ?", new Object[] {groupId});
	}

	/**
	 * The same delete as deleteGroup. db is shared by every adapter, so it is left open.
	 */
	public void deleteRow(String value) {
		db.execSQL("DELETE FROM " + dbName + " WHERE " + KEY_ID + " = ?", new Object[] {value});
	}

	public List<String> getGroupIds(){
		List<String> groupIds = new ArrayList<>();
		// Every id in the table, with no user filter and no ORDER BY.
		String sql = "select " + KEY_ID + " from " + dbName;
		Cursor c = fetchData(sql);
		if(c != null){
			while(c.moveToNext()){
				groupIds.add(c.getString(c.getColumnIndex(KEY_ID)));
			}
			c.close();
		}
		return groupIds;
	}
}
