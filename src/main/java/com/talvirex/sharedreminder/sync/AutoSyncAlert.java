/*
 * Fetches the user's alerts from the server and stores the new ones on the device. syncNow builds
 * the request only when a user object ID is saved, and sendAlertListRequest posts it. On a parsed
 * reply, addToDb inserts each unseen alert into the alert history table and schedules a calendar
 * reminder for it, while alerts already known only get their coordinates refreshed.
 * performInterfaceClick reports completion to the listener 1.5 seconds later, after an error, a
 * null parse, being offline, or the end of addToDb.
 */
package com.talvirex.sharedreminder.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.data.AlertHistoryBean;
import com.talvirex.sharedreminder.data.AlertMessage;
import com.talvirex.sharedreminder.db.AlertHistoryDbAdapter;
import com.talvirex.sharedreminder.interfaces.ConfirmationListener;
import com.talvirex.sharedreminder.manager.VolleyManager;
import com.talvirex.sharedreminder.task.AddReminderTask;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.JsonManager;
import com.talvirex.sharedreminder.util.Utility;
import com.talvirex.sharedreminder.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AutoSyncAlert {

	Context mContext;
	String userId = "";
	String phoneNo = "";
	ProgressDialog progressDialog;
	ConfirmationListener confirmationListener;

	public AutoSyncAlert(Context pContext, ConfirmationListener mListener) {
		userId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
			phoneNo = AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO);
			this.mContext = pContext;
			this.confirmationListener = mListener;
	}


	public void syncNow() {
		

		userId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);

		// With no saved user object ID, nothing is sent and the listener is never called.
		if (userId != null && !userId.equals("")) {
			List<String> mUserIdList = new ArrayList<String>();
			mUserIdList.add(userId);
			 JSONObject alertJson =JsonManager.createGetAlertSyncRequest();
			
			 if(alertJson != null){
					Log.d("###", "Auto sync alert request format = " + alertJson.toString());
					sendAlertListRequest(alertJson);
				}else {
					// When the request is null, completion is reported at once, without the 1.5
					// second delay that performInterfaceClick adds.
					confirmationListener.onClickOk();
				}
		}

	}
	public void sendAlertListRequest(JSONObject request) {
		if (request != null) {
			
			Log.d("###", "getAlertsURL: https://reminder-api.example:9899/getAlerts");
			Log.d("###", "Req: " + request.toString());
			JsonObjectRequest alertSyncReq = new JsonObjectRequest(Request.Method.POST, "https://reminder-api.example:9899/getAlerts",
					request, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

							Log.d("###", "Resp: " + response.toString());

					
							List<AlertMessage> alertlist = JsonManager.parseAlertSyncResponse(response);
							// When parsing yields null, nothing is stored and only the delayed
							// completion is sent.
							if(alertlist == null){
								performInterfaceClick();
								
							}else{
								
								addToDb(alertlist);
							// The service is restarted only after addToDb has written the new
							// alerts.
							Utils.restartLocReminderService(mContext);
									
							}

						}

						
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							performInterfaceClick();

						}
					});
			if(Utility.isOnline(mContext)){
				VolleyManager.requestQueue(mContext).add(alertSyncReq);
				
			}else{
				// When offline, completion is still reported before the toast, so the listener
				// always gets a callback on this path.
				performInterfaceClick();
				Toast.makeText(mContext,R.string.error_internet_connection,Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	
		
		  public void addToDb(List<AlertMessage> mAlertList){
		   
		   
		   AlertHistoryDbAdapter mAlertHistoryDbAdapter = new AlertHistoryDbAdapter(mContext);
		  
		   for(int i = 0; i < mAlertList.size(); i++){
		    
		    AlertMessage mAlertMsg  = mAlertList.get(i);
		    
		    String intervalTag = mAlertMsg.scheduleInterval;
		    String reminderTitle = mAlertMsg.alertTitle;
		    String alertID = mAlertMsg.alertID;
		    String fromPhoneNo = mAlertMsg.fromPh;
		    double latitude = mAlertMsg.latitude;
		    double longitude = mAlertMsg.longitude;
		    String address = mAlertMsg.address;
		    
		    
		   // An alert is inserted only if it has a non-empty ID that is not yet stored for this
		   // user. Every other alert falls to the else branch, including alerts with an empty ID.
		   if(alertID != null && !alertID.equals("") && !mAlertHistoryDbAdapter.isExist(alertID, userId)){
		    // Uses seconds since the epoch as the pending intent code. Alerts handled within the
		    // same second, for example at 1700000000123 ms and 1700000000987 ms, both get the code
		    // 1700000000.
		    int pendingIntentCode = (int) (System.currentTimeMillis() /1000);
		    
		    String message = mAlertMsg.alertMessage;
		    
		    AlertHistoryBean mAlertHistoryBean = new AlertHistoryBean(0, pendingIntentCode, alertID, fromPhoneNo, mAlertMsg.fromId, reminderTitle, message,mAlertMsg.scheduleDate, true, true, -1, 2, userId, latitude, longitude, address,mAlertMsg.objectID);
		 
		    
		    
		    // A failing insert is ignored, and the calendar reminder is still attempted.
		    try {

		     mAlertHistoryDbAdapter.create(mAlertHistoryBean, userId);
		        
		    } catch (Exception e) {
		    
		    }
		    try{
		      long newdateinlong = Utils.getLongFromTZ(mAlertMsg.scheduleDate);
		         
		        boolean isExist = false;
		      // The calendar lookup runs only on API level 14 and up. Below that, isExist stays
		      // false and the reminder is always added.
		      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)  {
		     isExist = Utility.checkAlertExists(mContext,mAlertMsg.alertTitle,newdateinlong);
		      }
		     if(!isExist){
		     AddReminderTask mAddReminderTask = new AddReminderTask(mContext, newdateinlong, newdateinlong, mAlertMsg.alertTitle, message);
		     mAddReminderTask.execute();
		     }
		     
		    }catch (Exception e) {
		    	// This calls the listener as well, so every alert that fails here adds one more
		    	// delayed callback on top of the one at the end of addToDb.
		    	performInterfaceClick();
		       
		    }
		   }else {
		    
		    // A latitude of exactly 0.0 counts as no location, and the stored coordinates are left
		    // unchanged.
		    if(latitude != 0.0){
		     
		     AlertHistoryDbAdapter mAlertHistoryDbAdapter1 = new AlertHistoryDbAdapter(mContext);
		     mAlertHistoryDbAdapter.updateLatLongForAlertID(alertID, latitude, longitude);
		     
		    }
		    
		    
		   }
		    
		   }
		   performInterfaceClick();
		  }
	
	private void performInterfaceClick(){
		if(confirmationListener != null)
		{
			// The Handler binds to the looper of the calling thread. That is the main thread when
			// this runs from Volley's response or error listeners, which Volley delivers there by
			// default.
			Handler h = new Handler();
			h.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					confirmationListener.onClickOk();
				}
			}, 1500);
		}
	}
}
