/*
 * Shows the signed-in user's groups from the local database in a list, opens a tapped group in the
 * edit screen, and deletes a group on the server before removing it locally. onResume loads the
 * list and registers a local broadcast receiver that reloads it, and onPause unregisters it. Each
 * load builds a new GroupListAdapter whose delete mode the header buttons switch on and off, with
 * the fragment's isDelete flag tracking it. A delete goes from a confirm dialog to deleteGroup,
 * which reads the group's local members, then to invokeDeleteGroupWS. On success that removes the
 * local group row, starts a group sync and reloads the list, then, if there were members, calls
 * invokeDeleteMemberWS, whose success removes the member rows. mGroupList, mGroupDbAdapter and
 * groupName are shared by the list code, the adapter and the delete chain.
 */
package com.talvirex.sharedreminder.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.data.GroupMember;
import com.talvirex.sharedreminder.db.GroupDbAdapter;
import com.talvirex.sharedreminder.db.GroupMemberDbAdapter;
import com.talvirex.sharedreminder.manager.VolleyManager;
import com.talvirex.sharedreminder.model.AppVariables;
import com.talvirex.sharedreminder.model.Group;
import com.talvirex.sharedreminder.model.ServerResult;
import com.talvirex.sharedreminder.sync.AutoSyncGroup;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.JsonManager;
import com.talvirex.sharedreminder.util.Utility;
import com.talvirex.sharedreminder.util.Utils;
import com.talvirex.sharedreminder.webservice.JsonParser;
import com.talvirex.sharedreminder.widget.CustomProgressDialog;
import com.talvirex.sharedreminder.widget.ViewPressEffectHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupListFragment extends Fragment {
    /**
     * Tag for the request and response logs written by the delete calls.
     */
    public String TAG = GroupListFragment.class.getName();
    public static String color = "gray";
    /**
     * Filled in pixels by getScreenResolution.
     */
    int width, height;
    MainActivity fragmentActivityContext;
    ImageButton imgBtnBack;
    ImageView tvDone;
    TextView tvTitle;
    ImageButton imgBtnAddNewGroup;
    ImageButton imgBtnDeleteGroup;
    GroupDbAdapter mGroupDbAdapter;
    List<Group> mGroupList;
    ListView listView;
    GroupListAdapter mGroupListAdapter;
    LinearLayout layoutEmptyList;
    TextView txtViewEmpty;
    ImageButton imgBtnCreateNew;
    /**
     * Fragment-side delete-mode flag. The back button checks it to decide whether to leave delete
     * mode or pop the screen.
     */
    boolean isDelete;

    private Context mContext;
    /**
     * Read from shared preferences in onCreateView and used by getGroupList to pick which groups
     * to load.
     */
    String currentUserId = "";
    String phoneNo = "";
    /**
     * Set to the name of the group the user confirms for deletion.
     */
    String groupName = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.fragment_group_list, container, false);
        // The cast throws unless the host activity is a MainActivity. Navigation, fonts and
        // dialogs all go through this reference.
        fragmentActivityContext = (MainActivity) getActivity();
        isDelete = false;
        mContext = getActivity();
        // Read before onResume runs, so getGroupList has the user id and phone number on its first
        // load.
        currentUserId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
        phoneNo = AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO);
        prepareUI(rootView);

        return rootView;
    }

    //Fetching group list from local database
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in the create or edit screen appear when the
        // user comes back.
        getGroupList();
        // Registered only while resumed. Any local broadcast with action INTENT_NOTIFY_GROUP
        // triggers a reload.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("INTENT_NOTIFY_GROUP"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume, so no reloads run while the fragment is paused.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    // Reload the group list when notified
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so the views can be touched here.
            // The reload builds a new adapter, which starts out of delete mode.
            getGroupList();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }
    public void getScreenResolution() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Reads the default display's metrics. Both values are raw pixels, not dp.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

    }

    /**
     * Prepare the UI elements
     *
     * @param rootView
     */
    public void prepareUI(View rootView) {
        // Replaces the shared AppVariables contact list, group list and selected address with
        // empty values each time this view is created.
        AppVariables.contactList = new ArrayList<>();
        AppVariables.groupList = new ArrayList<>();
        AppVariables.selected_address = new String();

        imgBtnBack = (ImageButton) rootView.findViewById(R.id.imgBtnBack);
        tvDone = (ImageView) rootView.findViewById(R.id.tvDone);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        imgBtnAddNewGroup = (ImageButton) rootView.findViewById(R.id.imgBtnAddNewGroup);
        imgBtnDeleteGroup = (ImageButton) rootView.findViewById(R.id.imgBtnDeleteGroup);
        listView = (ListView) rootView.findViewById(R.id.lvGroupList);
        // Rows are not checkable. A row tap only reaches the item click listener set in
        // getGroupList.
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        layoutEmptyList = (LinearLayout) rootView.findViewById(R.id.layoutEmptyList);
        txtViewEmpty = (TextView) rootView.findViewById(R.id.txtViewEmpty);
        imgBtnCreateNew = (ImageButton) rootView.findViewById(R.id.imgBtnCreateNew);
        // Html.fromHtml applies the two font colors and turns the br tag into a line break in the
        // empty-state text.
        String emptyText = "<html><font color='#eb8941'>Oops!</font> <font color='#a0a0a0'>" + " you have no groups.... <br> Create now by clicking +</font></body></html>";
        txtViewEmpty.setText(Html.fromHtml(emptyText));

        ViewPressEffectHelper.attach(imgBtnBack);
        ViewPressEffectHelper.attach(imgBtnDeleteGroup);
        ViewPressEffectHelper.attach(imgBtnAddNewGroup);
        ViewPressEffectHelper.attach(tvDone);


        // The empty-state button and the header add button both open the create screen.
        imgBtnCreateNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                callCreateGroupFragment();
            }
        });
        imgBtnAddNewGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                callCreateGroupFragment();
            }
        });
        imgBtnDeleteGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The first tap turns on delete mode for the adapter and the fragment, shows Done
                // and hides the delete button. A tap while already in delete mode only turns the
                // mode off and leaves the button visibility as it is.
                if (!isDelete) {
                    mGroupListAdapter.toDelete(true);
                    isDelete = true;
                    tvDone.setVisibility(View.VISIBLE);
                    imgBtnDeleteGroup.setVisibility(View.GONE);
                } else {
                    mGroupListAdapter.toDelete(false);
                    isDelete = false;
                }
            }
        });
        // Done leaves delete mode and hides itself. The delete button stays hidden.
        tvDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                tvDone.setVisibility(View.GONE);
                mGroupListAdapter.toDelete(false);
                isDelete = false;
            }
        });
        imgBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While in delete mode, back only leaves the mode. A second back then pops this
                // fragment.
                if (isDelete) {
                    tvDone.setVisibility(View.GONE);
                    mGroupListAdapter.toDelete(false);
                    isDelete = false;
                } else {
                    fragmentActivityContext.popFragmentFromStack();
                }

            }
        });
    }

    /**
     * Set Fonts
     */
    public void setFonts() {
        // Font id 4 is resolved by the activity's getTypeface.
        tvTitle.setTypeface(fragmentActivityContext.getTypeface(4, fragmentActivityContext.getApplicationContext()));

    }

    public void callCreateGroupFragment() {
        // Adds the create screen into menu_frame under the tag CreateGroupFragment, with no
        // arguments.
        fragmentActivityContext.addFragment(R.id.menu_frame, CreateGroupFragment.class.getName(), "CreateGroupFragment", null);

    }

    /**
     * Fetch groups from database
     */
    public void getGroupList() {
        // Starts from an empty list, so if the query throws, the catch only logs and the screen
        // falls through to the empty state.
        mGroupList = new ArrayList<Group>();

        // Kept in a field because deleteGroupFromLocalDb later uses this adapter instance.
        mGroupDbAdapter = new GroupDbAdapter(fragmentActivityContext.getApplicationContext());

        try {
            try {
                // Get All Existing Groups
                mGroupList = mGroupDbAdapter.getGroups(currentUserId, phoneNo);

            } catch (Exception e) {
                Log.d("###SQL", "GetGroups: " + e.getMessage());
            }
        } finally {
        }

        String[] groupNameList = new String[mGroupList.size()];
        for (int i = 0; i < mGroupList.size(); i++) {
            Group group = mGroupList.get(i);
            {
                String groupName = group.grpName;
                groupNameList[i] = groupName;
            }

        }

        // Shows either the list or the empty layout. Done is hidden in both cases because the new
        // adapter below starts out of delete mode.
        if (mGroupList.size() > 0) {
            listView.setVisibility(View.VISIBLE);

            layoutEmptyList.setVisibility(View.GONE);
            tvDone.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            layoutEmptyList.setVisibility(View.VISIBLE);
            tvDone.setVisibility(View.GONE);
        }
        // arranaged in the groups form
        mGroupListAdapter = new GroupListAdapter(mGroupList, false);

        listView.setAdapter(mGroupListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {
                // The row tap passes the group's groupId field. The info icon in the adapter
                // passes objectId instead.
                String groupId = mGroupList.get(position).groupId;
                boolean isAdmin = mGroupList.get(position).isAdmin;
                if (isAdmin)
                    callEditGroupFragment(groupId, isAdmin);
                else
                    callEditGroupFragment(groupId, isAdmin);

            }
        });

        // Runs after every load, including reloads triggered by the broadcast and by the delete
        // callbacks.
        imgBtnDeleteGroup.setVisibility(View.GONE);

    }

    public int convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Scales by the density bucket over the 160 dpi baseline and truncates toward zero. For
        // example, 16 dp at 480 dpi gives 16 × 3 = 48 px, and 10 dp at 240 dpi gives 15 px.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    /**
     * Binds one row per Group. It has its own delete-mode flag, which toDelete sets, and opens the
     * confirm dialogs that start a delete.
     */
    class GroupListAdapter extends BaseAdapter {
        /**
         * Field initializers run before the constructor body, so fragmentActivityContext must
         * already be set when the adapter is created.
         */
        Context mContext = fragmentActivityContext.getApplicationContext();
        List<Group> mGroupList;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        /**
         * One shared field that each getView call overwrites with the holder of the row being
         * bound. The click listeners capture position, not this field.
         */
        ViewHolder holder;
        boolean isDelete;
        Typeface typeface;

        public GroupListAdapter(List<Group> groupList, boolean isDelete) {
            mGroupList = groupList;
            this.isDelete = isDelete;
        }

        /**
         * Toggle delete mode and refresh the list
         * @param isDelete
         */
        public void toDelete(boolean isDelete) {
            // notifyDataSetChanged makes the ListView call getView again for the visible rows, so
            // each delete button's visibility follows the new flag.
            this.isDelete = isDelete;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mGroupList.size();
        }

        @Override
        public Object getItem(int pos) {
            return mGroupList.get(pos);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The item click listener uses only position.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            // A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating with a null parent means the row's root layout parameters from XML are
                // not applied.
                convertView = inflater.inflate(R.layout.row_group_list_item, null);

                holder.imgBtnDelete = (ImageButton) convertView.findViewById(R.id.imgBtnDelete);
                holder.tvGroupName = (TextView) convertView.findViewById(R.id.tvGroupName);
                holder.tvGroupAdmin = (ImageView) convertView.findViewById(R.id.tvGroupAdmin);
                holder.imgViewInfo = (ImageView) convertView.findViewById(R.id.imgViewInfo);
                holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete_group);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvGroupName.setTypeface(typeface);
            // Admin rows show the admin icon and keep the delete button hidden in either mode.
            // Non-admin rows show the delete button only in delete mode. The iv_delete icon is
            // visible on every row.
            if (mGroupList.get(position).isAdmin) {
                holder.tvGroupAdmin.setVisibility(View.VISIBLE);
                holder.iv_delete.setVisibility(View.VISIBLE);
                if (isDelete) {
                    holder.imgBtnDelete.setVisibility(View.GONE);
                } else {
                    holder.imgBtnDelete.setVisibility(View.GONE);
                }
            } else {
                if (isDelete) {
                    holder.imgBtnDelete.setVisibility(View.VISIBLE);
                } else {
                    holder.imgBtnDelete.setVisibility(View.GONE);
                }
                holder.tvGroupAdmin.setVisibility(View.GONE);
                holder.iv_delete.setVisibility(View.VISIBLE);
            }
            // Listeners are set again on each bind because a recycled row still holds listeners
            // for its previous position. The final position is captured for the dialog.
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(fragmentActivityContext)
                            .setTitle("Confirm")
                            .setMessage("Do you want to delete this group?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // The group is read again when the user confirms, using the
                                    // position captured at bind time.
                                    Group group = (Group) getItem(position);
                                    groupName = group.grpName;
                                    deleteGroup(group);
                                }})
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            });

            holder.imgViewInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // opens group information
                    String groupId = mGroupList.get(position).objectId;
                    // The admin flag is passed so the edit screen can learn the user's role for
                    // this group.
                    boolean isAdmin = mGroupList.get(position).isAdmin;
                    callEditGroupFragment(groupId, isAdmin);

                }
            });
            // The name is set after the listeners, and on every bind, so a recycled row never
            // shows the previous group's name.
            holder.tvGroupName.setText(mGroupList.get(position).grpName);
            // Same confirm-then-delete flow as the iv_delete icon above.
            holder.imgBtnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(fragmentActivityContext)
                            .setTitle("Confirm")
                            .setMessage("Do you want to delete this group?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    Group group = (Group) getItem(position);
                                    groupName = group.grpName;
                                    deleteGroup(group);
                                }})
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            });


            return convertView;
        }


        /**
         * Caches one row's child views so binding skips repeated lookups.
         */
        class ViewHolder {
            ImageButton imgBtnDelete;
            TextView tvGroupName;
            ImageView tvGroupAdmin;
            ImageView imgViewInfo;
            ImageView iv_delete;
        }

    }

    public void callEditGroupFragment(String groupId, boolean isAdmin) {
        Bundle bundle = new Bundle();
        // The edit screen receives the keys groupId and isAdmin.
        bundle.putString("groupId", groupId);
        bundle.putBoolean("isAdmin", isAdmin);

        fragmentActivityContext.addFragment(R.id.menu_frame, EditGroupFragment.class.getName(), "EditGroupFragment", bundle);
    }

    public void callViewGroupFragment(String groupId, boolean isAdmin) {
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putBoolean("isAdmin", isAdmin);
        // Uses the same bundle keys as the edit screen but opens ViewGroupFragment.
        fragmentActivityContext.addFragment(R.id.menu_frame, ViewGroupFragment.class.getName(), "ViewGroupFragment", bundle);
    }

    public void deleteGroup(Group group) {
        // The progress dialog stays up until one of the request callbacks, or the offline branch,
        // dismisses it.
        CustomProgressDialog.show(fragmentActivityContext, "", fragmentActivityContext.getResources().getString(R.string.please_wait));
        GroupMemberDbAdapter mGroupMemberDbAdapter = new GroupMemberDbAdapter(fragmentActivityContext.getApplicationContext());
        // Members are read by the group's objectId before any deletion, so the list still exists
        // for the member request that follows a successful group delete.
        List<GroupMember> groupMemberList = mGroupMemberDbAdapter.getGroupMemberList(group.objectId);
        List<String> groupIdList = new ArrayList<String>();
        groupIdList.add(group.objectId);
        invokeDeleteGroupWS(group, groupIdList, groupMemberList);

    }

    /*
     * Group action with webservice
     */

    /**
     * This method delete group from server and then from local database
     *
     * @param groupIds
     * @param groupMemberList
     */
    public void invokeDeleteGroupWS(final Group group, List<String> groupIds, final List<GroupMember> groupMemberList) {

        // The server request identifies the group by its groupId field, while the member lookup
        // above used objectId.
        JSONObject deleteJsonObject = JsonManager.createDeleteGroupRequest(group.groupId);

        Log.d(TAG, "URL: https://api.example:9899/deleteGroup");
        Log.d(TAG, "Req: " + deleteJsonObject.toString());

        // Volley runs the response and error listeners on the main thread, so they can update the
        // list and show toasts directly.
        JsonObjectRequest deleteGroupRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.example:9899/deleteGroup", deleteJsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed before the result is parsed, so it also closes when the
                // server reports failure.
                CustomProgressDialog.dismissMe();

                ServerResult serverResult = JsonManager.parseDeleteGroupResponse(response);

                // Success order: remove the local row, start a group sync, reload the list, then
                // delete the members if there are any. The local row is removed only after the
                // server confirms.
                if (serverResult.status) {
                    Log.d(TAG, "Resp: " + response.toString());
                    deleteGroupFromLocalDb(group);
                    AutoSyncGroup autoSyncGroup = new AutoSyncGroup(fragmentActivityContext, null);
                    autoSyncGroup.getGroupList();

                    getGroupList();
                    //Call remove Members from Group
                    if (groupMemberList.size() > 0) {
                        // The member request runs only when the local lookup found at least one
                        // member. It shows its own progress dialog.
                        JSONObject mJSonDeleteReqObj = JsonParser.getDeleteExistingMemberRequest(groupMemberList);
                        // Invoke WS
                        invokeDeleteMemberWS(group, groupMemberList, mJSonDeleteReqObj);
                    } else {
                        getGroupList();
                    }


                } else {
                    // The toast shows the server's error text. The local group row is left in
                    // place.
                    CustomProgressDialog.dismissMe();
                    Toast.makeText(fragmentActivityContext, "" + serverResult.error.errorMessage, Toast.LENGTH_SHORT).show();
                    int errorCodeStatus = serverResult.error.code;
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network failures and Volley errors. Nothing local is changed.
                CustomProgressDialog.dismissMe();
                Toast.makeText(fragmentActivityContext, R.string.error_communicating_with_server, Toast.LENGTH_SHORT).show();
            }
        });
        // checks whether online or not
        if (Utility.isOnline(getActivity())) {
            //Add the request to the queue
            VolleyManager.requestQueue(getActivity()).add(deleteGroupRequest);
        } else {
            // When offline the request is never queued, so no callback will follow to close the
            // dialog. It is closed here instead.
            CustomProgressDialog.dismissMe();
            Toast.makeText(getActivity(), R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
        }
        // Runs right after queuing, or after the offline toast, without waiting for the server's
        // answer. The success callback starts its own sync later.
        AutoSyncGroup autoSyncGroup = new AutoSyncGroup(getContext(), null);
        autoSyncGroup.getGroupList();
    }

    //Delete group in local database
    public void deleteGroupFromLocalDb(Group group) {

        // Uses the adapter instance created by the last getGroupList, so a load must have run
        // first. onResume ensures that.
        mGroupDbAdapter.deleteGroup(group.groupId);

    }

    /**
     * Does nothing for a null list. Otherwise it collects each member's objectId and posts them
     * together with the group's groupId. On success it deletes the same members locally and
     * reloads.
     */
    public void invokeDeleteMemberWS(final Group group, final List<GroupMember> groupMemberList, JSONObject jsonObjParams) {
        if (groupMemberList != null) {
            CustomProgressDialog.show(fragmentActivityContext, "", fragmentActivityContext.getResources().getString(R.string.please_wait));
            List<String> groupMemIds = new ArrayList<String>();
            for (GroupMember groupMem : groupMemberList) {
                groupMemIds.add(groupMem.objectId);
            }

            Log.d(TAG, "URL: https://api.example:9899/deleteGroupMember");
            JSONObject deleteGroupMemJsonObject = JsonManager.createDeleteGroupMemberRequest(group.groupId, groupMemIds);
            Log.d(TAG, "Req: " + deleteGroupMemJsonObject.toString());

            JsonObjectRequest deleteGroupMemRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://api.example:9899/deleteGroupMember", deleteGroupMemJsonObject, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // Dismissed first so the dialog closes whatever the parsed status is.
                    CustomProgressDialog.dismissMe();

                    ServerResult serverResult = JsonManager.parseDeleteGroupMemberResponse(response);

                    Log.d(TAG, "Resp: " + response.toString());
                    if (serverResult.status) {
                        // Local member rows are removed only after the server confirms. The reload
                        // then refreshes the list.
                        deleteGroupMemberFromLocalDb(groupMemberList);
                        getGroupList();

                    } else {
                        CustomProgressDialog.dismissMe();
                        // The local member rows are kept when the server refuses.
                        Toast.makeText(fragmentActivityContext, "" + serverResult.error.errorMessage, Toast.LENGTH_SHORT).show();
                        int errorCodeStatus = serverResult.error.code;
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    CustomProgressDialog.dismissMe();
                    Toast.makeText(fragmentActivityContext, R.string.error_communicating_with_server, Toast.LENGTH_SHORT).show();
                }
            });
            // Same online check as the group request. When offline, the dialog is closed and a
            // toast explains why.
            if (Utility.isOnline(fragmentActivityContext)) {
                //Add the request to the queue
                VolleyManager.requestQueue(fragmentActivityContext).add(deleteGroupMemRequest);
            } else {
                CustomProgressDialog.dismissMe();
                Toast.makeText(fragmentActivityContext, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void deleteGroupFromDB(String groupId) {
        GroupDbAdapter groupDbAdapter = new GroupDbAdapter(getActivity());
        // Deletes by the id passed in, using a new adapter built on the activity context.
        groupDbAdapter.deleteGroup(groupId);
    }

    public void deleteGroupMemberFromLocalDb(List<GroupMember> groupMemberList) {
        String dateTime = Utils.getDate() + " " + Utils.getTime();
        Utils.getGMTTimeStampFromDate(dateTime);
        GroupMemberDbAdapter mGroupMemberDbAdapter = new GroupMemberDbAdapter(fragmentActivityContext.getApplicationContext());
        // Deletes one row per member, matched by objectId. An empty list deletes nothing.
        for (int i = 0; i < groupMemberList.size(); i++) {
            GroupMember groupMember = groupMemberList.get(i);
            String groupMemberId = groupMember.objectId;
            mGroupMemberDbAdapter.deleteGroupMember(groupMemberId);
        }
    }

    public void callEditGroup() {
        // Opens the first group in the list, so mGroupList must not be empty or the call throws an
        // index error.
        callEditGroupFragment(mGroupList.get(0).groupId, mGroupList.get(0).isAdmin);
    }

    public void delGroup() {
        // Confirms deletion of the first group and names it in the message. The list must not be
        // empty. On yes it follows the same deleteGroup path as the row icons.
        new AlertDialog.Builder(fragmentActivityContext)
                .setTitle("Confirm")
                .setMessage(
                        "Do you want to delete '"
                                + mGroupList.get(0).grpName + "' group?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                                Group group = mGroupList.get(0);
                                groupName = group.grpName;
                                deleteGroup(group);
                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
    }
}
