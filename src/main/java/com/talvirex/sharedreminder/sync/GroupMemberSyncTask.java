/*
 * Requests group-member data for the current user and hands a non-empty result to
 * requestAllMembers. getGroupMemberList shows the shared progress dialog and sends the request
 * only when a phone number is stored in preferences; otherwise it reports success at once.
 * sendGroupMemberRequest posts, parses the reply into mGroupMemberIdList and reports false to the
 * listener on an empty list, a parse exception, a network error or no connection.
 */
package com.talvirex.sharedreminder.sync;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.data.GroupMember;
import com.talvirex.sharedreminder.manager.VolleyManager;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.JsonManager;
import com.talvirex.sharedreminder.util.Utility;
import com.talvirex.sharedreminder.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupMemberSyncTask
{

	String mPhoneNo = "";
	GetSyncResponseListener getSyncResponseListener;
	Activity mActivity;
	Context mContext;
	String phoneNo = "";
	List<GroupMember> mGroupMemberIdList;
	String progressMessage = "Please wait...";

	public GroupMemberSyncTask(Activity activity, Context mContext, String progressMsg, GetSyncResponseListener getSyncResponseListener)
	{
		this.mActivity = activity;
		this.mContext = mContext;
		this.getSyncResponseListener = getSyncResponseListener;
		mGroupMemberIdList = new ArrayList<GroupMember>();
		progressMessage = progressMsg;
		// The phone number is read once, here, so a number saved after construction is not seen by
		// this instance.
		phoneNo = AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO);
	}

	public void getGroupMemberList()
	{
		CustomProgressDialog.show(mActivity, "", mActivity.getResources().getString(R.string.please_wait));

		// A missing or empty number counts as nothing to sync, so the result is true.
		if (phoneNo != null && !phoneNo.equals(""))
		{

			JSONObject jsonObject = null;

			sendGroupMemberRequest(jsonObject);
		}
		else
		{
			CustomProgressDialog.dismissMe();
			getSyncResponseListener.onRemoteCallComplete(true);
		}

	}

	public void sendGroupMemberRequest(final JSONObject params)
	{
		JsonObjectRequest contactSync = new JsonObjectRequest(Request.Method.POST, "https://sync-server.example:9899/addUserContacts", params, new Response.Listener<JSONObject>()
				{
			@Override
			public void onResponse(JSONObject response)
			{
				CustomProgressDialog.dismissMe();
				// Anything thrown while parsing or sizing the list, including a null list reaching
				// size(), ends as a false result rather than a crash.
				try
				{
					mGroupMemberIdList = JsonManager.parseJsonGroupMemberResponse(response);
					if (mGroupMemberIdList.size() > 0)
					{
						requestAllMembers();
					}
					else
					{
						CustomProgressDialog.dismissMe();
						getSyncResponseListener.onRemoteCallComplete(false);
					}

				}
				catch (Exception e)
				{
					CustomProgressDialog.dismissMe();
					getSyncResponseListener.onRemoteCallComplete(false);
				}
			}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						CustomProgressDialog.dismissMe();
						getSyncResponseListener.onRemoteCallComplete(false);
						Toast.makeText(mContext, "2131230889grpMemSync", Toast.LENGTH_SHORT).show();
					}
				});

		// The request is queued only when online; offline reports false and shows a toast.
		if (Utility.isOnline(mContext))
			VolleyManager.requestQueue(mContext).add(contactSync);
		else
		{
			CustomProgressDialog.dismissMe();
			getSyncResponseListener.onRemoteCallComplete(false);
			Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
		}

	}

	public void requestAllMembers()
	{
		JSONObject getGroupMember = JsonManager.createGroupIdRequest(mGroupMemberIdList);
	}
}
