/*
 * Uploads the device's phone contacts to the sync server in batches and stores the contacts the
 * server returns in the local contact table. sync reads every phone row from the contacts
 * provider, normalizes each number with getCorrectPhoneNo, drops duplicates and clears the user's
 * stored contacts. It then sends the numbers in chunks of BATCH_SIZE through invokeAddContacts.
 * Each response is matched against its own batch, and matches are saved by addContact, which takes
 * the display name from the map built during the read. mBatchesLeft counts queued batches: the
 * listener gets true when it falls to zero, and false when a batch fails, parses to null or finds
 * no connection.
 */
package com.talvirex.sharedreminder.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.data.Contact;
import com.talvirex.sharedreminder.db.ContactDbAdapter;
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

public class ContactSyncTask
{
	private static final String TAG = "ContactSyncTask";
	List<String> mPhoneNoList;
	/**
	 * Numbers per request. Example: 320 numbers go out as 150, 150 and 20.
	 */
	private static final int BATCH_SIZE = 150;
	GetSyncResponseListener getSyncResponseListener;
	Activity mActivity;
	Context mContext;
	String currentUserId = "";
	ProgressDialog progressDialog;
	String progressMessage = "Please wait";
	/**
	 * Filled in sync and read in addContact, keyed by the normalized number; only the first name
	 * seen for a number is kept.
	 */
	Map<String, String> mapPhoneNoToContactName;
	/** Batches queued and not answered yet: the sync is complete when none is left. */
	private int mBatchesLeft;

	/**
	 * activity supplies the dialog and the content resolver; mContext is used for the database,
	 * the toasts and the request queue.
	 */
	public ContactSyncTask(Activity activity, Context mContext, String progressMsg, GetSyncResponseListener getSyncResponseListener)
	{
		this.mActivity = activity;
		this.mContext = mContext;
		this.getSyncResponseListener = getSyncResponseListener;

		this.progressDialog = new ProgressDialog(activity);
		 progressDialog.setMessage(progressMsg);
		 progressDialog.setCancelable(false);
		 progressDialog.setIndeterminate(true);
		
		 currentUserId=AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
	}

	public void sync()
	{
		 progressDialog.show();

		mapPhoneNoToContactName=new HashMap<String, String>();
		
		// Reads every phone row, sorted by display name, so a contact with several numbers yields
		// several rows.
		Cursor c = mActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME);
		
		String phoneNumber = null;
		String name = null;
		Log.d(TAG, "=========== Select Contact List =============");

		 int size = c.getCount();
		 Log.e(TAG, "Select Contacts Size :" + size);
		
		mPhoneNoList = new ArrayList<String>();

		while (c.moveToNext())
		{
			name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			phoneNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			
			phoneNumber = getCorrectPhoneNo(phoneNumber);
			
			// Duplicates are judged after normalizing. "+1 (555) 123-4567" and "555-123-4567" both
			// become "5551234567", so only the first, in name order, is kept.
			if (!mPhoneNoList.contains(phoneNumber))
			{			
				mapPhoneNoToContactName.put(phoneNumber, name);
				
				
				mPhoneNoList.add(phoneNumber);
			}
		}
		c.close();
		Log.e("BuildData", "Cursor close");

		ContactDbAdapter mContactDbAdapter = new ContactDbAdapter(mContext);
		// The user's stored contacts are cleared before any upload, so the table is refilled only
		// from server replies.
		mContactDbAdapter.deleteAllContacts(currentUserId);
		
		
		if (mPhoneNoList.size() > 0)
		{	
			// prevIndex is the index of the last number already sent; each batch starts at
			// prevIndex + 1.
			int prevIndex = -1;
			int phoneNoListSize = mPhoneNoList.size();
			int remainingSize = phoneNoListSize;
			
			// send the phone numbers to the server in batches
			while (remainingSize > 0)
			{
				List<String> subPhoneNoList = new ArrayList<String>();
				Log.e("Batch Size", " " + BATCH_SIZE + " remaining size " + remainingSize);
				// Trace for 320 numbers: pass one sends [0,150) and leaves 170; pass two sends
				// [150,300) and leaves 20; pass three, with 20 < 150, sends [300,320) and ends the
				// loop. With exactly 300 numbers, two full batches bring remainingSize to 0 and
				// this branch never runs.
				if (remainingSize < BATCH_SIZE)// set actual subList size
				{
					// subList is a view of mPhoneNoList. The same view is handed to the response
					// handler for matching.
					subPhoneNoList = mPhoneNoList.subList(prevIndex + 1, phoneNoListSize);
					remainingSize = 0;
				
					{					
						JSONObject contactJson = JsonManager.createAddUserContactRequest(subPhoneNoList);
						
						if(contactJson!=null)
						{							
							invokeAddContacts(contactJson, subPhoneNoList);
						}
					}
				}
				else
				{
					subPhoneNoList = mPhoneNoList.subList(prevIndex + 1, prevIndex + 1 + BATCH_SIZE);
					remainingSize -= BATCH_SIZE;
					prevIndex = prevIndex + BATCH_SIZE;
					JSONObject syncContact = JsonManager.createAddUserContactRequest(subPhoneNoList);
					invokeAddContacts(syncContact, subPhoneNoList);
				}
			}
		}else{
			// No numbers to send: the dialog closes and success is reported without any request.
			progressDialog.dismiss();
			getSyncResponseListener.onRemoteCallComplete(true);
		}
	}

	/**
	 * Posts one batch. The batch list is captured by the handler so that only the contacts
	 * returned for these numbers are saved.
	 */
	public void invokeAddContacts(JSONObject contactSyncJsonObj, final List<String> phoneNoList)
	{
		JsonObjectRequest contactSync = new JsonObjectRequest(Request.Method.POST, "https://sync-server.example:9899/addUserContacts", contactSyncJsonObj, new Response.Listener<JSONObject>()
				{
			@Override
			public void onResponse(JSONObject response)
			{				
				CustomProgressDialog.dismissMe();			
				
				List<Contact> activeContactList = JsonManager.parseSyncContactResponse(response.toString(), phoneNoList);
				if(activeContactList !=null)
				{
					// Each batch number is compared, ignoring case, with every returned contact,
					// so a number can match more than one contact.
					for (int index = 0 ; index < phoneNoList.size() ; index++ )
					{					
						String phoneNo = phoneNoList.get(index);
						
						for (int j = 0; j < activeContactList.size(); j++)
						{
							Contact contact = activeContactList.get(j);
							if( contact.phoneNumber.equalsIgnoreCase(phoneNo))
							{
								addContact(contact);
							}						
						}
					}
					
					// The counter drops only on a parsed reply; the batch that brings it to zero
					// reports success.
					if(--mBatchesLeft == 0){
						progressDialog.dismiss();
						getSyncResponseListener.onRemoteCallComplete(true);						
					}
				}
				else
				{
					// A null parse reports failure at once, without waiting for the other batches.
					progressDialog.dismiss();
					getSyncResponseListener.onRemoteCallComplete(false);
				}
			}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						CustomProgressDialog.dismissMe();
						progressDialog.dismiss();
						getSyncResponseListener.onRemoteCallComplete(false);
						Toast.makeText(mContext, "2131230889 contactSync", Toast.LENGTH_SHORT).show();
					}
				});

		if (Utility.isOnline(mContext))
		{
			// The counter grows only when the request is actually queued; an offline batch reports
			// failure instead.
			mBatchesLeft++;
			VolleyManager.requestQueue(mContext).add(contactSync);
		}
		else
		{
			CustomProgressDialog.dismissMe();
			progressDialog.dismiss();
			getSyncResponseListener.onRemoteCallComplete(false);
			Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills in the display name from the map and inserts the contact unless its phone number and
	 * object id pair already exists.
	 */
	public void addContact(Contact activeContact)
	{
		ContactDbAdapter mContactDbAdapter = new ContactDbAdapter(mContext);

		if (activeContact != null)
		{
			activeContact.contactName = mapPhoneNoToContactName.get(activeContact.phoneNumber);
			if(!mContactDbAdapter.isExist(activeContact.phoneNumber, activeContact.object_id)){
				mContactDbAdapter.create(activeContact,currentUserId);
			}
		}
		else
		{
			Log.e(TAG, "profile null for contact");
		}
	}

	/**
	 * Removes brackets, hyphens, spaces and '+' from phone no and keeps at most its last 10 digits
	 * @param phoneNumber 
	 * @return clean no
	 */
	private String getCorrectPhoneNo(String phoneNumber)
	{
		if (phoneNumber == null)
			return null;
		String cleanPhoneNo = phoneNumber.replace("(", "").replace(")", "").replace("-", "").replace(" ", "").replace("+", "");
		// Example: "+91 98765-43210" becomes "919876543210", then its last 10 digits "9876543210".
		// "555-1234" is shorter than 10 and becomes "5551234". A null input returns null.
		if(cleanPhoneNo!=null && cleanPhoneNo.length()>=10){
			cleanPhoneNo = cleanPhoneNo.substring(cleanPhoneNo.length() - 10);
		}
		return cleanPhoneNo;
	}
}
