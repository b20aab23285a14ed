/*
 * Keeps the app's small persistent settings in one private SharedPreferences file, reached through
 * the application-wide context, so any class can read or write without holding a Context. The get
 * and set methods come in string, boolean and int pairs, and callers pass one of the key constants
 * below. Each setter opens the file, edits and commits it, so a read after a set sees the new
 * value. A getter for a key that was never set returns "", false or 0.
 */
package com.talvirex.sharedreminder.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvirex.sharedreminder.SharedReminderApplication;

public class AppSharedPreference {
	/**
	 * Every method opens the file under this name. Renaming it starts an empty file, and values
	 * saved under the old name stop being read.
	 */
	private static final String PREFS_NAME = "SharedReminder";
	
	
	/**
	 * Keys for the string getter and setter. JsonParser.parseLoginResponse writes OBJECT_ID and
	 * PHONE_NO from the login reply.
	 */
	public static String EMAIL = "reminderEmail";
	public static final String TOKEN = "token";
	public static String COUNTRY_CODE = "countryCode";
	public static String COUNTRY = "country";
	public static String PHONE_NO = "phoneNo";
	public static String OBJECT_ID = "currentUserObjectId";
	public static final String FCM_TOKEN = "fcm_token";
	
	/**
	 * Flag keys for the boolean pair. They read as false until something stores true.
	 */
	public static String IS_FIRST_TIME = "isFirstTime";
	public static String IS_RUN_BEFORE = "isRunBefore";
	public static String IS_FIRST_TIME_ALERT_LIST = "isFirstTimeAlertList";
	public static String IS_FIRST_TIME_CREATE_ALERT = "isFirstTimeCreateAlert";
	public static String IS_FIRST_TIME_GROUP_LIST = "isFirstTimeGroupList";
	public static String IS_FIRST_TIME_CREATE_GROUP = "isFirstTimeCreateGroup";
	public static String IS_ALERT_SYNC = "isAlertSync";
	public static String IS_STOP_SYNC = "isStopSync";
	
	public static void setStringSharedPreference(String key,String value){
		SharedPreferences settings = SharedReminderApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes to disk before it returns, so a caller on the main thread waits for
		// storage.
		editor.commit();
	}
	public static String getStringSharedPreference(String key){
		SharedPreferences settings = SharedReminderApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key comes back as "", so an absent value looks the same as a stored empty
		// string.
		return settings.getString(key, "");
	}
	public static void setBooleanSharedPreference(String key,boolean value){
		SharedPreferences settings = SharedReminderApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	public static boolean getBooleanSharedPreference(String key){
		SharedPreferences settings = SharedReminderApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, false);
	}
	public static void setIntegerSharedPreference(String key,int value){
		SharedPreferences settings = SharedReminderApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	public static int getIntegerSharedPreference(String key){
		SharedPreferences settings = SharedReminderApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}

}
