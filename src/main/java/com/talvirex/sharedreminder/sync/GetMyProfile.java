/*
 * Shows a blocking "Profile Sync..." dialog and asks JsonParser to fetch the current user's
 * profile, using the object id stored in shared preferences. syncProfile shows the dialog and then
 * calls loadProfile.
 */
package com.talvirex.sharedreminder.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.webservice.JsonParser;

public class GetMyProfile
{
	GetSyncResponseListener getSyncResponseListener;
	Activity mActivity;
	Context mContext;
	ProgressDialog progressDialog;
	String mPhoneNo = "";

	public GetMyProfile(Activity activity, Context mContext, GetSyncResponseListener getSyncResponseListener)
	{
		this.mActivity = activity;
		this.mContext = mContext;
		this.getSyncResponseListener = getSyncResponseListener;

		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Profile Sync...");
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);

	}

	public void syncProfile()
	{
		progressDialog.show();
		loadProfile();
	}

	public void loadProfile()
	{
		String currentUserObjectId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
		// With no stored id, no request is made and the dialog is closed at once; otherwise the
		// dialog is still showing when this method returns.
		if (currentUserObjectId != null)
			JsonParser.getMyProfileRequest(currentUserObjectId);		
		else
			progressDialog.dismiss();	
	}
}
