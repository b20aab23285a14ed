/*
 * Fetches the members of every locally stored group from the sync server and rebuilds the local
 * group-member table from the reply. getGroupMemberList reads the group ids through GroupDbAdapter
 * and sends them in one POST through the application's request queue. Its response handler either
 * passes the parsed list to addGroupMemberToDb or goes straight to clickInterfaceBtn.
 * addGroupMemberToDb clears the current user's member rows, inserts the new ones and then notifies
 * the ConfirmationListener. So the listener hears back after every handled response, but not after
 * a network error or when the device is offline.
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
import com.talvirex.sharedreminder.db.GroupDbAdapter;
import com.talvirex.sharedreminder.db.GroupMemberDbAdapter;
import com.talvirex.sharedreminder.interfaces.ConfirmationListener;
import com.talvirex.sharedreminder.model.GroupDetails;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.JsonManager;
import com.talvirex.sharedreminder.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AutoSyncGroupMember
{
	Context mContext;
	List<GroupDetails> mGroupMemberIdList;
	String mPhoneNo = "";
	private String TAG = "###CUE";
	/**
	 * May be null; clickInterfaceBtn checks it before calling onClickOk.
	 */
	ConfirmationListener confirmationListener;

	public AutoSyncGroupMember(Context context , ConfirmationListener listener)
	{
		mContext = context;
		mGroupMemberIdList = new ArrayList<GroupDetails>();
		mPhoneNo = AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO);
		confirmationListener = listener;
	}

	public void getGroupMemberList()
	{
		GroupDbAdapter groupDbAdapter = new GroupDbAdapter(mContext);
		List<String> groupList = groupDbAdapter.getGroupIds();
		// groupList is also read inside the response handler, to tell a request with no groups
		// apart from a reply with no members.
		JSONObject getAllMembersOfAllGroup = JsonManager.createGetMembersOfEachGroup(groupList);
		
		Log.d(TAG, "URL: https://sync-server.example:9899/getGroupDetails");
		Log.d(TAG, "Req: "+getAllMembersOfAllGroup.toString());
		
		JsonObjectRequest getAllGroupMemberRequest = new JsonObjectRequest(Request.Method.POST, "https://sync-server.example:9899/getGroupDetails", getAllMembersOfAllGroup, new Response.Listener<JSONObject>()
				{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.d(TAG, "Response: "+response.toString());
				// A null parse result counts as failure: only the listener is called and the table
				// is left as it is. A non-empty list, or an empty list when no groups were sent,
				// rebuilds the table. Example: 3 local groups and a reply parsed to 0 entries goes
				// to clickInterfaceBtn and keeps the stored members. 0 local groups and 0 parsed
				// entries goes to addGroupMemberToDb, which wipes the user's member rows.
				mGroupMemberIdList = JsonManager.parseGroupDetails(response);
				if (mGroupMemberIdList == null)
					clickInterfaceBtn();
				else if (mGroupMemberIdList.size() > 0 || groupList.isEmpty())
					addGroupMemberToDb(mGroupMemberIdList);
				else
					clickInterfaceBtn();
			}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.e("###", "syncGroupMem: " + error.getMessage());
						Toast.makeText(mContext, "2131230889 Server Error: synGrpMem", Toast.LENGTH_SHORT).show();
					}
				});
		// The request is queued only when online; offline there is a toast and no listener
		// callback.
		if (Utility.isOnline(mContext))
			SharedReminderApplication.getInstance().addToRequestQueue(getAllGroupMemberRequest, "getGroupDetails");
		else
			Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
	}

	public void clickInterfaceBtn()
	{
		if (confirmationListener != null)
		{
			confirmationListener.onClickOk();
		}
	}

	/**
	 * Replaces, rather than merges, the current user's member rows with the given list, then calls
	 * clickInterfaceBtn.
	 */
	public void addGroupMemberToDb(List<GroupDetails> groupMemberList)
	{
		String userId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
		GroupMemberDbAdapter mGroupMemberDbAdapter = new GroupMemberDbAdapter(mContext);
		// All rows for this user are deleted first, so members that the server no longer returns
		// do not stay in the table.
		mGroupMemberDbAdapter.deleteAllGroupMember(userId);

		for (int i = 0; i < groupMemberList.size(); i++)
		{
			String grpId = groupMemberList.get(i).getGroup_id();
			for (int j = 0; j < (groupMemberList.get(i).getUserDetailsList().size()); j++)
			{
				// id and userObjId below are both read from get_id, so the same value is stored in
				// two columns.
				String id = groupMemberList.get(i).getUserDetailsList().get(j).get_id();
				String contactId = groupMemberList.get(i).getUserDetailsList().get(j).getContact_id();
				String userObjId = groupMemberList.get(i).getUserDetailsList().get(j).get_id();

				// The contact id arrives as the text "null" when the member has none; it is
				// replaced with the current time in milliseconds.
				if (contactId.equals("null"))
					contactId = String.valueOf(System.currentTimeMillis());
				String phoneNo = groupMemberList.get(i).getUserDetailsList().get(j).getPhnnum();
				mGroupMemberDbAdapter.create(grpId, id, contactId, phoneNo , userId, userObjId);
			}
		}
		// The listener is called only after every member row has been inserted.
		clickInterfaceBtn();
	}
}
