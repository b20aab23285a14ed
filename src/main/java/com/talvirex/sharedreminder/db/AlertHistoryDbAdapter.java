package com.talvirex.sharedreminder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.talvirex.sharedreminder.data.AlertHistoryBean;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the alert_history table, the reminders this user received. Booleans and numbers are
 * written as strings, like SentAlertDbAdapter, and values are passed as selection arguments.
 */
public class AlertHistoryDbAdapter extends DBAdapter {

	/** A reminder counts as near a position when its place lies closer than this, in metres. */
	public static final float NEARBY_RADIUS_METERS = 1000f;

	/**
	 * Table Columns names
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_PENDING_INTENT_CODE = "pendingIntentCode";
	private static final String KEY_ALERT_ID = "alertId";
	private static final String KEY_FROM_PHONE_NO = "fromPhoneNo";
	private static final String KEY_FROM_ID = "fromId";
	private static final String KEY_TITLE = "title";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_TIME_STAMP = "timeStamp";
	private static final String KEY_IS_ACCEPT = "isAccept";
	private static final String KEY_IS_REMINDED = "isReminded";
	private static final String KEY_REPEAT_TYPE = "repeatType";
	private static final String KEY_ALERT_TYPE = "alertType";
	private static final String KEY_USER_ID = "userId";
	private static final String KEY_CREATED_AT = "createdAt";
	private static final String KEY_ALARM_DATE = "alarmDate";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_ADDRESS = "address";
	private static final String KEY_OBJECT_ID = "objectId";
	private static final String KEY_READ = "read";

	public AlertHistoryDbAdapter(Context context) {
		super(context);
		setDbName();
		setDbColumns();
	}

	protected void setDbName() {
		dbName = TABLE_ALERT_HISTORY;
	}

	protected void setDbColumns() {
		dbColumns = new String[] {KEY_ID, KEY_PENDING_INTENT_CODE, KEY_ALERT_ID,
				KEY_FROM_PHONE_NO, KEY_FROM_ID, KEY_TITLE, KEY_MESSAGE, KEY_TIME_STAMP,
				KEY_IS_ACCEPT, KEY_IS_REMINDED, KEY_REPEAT_TYPE, KEY_ALERT_TYPE, KEY_USER_ID,
				KEY_CREATED_AT, KEY_ALARM_DATE, KEY_LATITUDE, KEY_LONGITUDE, KEY_ADDRESS,
				KEY_OBJECT_ID, KEY_READ};
	}

	/**
	 * id is left to the table and read keeps its default 0. timeStamp and createdAt record when the
	 * row was stored.
	 */
	ContentValues createContentValues(AlertHistoryBean bean, String userId) {
		ContentValues values = new ContentValues();
		values.put(KEY_PENDING_INTENT_CODE, String.valueOf(bean.getPendingIntentCode()));
		values.put(KEY_ALERT_ID, bean.getAlertId());
		values.put(KEY_FROM_PHONE_NO, bean.getFromPhoneNo());
		values.put(KEY_FROM_ID, bean.getFromId());
		values.put(KEY_TITLE, bean.getTitle());
		values.put(KEY_MESSAGE, bean.getMessage());
		values.put(KEY_TIME_STAMP, String.valueOf(System.currentTimeMillis()));
		values.put(KEY_IS_ACCEPT, bean.isAccept() ? "1" : "0");
		values.put(KEY_IS_REMINDED, bean.isReminded() ? "1" : "0");
		values.put(KEY_REPEAT_TYPE, String.valueOf(bean.getRepeatType()));
		values.put(KEY_ALERT_TYPE, String.valueOf(bean.getAlertType()));
		values.put(KEY_USER_ID, userId);
		values.put(KEY_CREATED_AT, Utils.getDateinTZ());
		values.put(KEY_ALARM_DATE, bean.getAlarmDate());
		values.put(KEY_LATITUDE, String.valueOf(bean.getLatitude()));
		values.put(KEY_LONGITUDE, String.valueOf(bean.getLongitude()));
		values.put(KEY_ADDRESS, bean.getAddress());
		values.put(KEY_OBJECT_ID, bean.getObjectId());
		return values;
	}

	//--------------insert received alert into the database--
	public long create(AlertHistoryBean bean, String userId) {
		return super.create(createContentValues(bean, userId));
	}

	public boolean isExist(String alertId, String userId) {
		Cursor c = fetchData("select " + KEY_ID + " from " + dbName + " where " + KEY_ALERT_ID + " = ? AND "
				+ KEY_USER_ID + " = ?", new String[] {alertId, userId});
		boolean exists = c.moveToFirst();
		c.close();
		return exists;
	}

	/** Stores the place synced later for an alert already in the table; the address is kept. */
	public boolean updateLatLongForAlertID(String alertId, double latitude, double longitude) {
		ContentValues values = new ContentValues();
		values.put(KEY_LATITUDE, String.valueOf(latitude));
		values.put(KEY_LONGITUDE, String.valueOf(longitude));
		return db.update(dbName, values, KEY_ALERT_ID + " = ?", new String[] {alertId}) > 0;
	}

	public void markAlertAsRead(String alertId) {
		ContentValues values = new ContentValues();
		values.put(KEY_READ, 1);
		db.update(dbName, values, KEY_ALERT_ID + " = ?", new String[] {alertId});
	}

	/** The first row with this alertId for this user, or null. */
	public AlertHistoryBean getAlertDetail(String alertId, String userId) {
		AlertHistoryBean bean = null;
		Cursor c = fetchData("select * from " + dbName + " where " + KEY_ALERT_ID + " = ? AND "
				+ KEY_USER_ID + " = ?", new String[] {alertId, userId});
		if (c.moveToNext()) {
			bean = readBean(c);
		}
		c.close();
		return bean;
	}

	/**
	 * The user's reminders whose alarm date is not before currentDateTime (both in
	 * Constants.dateFormatTZ), the newest row first. Never null.
	 */
	public List<AlertHistoryBean> getAlertHistoryList(String userId, String currentDateTime) {
		List<AlertHistoryBean> alertList = new ArrayList<AlertHistoryBean>();
		long now = Utils.getLongFromTZ(currentDateTime);
		Cursor c = fetchData("select * from " + dbName + " where " + KEY_USER_ID + " = ? ORDER BY "
				+ KEY_ID + " DESC", new String[] {userId});
		while (c.moveToNext()) {
			AlertHistoryBean bean = readBean(c);
			if (bean.getAlarmDate() != null && Utils.getLongFromTZ(bean.getAlarmDate()) >= now) {
				alertList.add(bean);
			}
		}
		c.close();
		return alertList;
	}

	/** The logged-in user's reminders that are still to come. */
	public int getAlertsCount() {
		String userId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
		return getAlertHistoryList(userId, Utils.getDateinTZ()).size();
	}

	/**
	 * The logged-in user's coming reminders whose place lies within NEARBY_RADIUS_METERS of latLng.
	 * Reminders without a place (a coordinate of 0) are left out.
	 */
	public List<AlertHistoryBean> getNearByAlerts(LatLng latLng, String currentDateTime) {
		List<AlertHistoryBean> nearByList = new ArrayList<AlertHistoryBean>();
		String userId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
		float[] distance = new float[1];
		for (AlertHistoryBean bean : getAlertHistoryList(userId, currentDateTime)) {
			if (bean.getLatitude() != 0.0 && bean.getLongitude() != 0.0) {
				Location.distanceBetween(latLng.latitude, latLng.longitude,
						bean.getLatitude(), bean.getLongitude(), distance);
				if (distance[0] < NEARBY_RADIUS_METERS) {
					nearByList.add(bean);
				}
			}
		}
		return nearByList;
	}

	/**
	 * Deletes the user's row. The server delete passes the alert's objectId and the list's reject
	 * passes its alertId, so either column may match.
	 */
	public boolean delete(String id, String userId) {
		return db.delete(dbName, "(" + KEY_ALERT_ID + " = ? OR " + KEY_OBJECT_ID + " = ?) AND "
				+ KEY_USER_ID + " = ?", new String[] {id, id, userId}) > 0;
	}

	/** Deletes the reminders with this title from this sender whose alarm is at alarmMillis; returns how many rows went. */
	public int deleteByTitleAndSender(String title, String fromId, long alarmMillis) {
		int rows = 0;
		Cursor c = fetchData("select " + KEY_ID + ", " + KEY_ALARM_DATE + " from " + dbName + " where " + KEY_TITLE
				+ " = ? AND " + KEY_FROM_ID + " = ?", new String[] {title, fromId});
		while (c.moveToNext()) {
			if (c.getString(1) != null && Utils.getLongFromTZ(c.getString(1)) == alarmMillis) {
				rows += db.delete(dbName, KEY_ID + " = ?", new String[] {c.getString(0)});
			}
		}
		c.close();
		return rows;
	}

	private AlertHistoryBean readBean(Cursor c) {
		AlertHistoryBean bean = new AlertHistoryBean(
				c.getInt(c.getColumnIndex(KEY_ID)),
				c.getInt(c.getColumnIndex(KEY_PENDING_INTENT_CODE)),
				c.getString(c.getColumnIndex(KEY_ALERT_ID)),
				c.getString(c.getColumnIndex(KEY_FROM_PHONE_NO)),
				c.getString(c.getColumnIndex(KEY_FROM_ID)),
				c.getString(c.getColumnIndex(KEY_TITLE)),
				c.getString(c.getColumnIndex(KEY_MESSAGE)),
				c.getString(c.getColumnIndex(KEY_ALARM_DATE)),
				c.getInt(c.getColumnIndex(KEY_IS_ACCEPT)) == 1,
				c.getInt(c.getColumnIndex(KEY_IS_REMINDED)) == 1,
				c.getInt(c.getColumnIndex(KEY_REPEAT_TYPE)),
				c.getInt(c.getColumnIndex(KEY_ALERT_TYPE)),
				c.getString(c.getColumnIndex(KEY_USER_ID)),
				c.getDouble(c.getColumnIndex(KEY_LATITUDE)),
				c.getDouble(c.getColumnIndex(KEY_LONGITUDE)),
				c.getString(c.getColumnIndex(KEY_ADDRESS)),
				c.getString(c.getColumnIndex(KEY_OBJECT_ID)));
		bean.setTimeStamp(c.getLong(c.getColumnIndex(KEY_TIME_STAMP)));
		return bean;
	}
}
