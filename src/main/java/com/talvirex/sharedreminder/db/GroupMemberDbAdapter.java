/*
 * Keeps the group_member table, whose rows link a group id to a member's contact id, phone number,
 * user id and user object id. Like the other adapters, it sets its table name and columns in the
 * constructor. It then builds SQL with each text value passed through quote and hands it to the
 * base fetchData, create, update and delete helpers. The read methods differ mainly in their WHERE
 * clause (by group, by user id or phone, or by row id) and map each row to a GroupMember, turning
 * a null groupId into an empty string. GroupDbAdapter.getGroupList reads this table directly by
 * name when choosing which groups to list.
 */
package com.talvirex.sharedreminder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.talvirex.sharedreminder.data.GroupMember;
import com.talvirex.sharedreminder.model.GroupDetails;
import com.talvirex.sharedreminder.util.AppSharedPreference;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberDbAdapter extends DBAdapter {

	/**
	 * Table Columns names
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_GROUP_ID = "groupId";
	private static final String KEY_CONTACT_ID = "contactId";
	private static final String KEY_PHONE_NO = "phoneNo";
	private static final String KEY_USER_ID = "userId";
	/**
	 * getGroupMemberList(groupId) compares this column with the OBJECT_ID preference to leave out
	 * the signed-in user.
	 */
	private static final String KEY_USER_OBJECT_ID = "userObjectId";

	public GroupMemberDbAdapter(Context context) {
		super(context);
		setDbName();
		setDbColumns();
	}

	protected  void setDbName() {
		dbName = "group_member";
	}

	/**
	 * Same quoting as in the other adapters: 'O''Neil' for O'Neil, and the text 'null' for a null
	 * value.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	protected  void setDbColumns() {
		dbColumns = new String[] {KEY_ID, KEY_GROUP_ID, KEY_CONTACT_ID,
								KEY_PHONE_NO,KEY_USER_ID,KEY_USER_OBJECT_ID};
	}

	/**
	 * Unlike the sent-alert adapter, the caller supplies the row id, so creating twice with one id
	 * depends on how the base create handles a duplicate key.
	 */
	ContentValues createContentValues(String grpId, String id, String contactId,
									  String phoneNumber, String userId, String userObjId) {
		ContentValues values = new ContentValues();
		values.put(KEY_GROUP_ID, grpId);
		values.put(KEY_ID, id);
		values.put(KEY_CONTACT_ID, contactId);
		values.put(KEY_PHONE_NO, phoneNumber);
		values.put(KEY_USER_OBJECT_ID, userObjId);
		values.put(KEY_USER_ID, userId);
		return values;
	}

	//--------------insert a Group Member into the database---
	public long create(String grpId, String id, String contactId, 
			String phoneNumber, String userId, String userObjId) {
		ContentValues initialValues = createContentValues(grpId, id, contactId,
				phoneNumber,userId, userObjId);
		return super.create(initialValues);
	}


	//---updates Group Member with specific detail---
	public boolean update(List<GroupDetails> requestResult, 
						  String userId, String userObjId) {
		// Only the two user columns are written. userId is also passed as the key to the base
		// update, so which rows change depends on how the base class matches that key.
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_USER_OBJECT_ID, userObjId);
		updateValues.put(KEY_USER_ID, userId);
		return super.update(userId, updateValues);
	}
	//-----------check if this Group Member is stored in database or not-----------
	public boolean isExist(String objectId){
		boolean isExist = false;
		// Matches on row id alone, regardless of group.
		String sql = "select " + KEY_ID + " from " + dbName + " where " +
					 KEY_ID+" = " + quote(objectId);
		Cursor c = fetchData(sql);
		if (c != null) {
			if (c.getCount() > 0) {
				isExist = true;
			}
		}
		c.close();
		return isExist;
	}

	public List<GroupMember> getGroupMemberList(String groupId_){
		// The current user's object id is read once, before the loop, and compared with every row.
		String sharedobjectId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
		List<GroupMember> mGroupMemberList = new ArrayList<GroupMember>();
		String sql = "select * from " + dbName + " where " +KEY_GROUP_ID+ " = " + quote(groupId_);
		Cursor c = fetchData(sql);
		if (c != null) {
			while (c.moveToNext()) {
				GroupMember mGroupMember = new GroupMember();
				String id = c.getString(c.getColumnIndex(KEY_ID));
				String groupId = c.getString(c.getColumnIndex(KEY_GROUP_ID));
				String contactId = c.getString(c.getColumnIndex(KEY_CONTACT_ID));
				String phoneNo = c.getString(c.getColumnIndex(KEY_PHONE_NO));
				String userId = c.getString(c.getColumnIndex(KEY_USER_ID));
				String objectId = c.getString(c.getColumnIndex(KEY_USER_OBJECT_ID));
				mGroupMember.objectId = id;
				// A null groupId becomes "" so callers can use the field without a null check.
				mGroupMember.groupId = groupId == null ? "" : groupId;
				mGroupMember.contactId = contactId;
				mGroupMember.phnNumber = phoneNo;
				// A row is skipped when an equal GroupMember is already listed (List.contains uses
				// GroupMember equality) or when it belongs to the signed-in user. For example,
				// three rows where one carries the user's own object id give two members.
				if(!mGroupMemberList.contains(mGroupMember) && !objectId.equals(sharedobjectId))
					mGroupMemberList.add(mGroupMember);
			}
		}
		c.close();
		return mGroupMemberList;
	}

	public List<GroupMember> getGroupMemberList(String userId, String phoneNo_){
		List<GroupMember> mGroupMemberList = new ArrayList<GroupMember>();
		// Rows match on user id or phone number; duplicates across groups are kept here, unlike in
		// getGroupMemberListGroupById.
		String sql = "select * from " + dbName + " where " +KEY_USER_ID+ " = " + quote(userId) +
					 " OR " +KEY_PHONE_NO+ " = " + quote(phoneNo_);
		Cursor c = fetchData(sql);
		if (c != null) {
			while (c.moveToNext()) {
				GroupMember mGroupMember = new GroupMember();
				String id = c.getString(c.getColumnIndex(KEY_ID));
				String groupId = c.getString(c.getColumnIndex(KEY_GROUP_ID));
				String contactId = c.getString(c.getColumnIndex(KEY_CONTACT_ID));
				String phoneNo = c.getString(c.getColumnIndex(KEY_PHONE_NO));
				mGroupMember.objectId = id;
				mGroupMember.groupId = groupId == null ? "" : groupId;
				mGroupMember.contactId = contactId;
				mGroupMember.phnNumber = phoneNo;
				mGroupMemberList.add(mGroupMember);
			}
		}
		c.close();
		return mGroupMemberList;
	}

	public List<GroupMember> getGroupMemberListById(String groupMemberObjId_){
		List<GroupMember> mGroupMemberList = new ArrayList<GroupMember>();
		String sql = "select * from " + dbName + " where " +KEY_ID+ " = " + quote(groupMemberObjId_);
		Cursor c = fetchData(sql);
		if (c != null) {
			while (c.moveToNext()) {
				GroupMember mGroupMember = new GroupMember();
				String id = c.getString(c.getColumnIndex(KEY_ID));
				String groupId = c.getString(c.getColumnIndex(KEY_GROUP_ID));
				String contactId = c.getString(c.getColumnIndex(KEY_CONTACT_ID));
				String phoneNo = c.getString(c.getColumnIndex(KEY_PHONE_NO));
				mGroupMember.objectId = id;
				mGroupMember.groupId = groupId == null ? "" : groupId;
				mGroupMember.contactId = contactId;
				mGroupMember.phnNumber = phoneNo;
				mGroupMemberList.add(mGroupMember);
			}
		}
		c.close();
		return mGroupMemberList;
	}

	public List<GroupMember> getGroupMemberListGroupById(String userId, String phoneNo_){
		List<GroupMember> mGroupMemberList = new ArrayList<GroupMember>();
		String sql = "select * from " + dbName + " where " +KEY_USER_ID+ " = " + quote(userId) +
				" OR " +KEY_PHONE_NO+ " = " + quote(phoneNo_) +
				" group by "+KEY_ID;
		Cursor c = fetchData(sql);
		if (c != null) {
			while (c.moveToNext()) {
				GroupMember mGroupMember = new GroupMember();
				String id = c.getString(c.getColumnIndex(KEY_ID));
				String groupId = c.getString(c.getColumnIndex(KEY_GROUP_ID));
				String contactId = c.getString(c.getColumnIndex(KEY_CONTACT_ID));
				String phoneNo = c.getString(c.getColumnIndex(KEY_PHONE_NO));
				mGroupMember.objectId = id;
				mGroupMember.groupId = groupId == null ? "" : groupId;
				mGroupMember.contactId = contactId;
				mGroupMember.phnNumber = phoneNo;
				mGroupMemberList.add(mGroupMember);
			}
		}
		c.close();
		return mGroupMemberList;
	}
	/**
	 * get all group id of a user
	 */
	public List<String> getGroupIdList(String userId, String phoneNo_){
		List<String> mGroupIdList = new ArrayList<String>();
		// Each group id appears once because of DISTINCT. The userId argument is compared with the
		// contactId column, not the userId column.
		String sql = "select distinct groupId from " + dbName + " where " +KEY_CONTACT_ID+ " = " + quote(userId) +
					 " OR " +KEY_PHONE_NO+ " = " + quote(phoneNo_);
		// An SQLException while querying or reading ends the loop and returns the ids gathered so
		// far.
		try {
			Cursor c = fetchData(sql);
			if (c != null) {
				while (c.moveToNext()) {
					String groupId = c.getString(c.getColumnIndex(KEY_GROUP_ID));
					mGroupIdList.add(groupId);
				}
			}
		c.close();
		} catch (SQLException e) {
		} 
		return mGroupIdList;
	}

	
	/**
	 * Get Group Member contact Id List of a particular group
	 * @param groupId_
	 * @return List<String> 
	 */
	public List<String> getGroupMemberContactIdList(String groupId_){
		List<String> mContactIdList = new ArrayList<String>();
		// Only contactId is selected; repeated contact ids in a group are all kept.
		String sql = "select contactId from " + dbName + " where " + KEY_GROUP_ID + " = " + quote(groupId_);
		Cursor c = fetchData(sql);
		if (c != null) {
			while (c.moveToNext()) {
				String contactId = c.getString(c.getColumnIndex(KEY_CONTACT_ID));
				mContactIdList.add(contactId);
			}
		}
		c.close();
		return mContactIdList;
	}
	/**
	 * Get the member ids of a particular group Id, used for counting
	 * @param groupId_
	 * @return
	 */
	public List<String> getGroupMemberCount(String groupId_){
		List<String> mContactIdList = new ArrayList<String>();
		// Returns one row id per member row, so a caller counts members with size(); for example,
		// four rows for the group give a list of four.
		String sql = "select * from " + dbName + " where " + KEY_GROUP_ID + " = " + quote(groupId_);
		Cursor c = fetchData(sql);
		if (c != null) {
			while (c.moveToNext()) {
				String contactId = c.getString(c.getColumnIndex(KEY_ID));
				mContactIdList.add(contactId);
			}
		}
		c.close();
		return mContactIdList;
	}

	/**
	 * get group member detail of groupId
	 * 
	 * @param contactId_
	 * @param groupId_
	 * @return GroupMember object
	 */
	public GroupMember getGroupMemberInfoByContactId(String contactId_, String groupId_){
		GroupMember mGroupMember = null;
		// Returns only the first matching row, or null when the contact has no row in that group.
		String sql = "select * from " + dbName + " where " + KEY_CONTACT_ID + " = " + quote(contactId_) +
				" AND " + KEY_GROUP_ID + " = " + quote(groupId_) +
				" group by "+KEY_ID ;
		Cursor c = fetchData(sql);
		if (c != null) {
			if (c.moveToNext()) {
				mGroupMember = new GroupMember();
				String id = c.getString(c.getColumnIndex(KEY_ID));
				String groupId = c.getString(c.getColumnIndex(KEY_GROUP_ID));
				String contactId = c.getString(c.getColumnIndex(KEY_CONTACT_ID));
				String phoneNo = c.getString(c.getColumnIndex(KEY_PHONE_NO));
				mGroupMember.objectId = id;
				mGroupMember.groupId = groupId == null ? "" : groupId;
				mGroupMember.contactId = contactId;
				mGroupMember.phnNumber = phoneNo;
			}
		}
		c.close();
		return mGroupMember;
	}
	/**
	 * delete the group member detail from local database
	 * 
	 * @param groupMemberId
	 */
	public void deleteGroupMember(String groupMemberId){
		// Removes the single member row with this id, through the base delete with a quoted WHERE
		// clause.
		String where = KEY_ID +" = "+quote(groupMemberId);
		super.delete(where);
	}
	/**
	 * delete all group member of group Id
	 * 
	 * @param groupId
	 */
	public void deleteGroupMemberByGroupId(String groupId){
		// Removes every member row of the group in one call.
		String where = KEY_GROUP_ID +" = "+quote(groupId);
		super.delete(where);
	}
	/**
	 * delete all group members of a user
	 * 
	 * @param userId
	 */
	public void deleteAllGroupMember(String userId){
		// Removes every member row whose userId column holds this value, across all groups.
		String where = KEY_USER_ID +" = "+quote(userId);
		super.delete(where);
	}
}
