/*
 * Runs the profile fetch as an AsyncTask. onPreExecute shows a non-cancelable "Profile Sync..."
 * dialog on the UI thread, doInBackground calls loadProfile, and onPostExecute dismisses the
 * dialog and passes the result to the listener. The result is true whenever loadProfile returns
 * without throwing, including when no object id is stored and no request is made.
 */
package com.talvirex.sharedreminder.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.webservice.JsonParser;

public class MyProfileSyncTask extends AsyncTask<Void, Void, Boolean>
{

	String mPhoneNo = "";
	GetSyncResponseListener getSyncResponseListener;
	Activity mActivity;
	Context mContext;

	ProgressDialog progressDialog;

	public MyProfileSyncTask(Activity activity, Context mContext, GetSyncResponseListener getSyncResponseListener)
	{
		this.mActivity = activity;
		this.mContext = mContext;
		this.getSyncResponseListener = getSyncResponseListener;
	}

	@Override
	public void onPreExecute()
	{
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setMessage("Profile Sync...");
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);

		progressDialog.show();

	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		// Any exception from loadProfile becomes a false result after its stack trace is printed.
		try
		{
			loadProfile();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		progressDialog.dismiss();
		// Runs on the UI thread, so the listener can update views directly.
		getSyncResponseListener.onRemoteCallComplete(result);
	}

	public void loadProfile()
	{
		String currentUserObjectId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);

		// With no stored object id nothing is requested, and doInBackground still returns true.
		if (currentUserObjectId != null)
		{
			JsonParser.getMyProfileRequest(currentUserObjectId);		
		}

	}

}
