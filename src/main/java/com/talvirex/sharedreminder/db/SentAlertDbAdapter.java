/*
 * Persists alerts the user has sent in the sent_alert table and turns its rows back into
 * SentAlertBean objects. createContentValues is the single bean-to-row mapping used by create and
 * both update forms. It stores the pending intent code, timestamp, repeat type and alert type as
 * text, and the two flags as "1" or "0". The readers rebuild beans from every column and treat a
 * flag as true only when it reads back as 1. Every read and the delete are scoped by userId.
 */
package com.talvirex.sharedreminder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.talvirex.sharedreminder.data.SentAlertBean;

import java.util.ArrayList;
import java.util.List;

public class SentAlertDbAdapter extends DBAdapter {

	/**
	 * Table Columns names
	 */
	private static final String KEY_ID = "id";
	/**
	 * Together with alertId and userId, identifies the row that delete removes.
	 */
	private static final String KEY_PENDING_INTENT_CODE = "pendingIntentCode";
	private static final String KEY_ALERT_ID = "alertId";
	private static final String KEY_FROM_PHONE_NO = "fromPhoneNo";
	private static final String KEY_TO_PHONE_NO = "toPhoneNo";
	private static final String KEY_TITLE = "title";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_TIME_STAMP = "timeStamp";
	private static final String KEY_IS_ACCEPT = "isAccept";
	private static final String KEY_IS_REMINDED = "isReminded";
	private static final String KEY_REPEAT_TYPE = "repeatType";
	private static final String KEY_ALERT_TYPE = "alertType";
	private static final String KEY_USER_ID = "userId";
	

	public SentAlertDbAdapter(Context context) {
		super(context);
		setDbName();
		setDbColumns();
	}

	protected  void setDbName() {
		dbName = "sent_alert";
	}

	/**
	 * Single-quotes a value with inner quotes doubled; a null becomes the text 'null'.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	protected  void setDbColumns() {
		dbColumns = new String[] {KEY_ID, KEY_PENDING_INTENT_CODE, KEY_ALERT_ID,
				KEY_FROM_PHONE_NO, KEY_TO_PHONE_NO, KEY_TITLE, KEY_MESSAGE,
				KEY_TIME_STAMP, KEY_IS_ACCEPT, KEY_IS_REMINDED, KEY_REPEAT_TYPE
				, KEY_ALERT_TYPE,KEY_USER_ID};
	}

	/**
	 * The id column is not put, so create leaves the id to the database and updates keep it. Flags
	 * become "1" or "0": an accepted, not yet reminded alert stores isAccept "1" and isReminded
	 * "0".
	 */
	ContentValues createContentValues(SentAlertBean alertSentBean, String userId) {
		ContentValues values = new ContentValues();
		values.put(KEY_ALERT_ID, alertSentBean.getAlertId());
		values.put(KEY_PENDING_INTENT_CODE, String.valueOf(alertSentBean.getPendingIntentCode()));
		values.put(KEY_FROM_PHONE_NO, alertSentBean.getFromPhoneNo());
		values.put(KEY_TO_PHONE_NO, alertSentBean.getToPhoneNo());
		values.put(KEY_TITLE, alertSentBean.getTitle());
		values.put(KEY_MESSAGE, alertSentBean.getMessage());
		values.put(KEY_TIME_STAMP, String.valueOf(alertSentBean.getTimeStamp()));
		String isAccept = alertSentBean.isAccept() ? "1" : "0";
		String isReminded = alertSentBean.isReminded() ? "1" : "0";
		values.put(KEY_IS_ACCEPT, isAccept);
		values.put(KEY_IS_REMINDED, isReminded);
		values.put(KEY_REPEAT_TYPE, String.valueOf(alertSentBean.getRepeatType()));
		values.put(KEY_ALERT_TYPE, String.valueOf(alertSentBean.getAlertType()));
		values.put(KEY_USER_ID, userId);
		return values;
	}

	//--------------insert sent alert into the database--
	public long create(SentAlertBean requestResult, String userId) {
		ContentValues initialValues = createContentValues(requestResult, userId);
		return super.create(initialValues);
	}


	//---updates sent alert with specific detail---
	public boolean update(SentAlertBean requestResult, String userId) {
		ContentValues updateValues = createContentValues(requestResult, userId);
		// The row is chosen by the id carried in the bean.
		return super.update(requestResult.getId(), updateValues);
	}

	//---updates sent alert of the given row with specific detail---
	public boolean update(long rowId, SentAlertBean requestResult, String userId) {
		ContentValues updateValues = createContentValues(requestResult, userId);
		// The row is chosen by an explicit rowId, for a bean whose own id may not match the stored
		// row.
		return super.update(rowId, updateValues);
	}

	public List<SentAlertBean> getSentAlertList(String userId_){
		List<SentAlertBean> mAlertSentList = new ArrayList<SentAlertBean>();
		// Only this user's alerts, highest id first.
		String sql = "select * from " + dbName + " where " +KEY_USER_ID+ " = " + quote(userId_) + " ORDER BY "+KEY_ID+" DESC";
		Cursor c = fetchData(sql);
		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex(KEY_ID));
			int pendingIntentCode = c.getInt(c.getColumnIndex(KEY_PENDING_INTENT_CODE));
			String alertId = c.getString(c.getColumnIndex(KEY_ALERT_ID));
			String fromPhoneNo = c.getString(c.getColumnIndex(KEY_FROM_PHONE_NO));
			String toPhoneNo = c.getString(c.getColumnIndex(KEY_TO_PHONE_NO));
			String title = c.getString(c.getColumnIndex(KEY_TITLE));
			String message = c.getString(c.getColumnIndex(KEY_MESSAGE));
			long timeStamp = c.getLong(c.getColumnIndex(KEY_TIME_STAMP));
			int isAccept = c.getInt(c.getColumnIndex(KEY_IS_ACCEPT));
			int isReminded = c.getInt(c.getColumnIndex(KEY_IS_REMINDED));
			int repeatType = c.getInt(c.getColumnIndex(KEY_REPEAT_TYPE));
			int alertType = c.getInt(c.getColumnIndex(KEY_ALERT_TYPE));
			String userId = c.getString(c.getColumnIndex(KEY_USER_ID));
			// Only a stored 1 counts as accepted; any other value leaves it false, matching how
			// createContentValues writes "1" or "0".
			boolean isAccepted = false;
			if(isAccept == 1){
				isAccepted = true;
			}
			mAlertSentList.add(new SentAlertBean(id, pendingIntentCode, alertId,
							fromPhoneNo, toPhoneNo, title, message, timeStamp,
							isAccepted, isReminded == 1, repeatType, alertType,userId));
		}
		c.close();
		return mAlertSentList;
	}

	public SentAlertBean getAlertDetail(String alertId_, String userId_){
		SentAlertBean mAlertSentBean = null;
		String sql = "select * from " + dbName + " where " +
						  " "+KEY_ALERT_ID+" = " + quote(alertId_) +
						  " AND "+KEY_USER_ID+" = " + quote(userId_);
		Cursor c = fetchData(sql);
		// Only the first row matching both alertId and userId is used; null is returned when none
		// match.
		if (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex(KEY_ID));
			int pendingIntentCode = c.getInt(c.getColumnIndex(KEY_PENDING_INTENT_CODE));
			String alertId = c.getString(c.getColumnIndex(KEY_ALERT_ID));
			String fromPhoneNo = c.getString(c.getColumnIndex(KEY_FROM_PHONE_NO));
			String toPhoneNo = c.getString(c.getColumnIndex(KEY_TO_PHONE_NO));
			String title = c.getString(c.getColumnIndex(KEY_TITLE));
			String message = c.getString(c.getColumnIndex(KEY_MESSAGE));
			long timeStamp = c.getLong(c.getColumnIndex(KEY_TIME_STAMP));
			int isAccept = c.getInt(c.getColumnIndex(KEY_IS_ACCEPT));
			int isReminded = c.getInt(c.getColumnIndex(KEY_IS_REMINDED));
			int repeatType = c.getInt(c.getColumnIndex(KEY_REPEAT_TYPE));
			int alertType = c.getInt(c.getColumnIndex(KEY_ALERT_TYPE));
			String userId = c.getString(c.getColumnIndex(KEY_USER_ID));
			boolean isAccepted = false;
			if(isAccept == 1){
				isAccepted = true;
			}
			mAlertSentBean = new SentAlertBean(id, pendingIntentCode, alertId,
							fromPhoneNo, toPhoneNo, title, message, timeStamp,
							isAccepted, isReminded == 1, repeatType, alertType,userId);
		}
		c.close();
		return mAlertSentBean;
	}
	
	public void delete(String alertId, int pendingIntentCode, String userId){
		// The int code is appended as a bare number while text values are quoted, e.g. alertId =
		// 'a1' AND pendingIntentCode = 42 AND userId = 'u'.
		String whereCondition = KEY_ALERT_ID+" = " + quote(alertId) +
				" AND "+KEY_PENDING_INTENT_CODE+" = "+pendingIntentCode+
				" AND "+KEY_USER_ID+" = " + quote(userId) ;
		super.delete(whereCondition);
	}
}
