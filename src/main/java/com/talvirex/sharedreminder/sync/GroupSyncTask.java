/*
 * Refreshes the local group table from the sync server. getGroupList collects, from the local
 * member table, the ids of the groups the current user belongs to; if there are any, it posts a
 * group request, and with none it reports success at once. On a parsed reply, addGroupToDb
 * replaces the stored groups with the returned ones. It also drops each id in mGroupIdList that
 * the server did not return, together with that group's members, before the listener is told true.
 * mGroupIdList links the request and the reply, so getGroupList must fill it before addGroupToDb
 * runs.
 */
package com.talvirex.sharedreminder.sync;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.db.GroupDbAdapter;
import com.talvirex.sharedreminder.db.GroupMemberDbAdapter;
import com.talvirex.sharedreminder.manager.VolleyManager;
import com.talvirex.sharedreminder.model.Group;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.JsonManager;
import com.talvirex.sharedreminder.util.Utility;
import com.talvirex.sharedreminder.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupSyncTask
{
	GetSyncResponseListener getSyncResponseListener;
	/**
	 * Group ids known locally before the request; after the reply, any id not returned is pruned.
	 */
	List<String> mGroupIdList;
	Activity mActivity;
	Context mContext;
	String mPhoneNo = "";

	public GroupSyncTask(Activity activity, Context mContext, GetSyncResponseListener getSyncResponseListener)
	{
		this.mActivity = activity;
		this.mContext = mContext;
		this.getSyncResponseListener = getSyncResponseListener;
		mGroupIdList = new ArrayList<String>();
	}

	public void getGroupList()
	{
		CustomProgressDialog.show(mActivity, "", mActivity.getResources().getString(R.string.please_wait));
		String userId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
		String phoneNo = AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO);

		GroupMemberDbAdapter mGroupMemberDbAdapter = new GroupMemberDbAdapter(mContext);
		// Ids are looked up by the user's object id and phone number; the loop below only logs
		// them.
		mGroupIdList = mGroupMemberDbAdapter.getGroupIdList(userId, phoneNo);
		for (int i = 0; i < mGroupIdList.size(); i++)
		{
			Log.d("GroupId", "Group Id :" + mGroupIdList.get(i));
		}
		if (mGroupIdList.size() > 0)
		{
			// The request is built without these ids. The list decides only whether to sync at
			// all, and later which groups to prune.
			JSONObject groupJsonReq = JsonManager.createGetGroupRequest();
			// A null request counts as nothing to sync and reports true.
			if (groupJsonReq != null)
				sendGroupListRequest(groupJsonReq);
			else
			{
				CustomProgressDialog.dismissMe();
				getSyncResponseListener.onRemoteCallComplete(true);
			}
		}
		else
		{
			CustomProgressDialog.dismissMe();
			getSyncResponseListener.onRemoteCallComplete(true);
		}
	}

	public void sendGroupListRequest(final JSONObject grpJsonReq)
	{
		JsonObjectRequest grpSync = new JsonObjectRequest(Request.Method.POST, "https://sync-server.example:9899/groupSync", grpJsonReq, new Response.Listener<JSONObject>()
				{
			@Override
			public void onResponse(JSONObject response)
			{
				CustomProgressDialog.dismissMe();
				List<Group> grpList = JsonManager.parseGetGroupResponse(response);
				// A null parse reports false and leaves both tables untouched.
				if (grpList != null)
				{
					addGroupToDb(grpList);
					getSyncResponseListener.onRemoteCallComplete(true);
				}
				else
				{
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
						Toast.makeText(mContext, "2131230889syncGroup", Toast.LENGTH_SHORT).show();
					}
				});

		if (Utility.isOnline(mContext))
			VolleyManager.requestQueue(mContext).add(grpSync);
		else
		{
			CustomProgressDialog.dismissMe();
			getSyncResponseListener.onRemoteCallComplete(false);
			Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
		}
	}

	public void addGroupToDb(List<Group> mGroupList)
	{
		GroupDbAdapter mGroupDbAdapter = new GroupDbAdapter(mContext);
		List<String> mResponsedGroupIdList = new ArrayList<String>();
		// Every stored group is deleted first, so afterwards the table holds the groups of this
		// reply.
		mGroupDbAdapter.delete();
		for (int i = 0; i < mGroupList.size(); i++)
		{
			Log.e("Group", "Inserting group "+mGroupList.get(i).grpName);
			mGroupDbAdapter.insertOrReplace(mGroupList.get(i));
			mResponsedGroupIdList.add(mGroupList.get(i).objectId);
		}
		// drop local groups the server no longer returns, with their members
		for (int i = 0; i < mGroupIdList.size(); i++)
		{
			String groupId = mGroupIdList.get(i);
			// Example: local ids [A, B, C] and a reply with [A, C] delete group B and every member
			// row with group id B.
			if (!mResponsedGroupIdList.contains(groupId))
			{
				mGroupDbAdapter.deleteGroup(groupId);
				GroupMemberDbAdapter mGroupMemberDbAdapter = new GroupMemberDbAdapter(mContext);
				mGroupMemberDbAdapter.deleteGroupMemberByGroupId(groupId);
			}
		}
	}
}
