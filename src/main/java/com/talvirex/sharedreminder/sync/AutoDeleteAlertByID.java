/*
 * Deletes a set of alert history entries on the server and then on the device. deleteAlerts
 * collects the object IDs from the beans given to the constructor and posts them in one request.
 * The response handler passes the IDs the server returns to deleteAlertByIdsFromDbCalendar. That
 * method removes each returned ID from the alert history table for the current user, removes the
 * matching calendar reminder, and then notifies the listener. On a network error, or when offline,
 * only a toast is shown and the listener is not called.
 */
package com.talvirex.sharedreminder.sync;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.SharedReminderApplication;
import com.talvirex.sharedreminder.data.AlertHistoryBean;
import com.talvirex.sharedreminder.db.AlertHistoryDbAdapter;
import com.talvirex.sharedreminder.interfaces.ConfirmationListener;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.JsonManager;
import com.talvirex.sharedreminder.util.Utility;
import com.talvirex.sharedreminder.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AutoDeleteAlertByID {

	Context mContext;
	String mPhoneNo = "";

	private String TAG = "###CUE";

	ConfirmationListener confirmationListener;

	/**
	 * The beans to delete. deleteAlertByIdsFromDbCalendar reads them again to look up each
	 * returned ID's title, message and date, so they must still hold the same entries when the
	 * response arrives.
	 */
	List<AlertHistoryBean> alertHistoryBeans;
	

	
	public AutoDeleteAlertByID(Context mContext, List<AlertHistoryBean> alertHistoryBeans, ConfirmationListener mListener) {
		this.mContext = mContext;
		mPhoneNo = AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO);
		this.alertHistoryBeans = alertHistoryBeans;
		this.confirmationListener = mListener;
	}
	
	public synchronized void deleteAlerts(){
		List<String> pAlertIDs = new ArrayList<String>();
		for(int i=0; i < alertHistoryBeans.size(); i++){
			// Entries with a null or empty object ID are left out of the request. If every entry
			// is left out, the request still goes out with an empty ID list.
			if(alertHistoryBeans.get(i).getObjectId() == null || alertHistoryBeans.get(i).getObjectId().equals("")){
				continue ;
			}
			pAlertIDs.add(alertHistoryBeans.get(i).getObjectId());
			
		}
		
		JSONObject mJSONObject = JsonManager.createDeleteAlertsRequest(pAlertIDs);
		Log.d(TAG, "URL: https://reminder-api.example:9899/deleteAlert");
		Log.d(TAG, "Req: " + mJSONObject.toString());
		JsonObjectRequest deleteAlertRequest = new JsonObjectRequest(Request.Method.POST, "https://reminder-api.example:9899/deleteAlert", mJSONObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				List<AlertHistoryBean> uidList = JsonManager
						.parseDeleteAlertResponse(response);
				
				// Only IDs that the server returns are removed locally. Entries the server does
				// not return stay in the database and the calendar, and an empty result never
				// reaches the listener.
				if (uidList.size() > 0) {
					deleteAlertByIdsFromDbCalendar(uidList);
				}
				
				
				Log.d(TAG, "Response: " + response.toString());
			}
		},  new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("###", "DeleteAlert: " + error.getMessage());
				Toast.makeText(mContext,mContext.getString(R.string.server_error) +" Server Error: deleteAlert",Toast.LENGTH_SHORT).show();
			}
		});
		
		
		if(Utility.isOnline(mContext)){
			SharedReminderApplication.getInstance().addToRequestQueue(deleteAlertRequest, "deleteAlert");
		}else{
			Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
		}
	}

	public synchronized void deleteAlertByIdsFromDbCalendar(List<AlertHistoryBean> mAlertList)
	{
		String userId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
	
		AlertHistoryDbAdapter alertHistoryDbAdapter = new AlertHistoryDbAdapter(mContext);
		
		
		for(int i = 0; i < mAlertList.size(); i++){
			// Each returned bean supplies only its ID here. The title, message and date used for
			// the calendar come from the matching bean in alertHistoryBeans.
			String alertIdStr = mAlertList.get(i).getObjectId();
			
			// delete the id from database
			alertHistoryDbAdapter.delete(alertIdStr, userId);
			// delete from calendar the reminder of the alert with this id
			for(AlertHistoryBean alert : alertHistoryBeans){
				if(alertIdStr.equals(alert.getObjectId())){
					// The alarm date string is converted to milliseconds and passed as both the
					// start and the end time of the reminder to remove. If several beans share the
					// ID, each one triggers a removal.
					Utility.delReminder(mContext,alert.getTitle(), alert.getMessage(), Utils.getLongFromTZ(alert.getAlarmDate()), Utils.getLongFromTZ(alert.getAlarmDate()));
				}
			}
		}
		
		if(confirmationListener != null){
			confirmationListener.onClickOk();
		}
	}

}
