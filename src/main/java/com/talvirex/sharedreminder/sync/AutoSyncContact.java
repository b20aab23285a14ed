/*
 * Uploads the phone numbers from the device's contacts to the server in batches. sync reads every
 * phone entry sorted by display name and normalises each number with Utility.getCorrectPhoneNo. It
 * keeps the first name seen per number and splits the unique numbers into batches of at most 150,
 * each posted by invokeAddContacts. mBatchesLeft counts requests that are queued and not yet
 * answered. batchAnswered decrements it on success or error and calls the listener at zero, and
 * sync calls the listener itself when nothing was queued.
 */
package com.talvirex.sharedreminder.sync;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.data.Contact;
import com.talvirex.sharedreminder.db.ContactDbAdapter;
import com.talvirex.sharedreminder.interfaces.ConfirmationListener;
import com.talvirex.sharedreminder.manager.VolleyManager;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.JsonManager;
import com.talvirex.sharedreminder.util.Utility;
import com.talvirex.sharedreminder.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AutoSyncContact {

	private static final String TAG = "###ContactSyncing";

	/**
	 * sync fills this map and addContact reads it, so addContact needs sync to have run first;
	 * otherwise the map is null.
	 */
	Map<String, String> mapPhoneNoToContactName;

	List<String> mPhoneNoList;

	Activity mContext;

	private static final int BATCH_SIZE = 150;

	ConfirmationListener confirmationListener;

	/** Batches queued and not answered yet: the next step starts when none is left. */
	private int mBatchesLeft;

	public AutoSyncContact(Activity pContext, ConfirmationListener listener) {
		mContext = pContext;
		confirmationListener = listener;
	}

	public void sync() {
		mapPhoneNoToContactName = new HashMap<String, String>();

		/** reading local phone nos **/

		Cursor cursor = mContext.getContentResolver().query(Phone.CONTENT_URI, null, null, null, Phone.DISPLAY_NAME);

		if (cursor != null) {
			Log.d(TAG, "=========== Select Contact List =============");

			int cursorSize = cursor.getCount();
			Log.e(TAG, "Select Contacts Size :" + cursorSize);

			mPhoneNoList = new ArrayList<String>();

			while (cursor.moveToNext()) {
				String contactName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
				String phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
				phoneNumber = Utility.getCorrectPhoneNo(phoneNumber);
				// Deduplication uses a linear contains on the list. Because rows come sorted by
				// display name, the first name in that order wins for a number shared by several
				// contacts.
				if (!mPhoneNoList.contains(phoneNumber)) {
					mapPhoneNoToContactName.put(phoneNumber, contactName);
					mPhoneNoList.add(phoneNumber);
				}
			}

			/** closing the cursor **/
			cursor.close();

			if (mPhoneNoList.size() > 0) {

				/** store length in a temp variable **/
				int totalSize = mPhoneNoList.size();

				int prevIndex = -1;
				int remainingSize = totalSize;

				/** run loop till completed **/
				AppSharedPreference.setBooleanSharedPreference(AppSharedPreference.IS_ALERT_SYNC, false);
				// With 320 numbers, the first pass takes indexes 0 to 149 (remaining 170,
				// prevIndex 149). The second takes 150 to 299 (remaining 20, prevIndex 299). The
				// third takes 300 to 319 through the last-batch branch.
				while (remainingSize > 0) {

					List<String> contactList = new ArrayList<String>();
					/** if rest of data size is <= BATCH_SIZE **/
					if (remainingSize <= BATCH_SIZE) {
						AppSharedPreference.setBooleanSharedPreference(AppSharedPreference.IS_ALERT_SYNC, true);
						AppSharedPreference.setBooleanSharedPreference(AppSharedPreference.IS_STOP_SYNC, true);
						contactList = mPhoneNoList.subList(prevIndex + 1, totalSize);
						remainingSize = 0;
						JSONObject contactSyncJsonObj = JsonManager.createAddUserContactRequest(contactList);
						if (contactSyncJsonObj != null) {
							invokeAddContacts(contactSyncJsonObj, contactList);
						}
					} else {
						contactList = mPhoneNoList.subList(prevIndex + 1, prevIndex + 1 + BATCH_SIZE);
						/** subtract the processed data from the total data **/
						remainingSize = remainingSize - BATCH_SIZE;
						/** increament the counter to next location **/
						prevIndex = prevIndex + BATCH_SIZE;

						JSONObject contactSyncJsonObj = JsonManager.createAddUserContactRequest(contactList);

						if (contactSyncJsonObj != null) {
							invokeAddContacts(contactSyncJsonObj, contactList);
						}
					}

				}
			}

		}
		// This is reached when there are no contacts, when the cursor is null, or when every batch
		// was skipped offline. Volley delivers responses later on the main thread, so when batches
		// were queued this check runs before any answer and mBatchesLeft is above zero.
		if (mBatchesLeft == 0 && confirmationListener != null) {
			confirmationListener.onClickOk();
		}
	}

	private void batchAnswered() {
		// Volley calls either the response listener or the error listener for each delivered
		// request, and both paths come here. Each queued batch therefore counts down exactly once.
		if (--mBatchesLeft == 0 && confirmationListener != null) {
			confirmationListener.onClickOk();
		}
	}

	public void invokeAddContacts(JSONObject contactSyncJsonObj, final List<String> contactList) {
		Log.d(TAG, "URL: https://reminder-api.example:9899/addUserContacts");
		Log.d(TAG, "Req: " + contactSyncJsonObj.toString());
		JsonObjectRequest contactSync = new JsonObjectRequest(Request.Method.POST, "https://reminder-api.example:9899/addUserContacts",
				contactSyncJsonObj, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						Log.d(TAG, "Resp: " + response.toString());
						CustomProgressDialog.dismissMe();
						batchAnswered();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CustomProgressDialog.dismissMe();
						batchAnswered();
					}
				});
		if (Utility.isOnline(mContext)) {
			// A batch is counted only once it is actually queued. A batch sent while offline is
			// dropped, with no retry and no count, so it cannot hold back the listener.
			mBatchesLeft++;
			VolleyManager.requestQueue(mContext).add(contactSync);
		} else {
			CustomProgressDialog.dismissMe();
			Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
		}
	}

	public void addContact(Contact contact) {
		String userId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
		ContactDbAdapter mContactDbAdapter = new ContactDbAdapter(mContext);
		if (contact != null) {
			// The name comes from the map built in sync, keyed by the normalised number. It is
			// null for any number that is not among the device contacts.
			contact.contactName = mapPhoneNoToContactName.get(contact.phoneNumber);
			if (!mContactDbAdapter.isExist(contact.phoneNumber, contact.object_id)) {
				Log.d(TAG, "adding contact name: =>" + contact.contactName + "phNuFm: " + contact.phoneNumber);
				mContactDbAdapter.create(contact, userId);
			}
		}

	}
}
