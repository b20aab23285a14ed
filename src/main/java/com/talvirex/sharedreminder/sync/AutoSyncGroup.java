/*
 * Fetches the user's groups from the server, rewrites the local group table with them, and then
 * chains into AutoSyncGroupMember. getGroupList reads this user's group IDs from the member table,
 * posts the request and, on a true status, calls addGroupToDb and starts the member sync. When the
 * member sync completes, it calls this class's listener. Network errors and being offline also
 * call the listener. A false status, a null parsed result, or an exception while storing leaves
 * the listener uncalled.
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
import com.talvirex.sharedreminder.model.Group;
import com.talvirex.sharedreminder.model.ServerResult;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.JsonManager;
import com.talvirex.sharedreminder.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AutoSyncGroup
{

	Context mContext;

	String mPhoneNo = "";
	private String TAG = "###CUE";


	List<String> mGroupIdList;

	ConfirmationListener confirmationListener;


	public AutoSyncGroup(Context mContext, ConfirmationListener listener)
	{
		this.mContext = mContext;
		mGroupIdList = new ArrayList<String>();
		this.confirmationListener = listener;
	}

	public void getGroupList()
	{

		String userId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
		String phoneNo = AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO);
		GroupMemberDbAdapter mGroupMemberDbAdapter = new GroupMemberDbAdapter(mContext);
		mGroupIdList = mGroupMemberDbAdapter.getGroupIdList(userId, phoneNo);

		final JSONObject getAllGroupJsonObject = JsonManager.createGetGroupRequest();

		JsonObjectRequest getAllGroupRequest = new JsonObjectRequest(Request.Method.POST, "https://reminder-api.example:9899/getGroups", getAllGroupJsonObject, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				// The request URL and body are logged only once a response arrives, so a failed
				// request leaves no log of what was sent.
				Log.d(TAG, "URL: https://reminder-api.example:9899/getGroups");
				Log.d(TAG, "Req: " + getAllGroupJsonObject.toString());
				Log.d(TAG, "Resp: " + response.toString());


				ServerResult serverResult = JsonManager.parseLoginResponse(mContext, response);
				if (serverResult != null)
				{
					if (serverResult.status)
					{
						// Any exception from parsing, storing or starting the member sync is
						// swallowed here, and the listener is then not called.
						try
						{
							List<Group> mGroupList = JsonManager.parseGetGroupResponse(response);
							addGroupToDb(mGroupList);

							AutoSyncGroupMember autoSyncGroupMember = new AutoSyncGroupMember(mContext, new ConfirmationListener()
							{
								
								@Override
								public void onClickOk()
								{

									performInterfaceClick();
									
								}
							});
							// The callback above runs only when AutoSyncGroupMember reports
							// completion, so the caller hears back after both groups and members
							// have synced.
							autoSyncGroupMember.getGroupMemberList();
							

						}
						catch (Exception e)
						{

						}
					}
					else
					{
						int code = serverResult.error.code;
					}
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.e("###", "getGroups: " + error.getMessage());
				Toast.makeText(mContext,mContext.getString(R.string.server_error) +" synGroup",Toast.LENGTH_SHORT).show();
				performInterfaceClick();
			}
		});

		if(Utility.isOnline(mContext)){
			SharedReminderApplication.getInstance().addToRequestQueue(getAllGroupRequest, "getGroups");
		}else{
			Toast.makeText(mContext, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
			// When offline, the listener is called right away, whereas the error path waits for
			// Volley to give up.
			performInterfaceClick();
		}
	}

	private void performInterfaceClick(){
		if(confirmationListener != null){
			confirmationListener.onClickOk();
		}
	}
	

	public void addGroupToDb(List<Group> mGroupList)
	{
		GroupDbAdapter mGroupDbAdapter = new GroupDbAdapter(mContext);

		// delete() runs before any insert, so whatever it removes is gone even when the reply
		// holds no groups. A null list throws on size(), and the catch in getGroupList absorbs the
		// exception.
		mGroupDbAdapter.delete();

		List<String> mResponsedGroupIdList = new ArrayList<String>();

		mGroupDbAdapter.delete();

		for (int i = 0; i < mGroupList.size(); i++)
		{
			// insertOrReplace lets a group that appears twice in the reply end up as a single
			// stored row rather than causing a failure.
			mGroupDbAdapter.insertOrReplace(mGroupList.get(i));
			mResponsedGroupIdList.add(mGroupList.get(i).objectId);
		}
	}

}
