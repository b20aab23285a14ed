/*
 * Edits an existing group: it loads the group's name and members from the local database, lets an
 * admin rename the group and remove members after a confirmation, and adds contacts picked in
 * GroupsORContactsActivity. The done button runs updateGroup, which may queue a rename request on
 * Volley. It then calls updateGroupMember, which may queue a delete-member request and an
 * add-member request. Rename and add successes refresh local data through AutoSyncGroup or
 * AutoSyncGroupMember. The add-member handler closes the screen when that request was sent,
 * otherwise the delete handler, otherwise the rename handler. Pending edits live in shared lists
 * (preSelectedContactList, mDeletedContact, mAddedContactList, newContactsReq) that the adapters
 * and callbacks read and change.
 */
package com.talvirex.sharedreminder.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.activity.GroupsORContactsActivity;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.constants.Constants;
import com.talvirex.sharedreminder.data.Contact;
import com.talvirex.sharedreminder.data.GroupMember;
import com.talvirex.sharedreminder.db.ContactDbAdapter;
import com.talvirex.sharedreminder.db.GroupDbAdapter;
import com.talvirex.sharedreminder.db.GroupMemberDbAdapter;
import com.talvirex.sharedreminder.interfaces.ConfirmationListener;
import com.talvirex.sharedreminder.manager.VolleyManager;
import com.talvirex.sharedreminder.model.Group;
import com.talvirex.sharedreminder.model.ServerResult;
import com.talvirex.sharedreminder.sync.AutoSyncGroup;
import com.talvirex.sharedreminder.sync.AutoSyncGroupMember;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.JsonManager;
import com.talvirex.sharedreminder.util.Utility;
import com.talvirex.sharedreminder.util.Utils;
import com.talvirex.sharedreminder.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class EditGroupFragment extends BaseGroupFragment {

	/**
	 * Holds the group name; it is editable only for an admin and is compared with lastGroupName
	 * when saving.
	 */
	EditText etGroupName;

	ImageButton imgBtnHelp;
	
	TextView tvTitle, tvGroupName;

	/**
	 * Static, so the static nested SelectArrayAdapter can reach it; onCreateView sets it from the
	 * activity.
	 */
	static Typeface typefaceMedium;

	/**
	 * Member-list adapter built in viewGroupInfo; getAddedContacts refreshes it after appending
	 * picked contacts.
	 */
	private ContactAdapter mContactAdapter;
	
	
	/**
	 * mInitialContactList keeps the members as first loaded; mDeletedContact collects contacts
	 * removed through the delete dialog, and updateGroupMember turns them into member rows to
	 * delete.
	 */
	List<Contact> mInitialContactList, mAddedContact, mDeletedContact;

	/**
	 * Taken from the "groupId" argument and used for database lookups, the picker extra and as the
	 * group's object id in requests.
	 */
	String groupId;

	String groupNameOld = "";

	/**
	 * Selection adapter of showUserListDialog; it is null until that dialog has been opened, and
	 * viewAddedUserList reads it.
	 */
	SelectArrayAdapter listAdapter;

	/**
	 * Name as loaded in viewGroupInfo; updateGroup sends a rename only when the field differs from
	 * it. Being static, one value is shared by every instance.
	 */
	private static String lastGroupName;

	/**
	 * Group id sent in the delete-member request; it is set only when viewGroupInfo finds the
	 * group.
	 */
	private String lastGroupId;

	String adminId = "";
	
	/**
	 * Member rows to remove in the current save; updateGroupMember rebuilds it, and the rename
	 * callback reads it to decide whether to leave.
	 */
	private List<GroupMember> mDeleteMemberList;

	/**
	 * Member rows stored for groupId, matched against local contacts in viewGroupInfo and against
	 * deleted contacts in updateGroupMember.
	 */
	List<GroupMember> mGroupMemberList;

	/**
	 * From the "isAdmin" argument; it decides name editing, the delete buttons and which
	 * contact-matching rule viewGroupInfo uses.
	 */
	boolean isAdmin = false;

	/**
	 * Whole list last handed back by the picker, force-checked contacts included; when it is
	 * non-null an add-member request is sent, and its size is checked against 50.
	 */
	private List<Contact> mAddedContactList;
	
	private GroupMemberDbAdapter mGroupMemberDbAdapter;
	
	// For addUser activity
	private int CONTACTS_TAB_NUMBER = 1; 
	/**
	 * Request code passed to startActivityForResult when the contact picker opens.
	 */
	private int REQUEST_CODE_GC = 12;

	/**
	 * Shared handler for the back, add-recipients and done buttons, dispatched by view id.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if(view.getId() == R.id.imgBtnBack){
				fragmentActivityContext.popFragmentFromStack();
			} else if(view.getId() == R.id.imgBtnAddReceints){
				
				// Opens the picker on its contacts tab (CONTACTS_TAB_NUMBER, 1), limited to
				// contacts, and passes the group id.
				Intent selectGC = new Intent(getContext(), GroupsORContactsActivity.class);
				selectGC.putExtra("GC_TAB_NUMBER", CONTACTS_TAB_NUMBER);
				selectGC.putExtra("GC_TAB_CONTACTS_ONLY", true);
				selectGC.putExtra("GROUP_ID", groupId);
				if (groupId != null) {
					selectGC.putExtra("GROUP_ID", groupId);
				}
				startActivityForResult(selectGC, REQUEST_CODE_GC);
			} else if(view.getId() == R.id.tvDone){
				// An empty name blocks saving; the text is not trimmed, so a name of only spaces
				// passes.
				if (etGroupName.getText().toString().equals("")) {
					Toast.makeText(fragmentActivityContext, "Please enter group name", Toast.LENGTH_SHORT).show();
				} else {
					boolean isOnline = false;
					isOnline = Utility.isOnline(getActivity());
					if (isOnline) {
						// Worked case: if the picker returned 51 contacts, a toast is shown and
						// nothing is sent; 50 passes. A null list means nothing was picked, which
						// also passes.
						if(mAddedContactList!=null&&mAddedContactList.size()>50) {
							Toast.makeText(fragmentActivityContext, "You can add maximum 50 members only", Toast.LENGTH_SHORT).show();
						} else {
							updateGroup();
						}
					} else {
						Toast.makeText(fragmentActivityContext, getResources().getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	/**
	 * Log tags used by the Log.d calls below.
	 */
	final String LOG = "###";
	final String TAG = "###";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Uses the create-group layout; prepareUI hides the buttons that do not apply to editing.
		View rootView = inflater.inflate(R.layout.fragment_create_group,
				container, false);

		// The cast requires the host activity to be MainActivity.
		fragmentActivityContext = (MainActivity)getActivity();
		mContactList = new ArrayList<Contact>();
		currentUserId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
		phoneNo = AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO);

		// Arguments must be set or getArguments() returns null and this throws; a missing
		// "isAdmin" reads as false.
		groupId = getArguments().getString("groupId");
		isAdmin = getArguments().getBoolean("isAdmin");

		typefaceMedium = fragmentActivityContext.getTypeface(4, fragmentActivityContext.getApplicationContext());
		// Records edit-group as the current screen in the shared Constants.FROM_SCREEN value.
		Constants.FROM_SCREEN = Constants.FROM_SCREEN_EDIT_GROUP;
		prepareUI(rootView);
		return rootView;
	}

	public void prepareUI(View rootView) {

		imgBtnBack = (ImageButton) rootView.findViewById(R.id.imgBtnBack);
		imgBtnAddNewGroup = (ImageButton) rootView
				.findViewById(R.id.imgBtnAddNewGroup);
		imgBtnDeleteGroup = (ImageButton) rootView
			.findViewById(R.id.imgBtnDeleteGroup);
		imgBtnHelp = (ImageButton) rootView.findViewById(R.id.imgBtnHelp);
		etGroupName = (EditText) rootView.findViewById(R.id.etGroupName);
		tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
		tvDone = (ImageView) rootView.findViewById(R.id.tvDone);
		tvGroupName = (TextView) rootView.findViewById(R.id.tvGroupName);
		imgBtnAddReceints = (ImageButton) rootView
				.findViewById(R.id.imgBtnAddReceints);
		listViewContactList = (ListView) rootView
				.findViewById(R.id.listViewContactList);

		// The new-group, delete-group and help buttons from the shared layout are hidden here.
		imgBtnAddNewGroup.setVisibility(View.GONE);
		imgBtnDeleteGroup.setVisibility(View.GONE);
		imgBtnHelp.setVisibility(View.GONE);
		// Done is visible for both roles; only whether the name field is editable differs by role.
		if (isAdmin) {
			tvDone.setVisibility(View.VISIBLE);
		} else {
			tvDone.setVisibility(View.VISIBLE);
		}

		if (!isAdmin) {

			etGroupName.setEnabled(false);

		} else {
			etGroupName.setEnabled(true);
			imgBtnAddReceints.setEnabled(true);
		}

	
		
		imgBtnAddReceints.setOnClickListener(mOnClickListener);
		tvDone.setOnClickListener(mOnClickListener);
		imgBtnBack.setOnClickListener(mOnClickListener);
		
		// The list fields are rebuilt each time the view is created. The inherited checked and
		// phoneNoList sets are cleared so a selection from an earlier view does not carry over.
		mContactList = new ArrayList<Contact>();

		mAddedContact = new ArrayList<Contact>();
		mDeletedContact = new ArrayList<Contact>();
		preSelectedContactList = new ArrayList<Contact>();
		checked.clear();
		phoneNoList.clear();
		
		// This must follow the findViewById calls above, because it writes into etGroupName and
		// listViewContactList.
		viewGroupInfo();

	}

	/**
	 * Applies typefaces from the activity to the title, name field and name label.
	 */
	public void setFonts() {

		tvTitle.setTypeface(fragmentActivityContext.getTypeface(4, fragmentActivityContext.getApplicationContext()));
		etGroupName.setTypeface(fragmentActivityContext.getTypeface(3, fragmentActivityContext.getApplicationContext()));
		tvGroupName.setTypeface(fragmentActivityContext.getTypeface(4, fragmentActivityContext.getApplicationContext()));
	}

	/**
	 * Fills the screen from local tables: it reads the group row, then the member rows, then all
	 * contacts, and builds preSelectedContactList with one entry per member. A matched member uses
	 * the local Contact; an unmatched member gets a new Contact built from its stored phone
	 * number.
	 */
	public void viewGroupInfo() {

		GroupDbAdapter mGroupDbAdapter = new GroupDbAdapter(fragmentActivityContext.getApplicationContext());
		// When no row exists, the fields below stay unset: lastGroupId remains null and
		// lastGroupName keeps any earlier static value.
		Group group = mGroupDbAdapter.getGroupDetail(groupId);

		if (group != null) {
			lastGroupId = groupId;
			groupNameOld = group.grpName;
			adminId = group.adminId;
			etGroupName.setText(group.grpName);
			lastGroupName = group.grpName;
		}

		mGroupMemberDbAdapter = new GroupMemberDbAdapter(fragmentActivityContext.getApplicationContext());
		mGroupMemberList = mGroupMemberDbAdapter.getGroupMemberList(groupId);

		preSelectedContactList = new ArrayList<Contact>();
		mInitialContactList = new ArrayList<Contact>();

		ContactDbAdapter mContactDbAdapter = new ContactDbAdapter(fragmentActivityContext.getApplicationContext());
		// All local contacts for the signed-in user's phone number.
		contactList = mContactDbAdapter.getAllContacts(phoneNo);
		// Ids already placed in the list, so a member appears once even if several contacts match
		// it.
		List<String> cIds = new ArrayList<String>();
	
		// The admin branch matches a member's contactId only against object_id; the non-admin
		// branch also accepts a match on userId.
		if (isAdmin) {
			for (int i = 0; i < mGroupMemberList.size(); i++) {
				GroupMember groupMember = mGroupMemberList.get(i);
				for (int j = 0; j < contactList.size(); j++) {
		
					Contact contact = contactList.get(j);
					if (groupMember.contactId.equals(contact.object_id)) {
					
						// On a Contact, isAdmin marks the current user's row: ContactAdapter hides
						// its delete button and SelectArrayAdapter disables its checkbox.
						if (contact.object_id.equals(currentUserId)) {
							contact.isAdmin = true;
						} else {
							contact.isAdmin = false;
						}
						// Contacts with no stored name get one looked up from their phone number.
						if(contact.contactName==null) {
							contact.contactName = Utility.getContactName(contact.phoneNumber);
						}
						
						contact.isChecked = true;
						contactList.get(j).isChecked = true;
						if(!cIds.contains(groupMember.contactId)) {
							cIds.add(groupMember.contactId);
							if(!preSelectedContactList.contains(contact))
							preSelectedContactList.add(contact);
						}
					}
				
				}
				// Members missing from the local contacts are added with their stored phone number
				for (int j = 0; j < mGroupMemberList.size(); j++) {
					// Every pass of this loop tests the same outer groupMember, so the cIds check
					// lets it add an unmatched member at most once.
					if(!cIds.contains(groupMember.contactId)) {
						cIds.add(groupMember.contactId);
						Contact contact = new Contact();
						contact.setPhoneNumber(groupMember.phnNumber);
						// The member's contactId becomes object_id, so updateGroupMember, which
						// compares getObject_id() with member contactId, can find this row if it
						// is deleted.
						contact.object_id = groupMember.contactId;
						contact.contactName = Utility.getContactName(contact.phoneNumber);
						
						if(!preSelectedContactList.contains(contact))
							preSelectedContactList.add(contact);
					}
					
				}
			}
		} else {
			for (int i = 0; i < mGroupMemberList.size(); i++) {
				GroupMember groupMember = mGroupMemberList.get(i);
				for (int j = 0; j < contactList.size(); j++) {
		
					Contact contact = contactList.get(j);
					// A non-admin match accepts either the contact's userId or its object_id.
					if (groupMember.contactId.equals(contact.userId)
							|| groupMember.contactId.equals(contact.object_id)) {
					
						if (contact.object_id.equals(currentUserId)) {
							contact.isAdmin = true;
						} else {
							contact.isAdmin = false;
						}
						if(contact.contactName==null) {
							contact.contactName = Utility.getContactName(contact.phoneNumber);
						}
						
						contact.isChecked = true;
						contactList.get(j).isChecked = true;
						if(!cIds.contains(groupMember.contactId)) {
							cIds.add(groupMember.contactId);
							if(!preSelectedContactList.contains(contact))
							preSelectedContactList.add(contact);
						}
					}
				
				}
				for (int j = 0; j < mGroupMemberList.size(); j++) {
					if(!cIds.contains(groupMember.contactId)) {
						cIds.add(groupMember.contactId);
						Contact contact = new Contact();
						contact.setPhoneNumber(groupMember.phnNumber);
						// Here the member row's own objectId is stored as object_id, unlike the
						// admin branch, which uses contactId.
						contact.object_id = groupMember.objectId;
						contact.contactName = Utility.getContactName(contact.phoneNumber);
						
						if(!preSelectedContactList.contains(contact))
							preSelectedContactList.add(contact);
					}
					
				}
			}
		}
		// The ids were only needed while building the list.
		cIds.clear();
		// Snapshot of the members as loaded, taken before any edit.
		mInitialContactList.addAll(preSelectedContactList);
		boolean isEdit = false;
		if(isAdmin) {
			isEdit = true;
		}else {
			isEdit = false;
		}
		// The adapter gets preSelectedContactList itself, so later appends in getAddedContacts and
		// removals in the delete dialog change the rows it shows. Delete buttons appear only when
		// isEdit is true.
		mContactAdapter = new ContactAdapter(fragmentActivityContext, R.layout.alluser_row, preSelectedContactList, isEdit);
		listViewContactList.setAdapter(mContactAdapter);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the contact picker, so picked contacts
		// show up as soon as the screen comes back.
		getAddedContacts();
		
	}

	/**
	 * Moves the inherited selectedContacts into mAddedContactList and nulls it, so the same picks
	 * are not appended again on the next resume. Worked case: 3 picks with 1 force-checked give a
	 * 3-entry mAddedContactList, which the 50 limit counts, while only 2 are appended to the list
	 * and to newContactsReq.
	 */
	public void getAddedContacts() {
		if(selectedContacts!=null) {
			mAddedContactList = new ArrayList<Contact>();
			mAddedContactList = selectedContacts;
			selectedContacts = null;
	        newContactsReq = new ArrayList<Contact>();
			for(int i=0; i<mAddedContactList.size(); i++) {
				// Force-checked contacts are neither shown again nor sent in the add request.
				if(!mAddedContactList.get(i).isForceChecked()) {
					preSelectedContactList.add(mAddedContactList.get(i));
		            newContactsReq.add(mAddedContactList.get(i));
				}
			}
			mContactAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Rebuilds the member list from the rows checked in the selection dialog. It replaces
	 * preSelectedContactList and mAddedContactList with new lists and shows them through a fresh
	 * ContactAdapter. It depends on listAdapter, so it works only after showUserListDialog has
	 * run.
	 */
	public void viewAddedUserList() {

		preSelectedContactList = new ArrayList<Contact>();
		mAddedContactList = new ArrayList<Contact>();
		Contact c = null;
		for (int i = 0; i < contactList.size(); i++) {
			c = (Contact) listAdapter.getItem(i);
			if (c.isChecked) {
				mAddedContactList.add(c); 
				preSelectedContactList.add(c);
			}
		}
		boolean isEdit = false;
		if(isAdmin) {
			isEdit = true;
		}else {
			isEdit = false;
		}
		ContactAdapter mContactAdapter = new ContactAdapter(fragmentActivityContext, R.layout.alluser_row, mAddedContactList, isEdit);
		listViewContactList.setAdapter(mContactAdapter);
	}

	/**
	 * Entry point for saving. It builds a Group from the current screen state, sends a rename only
	 * if the name changed, and then always hands member changes to updateGroupMember.
	 */
	public void updateGroup() {

		Group mGroup = new Group();
		mGroup.objectId = groupId;
		mGroup.groupId = groupId;
		mGroup.grpDesc = "";
		mGroup.adminId = currentUserId;
		// In this class checked is filled only by the showUserListDialog Add button, and prepareUI
		// clears it, so this is 0 unless that dialog was used.
		mGroup.numberOfContacts = checked.size();
		mGroup.grpName = etGroupName.getText().toString();

		// Worked case: loaded "Team" and field "Team A" send a rename request; an unchanged name
		// sends none.
		if (!lastGroupName.equals(etGroupName.getText().toString())) {
			invokeUpdateGroupName(mGroup);
		}

		// Both roles go through updateGroupMember.
		if (isAdmin) {
			updateGroupMember(mGroup);
		} else {
			updateGroupMember(mGroup);
		}
	}

	/**
	 * Posts the rename to the server with a progress dialog shown. On success, AutoSyncGroup
	 * refreshes the local group data before the screen may be closed; on a server error or a
	 * network failure, the dialog is dismissed and a toast is shown.
	 */
	public void invokeUpdateGroupName(Group mGroup) {

		JSONObject jsonObjParams = JsonManager.createUpdateGroupRequest(mGroup);

		CustomProgressDialog.show(fragmentActivityContext, "",getResources().getString(R.string.please_wait));

		JsonObjectRequest updateGroup = null;
		String url = "https://server.example:9899/updateGrp";
		Log.d(TAG, "URL: " + url);
		updateGroup = new JsonObjectRequest(Request.Method.POST, url, jsonObjParams,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						CustomProgressDialog.dismissMe();

						Log.d(TAG, "Req: " + jsonObjParams.toString());
						Log.d(TAG, "Response " + response.toString());

						ServerResult serverResult = JsonManager.parseAddGroupResponse(response);
						if (serverResult.status) {
							
							AutoSyncGroup autoSyncGroup = new AutoSyncGroup(getContext(), new ConfirmationListener() {
								
								@Override
								public void onClickOk() {
									CustomProgressDialog.dismissMe();
									// Leave the screen here only when no member request follows
									if (mAddedContactList == null && mDeleteMemberList.isEmpty()) {
										fragmentActivityContext.popFragmentFromStack();
									}
								}
							});
							autoSyncGroup.getGroupList();
						} else {
							CustomProgressDialog.dismissMe();
						
							int code = serverResult.error.code;
							Toast.makeText(fragmentActivityContext, "" + serverResult.error.errorMessage, Toast.LENGTH_SHORT).show();
							
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						 
						CustomProgressDialog.dismissMe();
						 
						Toast.makeText(getActivity(), R.string.error_communicating_with_server, Toast.LENGTH_SHORT).show();
					}
				});

		// The request is built first, but it is queued only when online; otherwise the progress
		// dialog is dismissed and nothing is sent.
		boolean isOnline = false;
		isOnline = Utility.isOnline(getActivity());
		if (isOnline) {
			VolleyManager.requestQueue(getActivity()).add(updateGroup);
		} else {
			CustomProgressDialog.dismissMe();
			Toast.makeText(getActivity(), R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Turns pending edits into server requests: contacts in mDeletedContact become a delete-member
	 * request, and picked contacts in newContactsReq become an add-member request. Both may be
	 * queued in one call, and their handlers coordinate who closes the screen.
	 */
	public void updateGroupMember(Group group) {

		// This local groupId equals the field, because updateGroup set objectId from it.
		String groupId = group.objectId;
		List<String> membersNeedToBeDeleted = new ArrayList<String>();
		mDeleteMemberList = new ArrayList<GroupMember>();
		// Worked case: a deleted contact with object_id "c7" and one member row whose contactId is
		// "c7" yield one GroupMember to delete locally and one id, "c7", for the request.
		for (int i = 0; i < mDeletedContact.size(); i++) {

			for (int j = 0; j < mGroupMemberList.size(); j++) {
				if (mDeletedContact.get(i).getObject_id()
						.equals(mGroupMemberList.get(j).getContactId())) {

					GroupMember groupMember = mGroupMemberList.get(j);
					mDeleteMemberList.add(groupMember);
					membersNeedToBeDeleted.add(mDeletedContact.get(i).getObject_id());

				}
			}
		}
		
		if (mDeleteMemberList.size() > 0) {
			// The request uses lastGroupId, which is set only when viewGroupInfo found the group
			// row.
			JSONObject reqDeleteMember = JsonManager.createDeleteGroupMemberRequest(lastGroupId, membersNeedToBeDeleted);
			if (mDeleteMemberList != null) {
				invokeDeleteMemberWS(mDeleteMemberList, reqDeleteMember);
			}
		}
		
		// It sends newContactsReq, not mAddedContactList; if every pick was force-checked, that
		// list is empty but is still sent.
		if (mAddedContactList != null) {
			invokeAddMemberWS(newContactsReq, groupId);
		}
	}

	/**
	 * Posts member removals with a progress dialog shown. Local rows are deleted only after the
	 * server reports success, and the screen is left here only when no add request was sent in the
	 * same save.
	 */
	public void invokeDeleteMemberWS(final List<GroupMember> groupMemberList,
			final JSONObject deletedMembersjson) {

		CustomProgressDialog.show(fragmentActivityContext, "", getResources().getString(R.string.please_wait));
		JsonObjectRequest deleteGrpMembers = null;
		String url = "https://server.example:9899/deleteGroupMember";
		deleteGrpMembers = new JsonObjectRequest(Request.Method.POST, url, deletedMembersjson,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						ServerResult serverResult = JsonManager.parseAddGroupResponse(response);

						Log.d("###Req", deletedMembersjson.toString());
						Log.d("###Resp", response.toString());

						if (serverResult.status) {

						
							deleteFromLocalDb(groupMemberList);
							
		
							CustomProgressDialog.dismissMe();
							
							// Leave the screen here only when no member add request follows
							if (mAddedContactList == null) {
								fragmentActivityContext.onBackPressed();
	
							}

						} else {
							CustomProgressDialog.dismissMe();
						
							int code = serverResult.error.code;
							Toast.makeText(fragmentActivityContext, "" + serverResult.error.errorMessage, Toast.LENGTH_SHORT).show();
							
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					 
						CustomProgressDialog.dismissMe();
						 
						Toast.makeText(getActivity(), R.string.error_communicating_with_server, Toast.LENGTH_SHORT).show();
					}
				});

		boolean isOnline = false;
		isOnline = Utility.isOnline(getActivity());
		if (isOnline) {
			VolleyManager.requestQueue(getActivity()).add(deleteGrpMembers);
		} else {
			CustomProgressDialog.dismissMe();
			Toast.makeText(getActivity(), R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Removes each member row from the local table by its own objectId, not by its contact id.
	 */
	public void deleteFromLocalDb(List<GroupMember> groupMemberList) {
		
		GroupMemberDbAdapter mGroupMemberDbAdapter = new GroupMemberDbAdapter(fragmentActivityContext.getApplicationContext());
		
		String updatedAt = Utils.getDate() + " " + Utils.getTime();
		for (int i = 0; i < groupMemberList.size(); i++) {
			GroupMember groupMember = groupMemberList.get(i);
			String groupMemberId = groupMember.objectId;
			mGroupMemberDbAdapter.deleteGroupMember(groupMemberId);
		}
		
	}

	/**
	 * Posts the new members for groupID without showing a progress dialog of its own. On success,
	 * AutoSyncGroupMember reloads the member list, and its callback always leaves the screen,
	 * because this request comes last in a save.
	 */
	public void invokeAddMemberWS(final List<Contact> contactsList, final String groupID) {

		JSONObject mJSonReqObj = JsonManager.createAddGroupMemberRequest(contactsList, groupID);
		Log.d("###Req", "addGroupMember " + mJSonReqObj.toString());
		JsonObjectRequest addGrpMembersReq = null;
		String url = "https://server.example:9899/addGroupMember";
		addGrpMembersReq = new JsonObjectRequest(Request.Method.POST, url, mJSonReqObj,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						Log.d("###Resp", "addGroupMember: " + response.toString());

						ServerResult serverResult = JsonManager.parseAddGroupResponse(response);

						if (serverResult.status) {
							
							AutoSyncGroupMember autoSyncGroupMember = new AutoSyncGroupMember(getContext(), new ConfirmationListener() {
								
								@Override
								public void onClickOk() {
									CustomProgressDialog.dismissMe();
									
									fragmentActivityContext.onBackPressed();
								}
							});
							autoSyncGroupMember.getGroupMemberList();
	
						}
					 
						else {
							CustomProgressDialog.dismissMe();
							
							int code = serverResult.error.code;
							Toast.makeText(fragmentActivityContext, "" + serverResult.error.errorMessage, Toast.LENGTH_SHORT).show();
							
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					 
						CustomProgressDialog.dismissMe();
						// The " addGroupMem" suffix tells this failure apart from the other
						// requests' identical messages.
						Toast.makeText(getActivity(), getResources().getString(R.string.error_communicating_with_server) + " addGroupMem", Toast.LENGTH_SHORT).show();

					}
				});

		boolean isOnline = false;
		isOnline = Utility.isOnline(getActivity());
		if (isOnline) {
			VolleyManager.requestQueue(getActivity()).add(addGrpMembersReq);
		} else {
			CustomProgressDialog.dismissMe();
			Toast.makeText(getActivity(), R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes the group to the local group table under the user's phone number.
	 */
	public void updateGroupToDb(Group group) {
		GroupDbAdapter mGroupDbAdapter = new GroupDbAdapter(fragmentActivityContext.getApplicationContext());
		mGroupDbAdapter.update(group, phoneNo);
	}

	/**
	 * Full-screen picker over all local contacts, with search, checkboxes and an Add button.
	 * Before the list is shown, each contact's isChecked and isAdmin flags are set from
	 * preSelectedContactList and mDeletedContact. Add moves the result into the checked and
	 * phoneNoList sets and into the member list.
	 */
	public void showUserListDialog() {

		final Dialog dialog = new android.app.Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		dialog.setContentView(R.layout.dialog_select_user);
		// Sizes the dialog to the full display width and height.
		dialog.getWindow().setLayout(width, height);
		final RelativeLayout relativeLayoutSendToMe = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutSendToMe);
		final LinearLayout linearLayoutAlertType = (LinearLayout) dialog
				.findViewById(R.id.linearLayoutAlertType);
		final LinearLayout linearLayoutSearch = (LinearLayout) dialog.findViewById(R.id.linearLayoutSearch);
		final EditText editTextSearch = (EditText) dialog.findViewById(R.id.editTextSearch);
		Button btnSend = (Button) dialog.findViewById(R.id.btnSend);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

		ListView listView = (ListView) dialog.findViewById(R.id.listView);
		TextView tvInviteFriends = (TextView) dialog.findViewById(R.id.tvInviteFriends);

		// The dialog layout is shared: the send button becomes "Add", search is shown, and the
		// alert-type and send-to-me sections are hidden.
		btnSend.setText("Add");
		linearLayoutSearch.setVisibility(View.VISIBLE);
		linearLayoutAlertType.setVisibility(View.GONE);
		relativeLayoutSendToMe.setVisibility(View.GONE);

		dialog.show();

		editTextSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Filters on each edit with the lowercased text.
				String text = editTextSearch.getText().toString().toLowerCase(Locale.getDefault());
				listAdapter.filter(text);
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Clearing the search fires afterTextChanged at once, and filter("") refills
				// contactList, the same list object the adapter holds, so the loop below covers
				// every contact and not just the filtered ones.
				editTextSearch.setText("");
				Contact c = null;

				for (int i = 0; i < contactList.size(); i++) {
					c = (Contact) listAdapter.getItem(i);
					if (c.isChecked) {
						// An entry is added only when neither its id nor its phone is already
						// present, which keeps checked and phoneNoList in step.
						if (!checked.contains(c.object_id)&&!phoneNoList.contains(c.phoneNumber)) {
							checked.add(c.object_id);
							phoneNoList.add(c.phoneNumber);
						}
						// A contact checked again is no longer pending deletion.
						if (mDeletedContact.contains(contactList.get(i))) {
							mDeletedContact.remove(contactList.get(i));
						}					
					}
					else {
						if (checked.contains(c.object_id)) {
							checked.remove(c.object_id);
						}  
						if(phoneNoList.contains(c.phoneNumber)) {
							phoneNoList.remove(c.phoneNumber);
						}
					}
				}
				String currentUserId=AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
				String phoneNo=AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO);
				// The signed-in user is always kept in the selection.
				if (!checked.contains(currentUserId)&&!phoneNoList.contains(phoneNo)) {
					checked.add(currentUserId);
					phoneNoList.add(phoneNo);
				} 

				// Worked case: if only the signed-in user remains, checked.size() is 1 and a
				// confirmation appears, leaving this dialog open until the user answers.
				if (checked.size() == 1) {
					showWarningMessage(dialog);
				} else {
					dialog.dismiss();
				}
				// The member list is rebuilt whether or not the warning was shown.
				viewAddedUserList();
			}
			
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		// Tapping a row clicks its checkbox, so the checkbox listener updates isChecked; the
		// signed-in user's row ignores taps.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {

				Contact c = (Contact) listAdapter.getItem(position);

				if (!c.isAdmin) {
					SelectViewHolder viewHolder = (SelectViewHolder) view.getTag();
					viewHolder.getCheckBox().performClick();
				}
			}
		});

		for (int i = 0; i < contactList.size(); i++) {
			String contactObjId = contactList.get(i).object_id;
			// With no members yet, only the signed-in user starts checked.
			if (preSelectedContactList.size() == 0) {
				if (contactObjId.equals(currentUserId)) {
					contactList.get(i).isAdmin = true;
					contactList.get(i).isChecked = true;
				} else {
					contactList.get(i).isChecked = false;
					contactList.get(i).isAdmin = false;
				}
			} else {
				for (int j = 0; j < preSelectedContactList.size(); j++) {
					String objId = preSelectedContactList.get(j).object_id;
					// Here the preselected object_id is compared with the contact's userId, not
					// its object_id.
					contactObjId = contactList.get(i).userId;
					if (objId.equals(contactObjId)) {

						if (objId.equals(currentUserId)) {
							contactList.get(i).isAdmin = true;
							contactList.get(i).isChecked = true;
						} else {
							contactList.get(i).isAdmin = false;
							contactList.get(i).isChecked = true;
						}
					}
				}
			}
			// Contacts pending deletion start unchecked, even if they matched above.
			if (mDeletedContact.contains(contactList.get(i))) {
				contactList.get(i).isChecked = false;
			}
		}
		// The invite-friends text shows only when there are 10 or fewer contacts.
		if (contactList.size() > 10) {
			tvInviteFriends.setVisibility(View.GONE);
		} else {
			tvInviteFriends.setVisibility(View.VISIBLE);
		}
		// The adapter keeps a reference to contactList, so filtering changes the fragment's list
		// too.
		listAdapter = new SelectArrayAdapter(getActivity(), contactList, isAdmin);
		listView.setAdapter(listAdapter);
	}

	/**
	 * Asks whether to keep a group with no other members: yes closes both this alert and the
	 * picker, and no closes only the alert.
	 */
	public void showWarningMessage(final Dialog contactDialog) {
		new AlertDialog.Builder(fragmentActivityContext)
				.setTitle("Confirm")
				.setMessage(getResources().getString(R.string.alert_no_contact_in_group))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								dialog.dismiss();
								contactDialog.dismiss();

							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();

					}
				}).show();
	}

	/**
	 * Checkbox list for the picker dialog. It reads and writes each Contact's isChecked flag
	 * directly and keeps a full copy of the contacts for filtering.
	 */
	private static class SelectArrayAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Contact> contactList;
		private boolean isAdmin;
		private ArrayList<Contact> arraylist;

		public SelectArrayAdapter(Context context, List<Contact> contactList, boolean isAdmin) {

			inflater = LayoutInflater.from(context);
			// contactList is the caller's list and shrinks with the filter; arraylist is a full
			// copy that is always the filter's source.
			this.contactList = contactList;
			this.arraylist = new ArrayList<Contact>();
			this.arraylist.addAll(contactList);
			this.isAdmin = isAdmin;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			Contact contact = (Contact) getItem(position);

			CheckBox checkBox;
			TextView textViewName;
			TextView textViewPhoneNo;

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.simplerow, null);

				textViewName = (TextView) convertView.findViewById(R.id.rowTextView);
				checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox01);
				textViewPhoneNo = (TextView) convertView.findViewById(R.id.rowTextViewPhoneNo);
				convertView.setTag(new SelectViewHolder(textViewName, textViewPhoneNo, checkBox));

				// The listener is attached once per inflated row and reads the contact from the
				// checkbox tag, so a recycled row updates whichever contact it now shows.
				checkBox.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						CheckBox cb = (CheckBox) v;
						Contact contact = (Contact) cb.getTag();
						contact.isChecked = cb.isChecked();
					}
				});
				if (typefaceMedium != null) {
					textViewName.setTypeface(typefaceMedium);
					textViewPhoneNo.setTypeface(typefaceMedium);
				}
			}

			else {

				SelectViewHolder viewHolder = (SelectViewHolder) convertView.getTag();
				checkBox = viewHolder.getCheckBox();
				textViewName = viewHolder.getTextViewName();
				textViewPhoneNo = viewHolder.getTextViewPhoneNo();
			}

			// The signed-in user's checkbox is disabled.
			if (contact.isAdmin) {
				checkBox.setEnabled(false);
			} else {
				checkBox.setEnabled(true);
			}

			checkBox.setTag(contact);
			checkBox.setChecked(contact.isChecked);
			// For a non-admin viewer, a checked contact cannot be unchecked.
			if (!isAdmin && contact.isChecked()) {
				checkBox.setEnabled(false);
			}
			textViewName.setText(contact.contactName);
			textViewPhoneNo.setText(contact.phoneNumber);

			return convertView;
		}

		@Override
		public int getCount() {

			return contactList.size();
		}

		@Override
		public Object getItem(int position) {
			return contactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Worked case: "an" keeps contacts whose names contain "an" in any case; an empty string
		 * restores the full copy.
		 */
		public void filter(String charText) {
			charText = charText.toLowerCase(Locale.getDefault());
			contactList.clear();
			if (charText.length() == 0) {
				contactList.addAll(arraylist);
			}
			else {
				for (Contact contact : arraylist) {
					if (contact.contactName.toLowerCase(Locale.getDefault()).contains(charText)) {
						contactList.add(contact);
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches one picker row's views so getView avoids new lookups on recycled rows.
	 */
	private static class SelectViewHolder {

		private CheckBox checkBox;
		private TextView textViewName;
		private TextView textViewPhoneNo;

		public SelectViewHolder() {

		}

		public SelectViewHolder(TextView textViewName, TextView textViewPhoneNo, CheckBox checkBox) {

			this.checkBox = checkBox;
			this.textViewName = textViewName;
			this.textViewPhoneNo = textViewPhoneNo;

		}

		public CheckBox getCheckBox() {
			return checkBox;
		}

		public void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}

		public TextView getTextViewName() {
			return textViewName;
		}

		public void setTextViewName(TextView textViewName) {
			this.textViewName = textViewName;
		}

		public TextView getTextViewPhoneNo() {
			return textViewPhoneNo;
		}

		public void setTextViewPhoneNo(TextView textViewPhoneNo) {
			this.textViewPhoneNo = textViewPhoneNo;
		}
	}

	/**
	 * Member-list adapter with a delete button per row. Being an inner class, it reads and changes
	 * the fragment's preSelectedContactList, mDeletedContact and isAdmin.
	 */
	private class ContactAdapter extends BaseAdapter {
		private Activity activity;

		private int row;

		private List<Contact> items;

		private Contact objBean;

		private boolean isEdit;

		Typeface typeface;

		public ContactAdapter(Activity act, int row, List<Contact> items,
				boolean isEdit) {
			this.activity = act;
			this.row = row;
			this.items = items;
			this.isEdit = isEdit;
			// The font is loaded from assets each time an adapter is built.
			String fontMedium = "GothaProMed.otf";
			typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/" + fontMedium);

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = convertView;
			ViewHolder holder;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(row, null);
				holder = new ViewHolder();
				view.setTag(holder);
			} else
				holder = (ViewHolder) view.getTag();

			if (items != null) {
				// Rows past the end of items are returned without being filled.
				if (position + 1 <= items.size()) {

					objBean = items.get(position);
					holder.tvname = (TextView) view.findViewById(R.id.tvname);
					holder.tvPhoneNo = (TextView) view.findViewById(R.id.tvphone);
					holder.imgBtnDelete = (ImageButton) view.findViewById(R.id.imgBtnDelete);
					holder.tvname.setTypeface(typeface);
					holder.tvPhoneNo.setTypeface(typeface);
					if (isEdit) {
						holder.imgBtnDelete.setVisibility(View.VISIBLE);
					} else {
						holder.imgBtnDelete.setVisibility(View.GONE);
					}
					if (holder.tvname != null && objBean.contactName != null
							&& objBean.contactName.trim().length() > 0) {
						holder.tvname.setText(Html.fromHtml(objBean.contactName));
					}

					if (holder.tvPhoneNo != null && objBean.phoneNumber != null
							&& objBean.phoneNumber.trim().length() > 0) {
						holder.tvPhoneNo.setText(Html.fromHtml(objBean.phoneNumber));
					}

					if (items.get(position).isAdmin) {
						// INVISIBLE hides the signed-in user's delete button but keeps its space
						// in the row.
						holder.imgBtnDelete.setVisibility(View.INVISIBLE);
					} else {
						// This isAdmin is the fragment's field, not the contact's flag.
						if (isAdmin) {
							holder.imgBtnDelete.setVisibility(View.VISIBLE);
						}
					}

					// The listener is reattached on every bind so it captures this row's current
					// position.
					holder.imgBtnDelete.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									new AlertDialog.Builder(fragmentActivityContext)
											.setTitle("Confirm")
											.setMessage("Do you want to delete this contact?")
											.setIcon(android.R.drawable.ic_dialog_alert)
											.setPositiveButton(android.R.string.yes,
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int whichButton) {

															dialog.dismiss();

															int size = items.size();
															Log.e("EditGroup", "Contact adapter items size : "	+ size);

															final Contact contact = items.get(position);
															String contactId = contact.object_id;
															// Finds the contact in preSelectedContactList by
															// object_id and stops at the first match.
															for (int j = 0; j < preSelectedContactList.size(); j++) {

																String preSelectedContactId = preSelectedContactList.get(j).object_id;
																if (contactId.equals(preSelectedContactId)) {

																	if (!mDeletedContact.contains(contact)) {
																		mDeletedContact.add(contact);
																	}
																	// items may be the same list as
																	// preSelectedContactList, as built in viewGroupInfo;
																	// in that case the second remove finds nothing.
																	items.remove(contact);
																	preSelectedContactList.remove(contact);

																	notifyDataSetChanged();
																	break;
																}
															}
														}
													}).setNegativeButton(android.R.string.no,
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int whichButton) {
															dialog.dismiss();
														}
													}).show();

								}
							});
				}// Position check

			}

			return view;
		}

		/**
		 * Views of one member row, looked up again on every bind.
		 */
		public class ViewHolder {

			public TextView tvname, tvPhoneNo;
			ImageButton imgBtnDelete;

		}
	};


	/**
	 * Returns the inherited contacts field.
	 */
	public Object onRetainNonConfigurationInstance() {
		return contacts;

	}

}
