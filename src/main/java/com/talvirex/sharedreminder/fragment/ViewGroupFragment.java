/*
 * Shows one group's name, creator, creation date and member list from the local database, and lets
 * the user add contacts to the group or leave it through a remote service. onCreateView reads the
 * group id and admin flag from the arguments, then prepareUI binds the views and calls
 * viewGroupInfo, which fills preSelectedContactList and contactList, before viewAddedUserList
 * shows a copy of the members. The selection dialog needs those lists loaded first. Contact
 * objects carry isChecked and isAdmin flags that the adapters, the selection dialog and the Add
 * button read and write in turn. Both confirmation paths end in a Volley request whose success
 * handler starts a background sync.
 */
package com.talvirex.sharedreminder.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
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

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.constants.Constants;
import com.talvirex.sharedreminder.data.Contact;
import com.talvirex.sharedreminder.data.GroupMember;
import com.talvirex.sharedreminder.db.ContactDbAdapter;
import com.talvirex.sharedreminder.db.GroupDbAdapter;
import com.talvirex.sharedreminder.db.GroupMemberDbAdapter;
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
import com.talvirex.sharedreminder.widget.ViewPressEffectHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ViewGroupFragment extends BaseGroupFragment {

	private ImageView iv_addGroupMember;
	/**
	 * Copied from the "isAdmin" argument; decides whether the name field and add button are
	 * enabled and whether member rows offer a delete button.
	 */
	boolean isAdmin;
	TextView tvTitle, tvGroupName, tvCreatedBy, tvCreatedDate;
	EditText etGroupName;
	/**
	 * Copy of preSelectedContactList that backs the visible member list, so delete taps shrink it
	 * without replacing the adapter.
	 */
	private List<Contact> mAddedContactList;
	/**
	 * Snapshot of the members as first loaded by viewGroupInfo, kept apart from later deletions.
	 */
	List<Contact> mInitialContactList;
	/**
	 * Members removed with a row's delete button; a contact leaves this list again when it is
	 * re-checked in the selection dialog.
	 */
	List<Contact> mDeletedContact;

	List<GroupMember> mGroupMemberList;
	String groupId;
	private final int ADD_CONTACT_IN_GROUP = 101;
	/**
	 * Matches strings made only of digits; a contact name that still matches after "+" is stripped
	 * is treated as a bare phone number rather than a real name.
	 */
	public String regex = "[0-9]+";
	/**
	 * Contacts that were checked when Add was last pressed; cleared and refilled on each press,
	 * then sent by invokeAddMemberWS.
	 */
	List<Contact> mAddedContact = new ArrayList<Contact>();
	/**
	 * Group name as last read from the database by viewGroupInfo.
	 */
	String groupNameOld = "";

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_view_group,
				container, false);
		// The cast requires the host activity to be MainActivity, whose fragment stack and font
		// helpers are used throughout this class.
		fragmentActivityContext = (MainActivity) getActivity();

		// initially list is blank as there is no member in group
		mContactList = new ArrayList<Contact>();
		// get ids from prefrence
		currentUserId = AppSharedPreference
				.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
		phoneNo = AppSharedPreference
				.getStringSharedPreference(AppSharedPreference.PHONE_NO);

		// The fragment must be created with a bundle holding "groupId" and "isAdmin"; if no
		// arguments were set, getArguments returns null and this line throws.
		groupId = getArguments().getString("groupId");
		isAdmin = getArguments().getBoolean("isAdmin");

		// Records the current screen in a shared static field.
		Constants.FROM_SCREEN = Constants.FROM_SCREEN_EDIT_GROUP;

		prepareUI(rootView);
		return rootView;
	}

	public void prepareUI(View rootView) {

		imgBtnBack = (ImageButton) rootView.findViewById(R.id.imgBtnBack);
		tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
		imgBtnAddNewGroup = (ImageButton) rootView
				.findViewById(R.id.imgBtnAddNewGroup);
		imgBtnDeleteGroup = (ImageButton) rootView
				.findViewById(R.id.imgBtnDeleteGroup);

		tvDone = (ImageView) rootView.findViewById(R.id.tvDone);
		etGroupName = (EditText) rootView.findViewById(R.id.etGroupName);
		imgBtnAddReceints = (ImageButton) rootView
				.findViewById(R.id.imgBtnAddReceints);
		iv_addGroupMember = (ImageView) rootView
				.findViewById(R.id.imgViewGroupIcon);
		listViewContactList = (ListView) rootView
				.findViewById(R.id.listViewContactList);
		tvGroupName = (TextView) rootView.findViewById(R.id.tvGroupName);
		tvCreatedDate = (TextView) rootView.findViewById(R.id.tvCreatedDate);
		tvCreatedBy = (TextView) rootView.findViewById(R.id.tvCreatedBy);
		ViewPressEffectHelper.attach(imgBtnBack);

		setFonts();

		imgBtnAddNewGroup.setVisibility(View.GONE);
		imgBtnDeleteGroup.setVisibility(View.GONE);

		if (isAdmin) {
			tvDone.setVisibility(View.VISIBLE);
		} else {
			tvDone.setVisibility(View.VISIBLE);
		}
		// Tapping the group icon opens the same contact selection dialog as the add button.
		iv_addGroupMember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showUserListDialog();

			}
		});
		
		// Only an admin may edit the group name field or use the add button.
		if(!isAdmin){
			etGroupName.setEnabled(false);
			imgBtnAddReceints.setEnabled(false);
		}else{
			etGroupName.setEnabled(true);
			imgBtnAddReceints.setEnabled(true);
		}

		imgBtnAddReceints.setOnClickListener(mOnClickListener);
		tvDone.setOnClickListener(mOnClickListener);
		imgBtnBack.setOnClickListener(mOnClickListener);

		// Each build of the UI starts with empty deletion and member lists and empty selection
		// bookkeeping, before viewGroupInfo refills the members.
		mContactList = new ArrayList<Contact>();
		mDeletedContact = new ArrayList<Contact>();
		preSelectedContactList = new ArrayList<Contact>();
		checked.clear();
		phoneNoList.clear();

		@SuppressWarnings("unused")
		String gettingGroupMembers = getResources().getString(
				R.string.getting_group_members);

		// Order matters: viewAddedUserList copies preSelectedContactList, which viewGroupInfo has
		// just filled; swapping the calls would show an empty list.
		viewGroupInfo();
		viewAddedUserList();

	}
	
	public void setFonts() {

		// Applies the activity's typeface to the title only.
		tvTitle.setTypeface(fragmentActivityContext.getTypeface(4,
                fragmentActivityContext.getApplicationContext()));
	}

	/**
	 * Routes clicks for the back, add and done buttons; the done button leads to leaving the
	 * group, not to saving edits.
	 */
	OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.imgBtnBack) {
				
				fragmentActivityContext.popFragmentFromStack();
				
			} else if (v.getId() == R.id.imgBtnAddReceints) {
				showUserListDialog();
			} 

			else if (v.getId() == R.id.tvDone) {
				if (v.getId() == R.id.tvDone) {
					// An empty name stops here with a toast; otherwise the confirmation dialog
					// gets a non-null title, which makes its Yes button leave the group instead of
					// adding members.
					groupName = etGroupName.getText().toString();
					if (groupName.equals("")) {
						Toast.makeText(fragmentActivityContext,
								"Please enter group name", Toast.LENGTH_SHORT)
								.show();
					} else {

						showConfirmAddMemberDialog(
								null,
								"Are you sure you wish to leave group: '" 
										+  groupName + "'");
						
						
					}
				}
			}
		}
	};
	
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
	 }
	 
	/**
	 * Confirmation dialog shared by adding and leaving. A non-empty titlemsg is shown as is and
	 * makes Yes call invokeDeleteMemberWS; a null or empty one builds an add message from
	 * addedContacts and makes Yes call invokeAddMemberWS. The dialog is not cancelable, so only
	 * Yes or No closes it.
	 */
	public void showConfirmAddMemberDialog(final List<Contact> addedContacts,final String titlemsg) {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Clearing the dim flag keeps the screen behind the dialog undimmed.
		dialog.getWindow()
				.clearFlags(
						android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.info_dialog_layout);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(false);
		// This second layout replaces the one set above, so the views looked up next come from
		// add_member_dialog.
		dialog.setContentView(R.layout.add_member_dialog);
		final TextView title = ((TextView) dialog.findViewById(R.id.msg));
		TextView yes = ((TextView) dialog.findViewById(R.id.tv_yes));
		TextView no = ((TextView) dialog.findViewById(R.id.tv_no));
		
		String selectedContacts = "";
			regex =  "[0-9]+";
			
			// Each contact adds a comma-terminated entry: a real name goes in front of the number,
			// while a digits-only name is dropped. For example name "Ana" with number 555 gives "
			// Ana 555,", and name "+555" with number 555 gives "555,". The name is read from
			// mAddedContact and the number from addedContacts; showUserListDialog passes
			// mAddedContact itself, so both index the same list.
			if(addedContacts!=null){
				for ( int i = 0; i<  addedContacts.size(); i++) {
					String name = "";
					String strName2Compare = mAddedContact.get(i).getContactName().replace("+", "");
				
					if(!strName2Compare.matches(regex)){
						name = mAddedContact.get(i).getContactName();
					}
					
					if(name.equals("")){
						selectedContacts = selectedContacts + addedContacts.get(i).getPhoneNumber() + ",";
					}else{
						selectedContacts = selectedContacts + " " + name + " " + addedContacts.get(i).getPhoneNumber() + ",";
					}
				}
			}
		
		if(titlemsg!=null && !titlemsg.equals("")){
			title.setText(titlemsg);
		}else{
			title.setText("Do you want to add " +  selectedContacts + " in the group : '" + etGroupName.getText().toString() +"'");
		}
		
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same title test that chose the text above chooses the action.
				if(titlemsg!=null && !titlemsg.equals("")){
					invokeDeleteMemberWS();
				}else{
					// viewGroupInfo reloads from the database while the add request is still
					// pending, since Volley delivers the response later.
					invokeAddMemberWS(null);
					viewGroupInfo();
				}
				dialog.dismiss();
			}
		});

		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Reads the group and its members from local tables and rebuilds the member list; if the group
	 * id is not found, nothing on screen changes.
	 */
	public void viewGroupInfo() {

		GroupDbAdapter mGroupDbAdapter = new GroupDbAdapter(
                fragmentActivityContext.getApplicationContext());
		Group group = mGroupDbAdapter.getGroupDetail(groupId);

		GroupMemberDbAdapter mGroupMemberDbAdapter = new GroupMemberDbAdapter(
                fragmentActivityContext.getApplicationContext());

		if (group != null) {

			groupNameOld = group.grpName;
			etGroupName.setText(group.grpName);
			tvGroupName.setText(group.grpName);

			// The creator is found by looking up the admin's membership record in this group, then
			// the contact name stored for that record.
			GroupMember groupMember = mGroupMemberDbAdapter
					.getGroupMemberInfoByContactId(group.adminId, groupId);
			if (groupMember != null) {
				String phnNumber = groupMember.phnNumber;
				String createdDate = group.createdAt;

				ContactDbAdapter contactDbAdapter = new ContactDbAdapter(
                        fragmentActivityContext.getApplicationContext());
				String name = contactDbAdapter
						.getNameFromContactId(groupMember.contactId);

				// Wraps the formatted date in HTML so only the label is bold.
				String htmlData = "<html><head></head><body><p><b>Created Date: </b>"
						+ Utils.getDateFromParse(createdDate) + "</p></body></html>";
				tvCreatedDate.setText(Html.fromHtml(htmlData));
				tvCreatedBy.setText("Created By: " + name);

			}

			mGroupMemberList = mGroupMemberDbAdapter.getGroupMemberList(groupId);

			preSelectedContactList = new ArrayList<Contact>();
			mInitialContactList = new ArrayList<Contact>();

			// geting all contacts from db
			ContactDbAdapter mContactDbAdapter = new ContactDbAdapter(
                    fragmentActivityContext.getApplicationContext());
			// Two contact sets are loaded: lvContactsList is matched against members here, while
			// contactList feeds the selection dialog.
			lvContactsList = mContactDbAdapter.getAllContacts(phoneNo);
			contactList = mContactDbAdapter.getAllContactsForNonAdmin(phoneNo);

			List<String> cIds = new ArrayList<String>();
			// For each member, every contact with the same object id is flagged checked. It is
			// flagged isAdmin only when it is the current user, and marked a phone contact when
			// its name is not all digits. cIds makes each member appear once in
			// preSelectedContactList even if several contacts share its id. The work grows as
			// members times contacts.
			for (int i = 0; i < mGroupMemberList.size(); i++) {
				GroupMember member = mGroupMemberList.get(i);

				for (int j = 0; j < lvContactsList.size(); j++) {
					Contact contact = lvContactsList.get(j);

					if (member.contactId.equals(contact.object_id)) {
						contact.isAdmin = contact.object_id
								.equals(currentUserId) ? true : false;
						contact.isChecked = true;
						String strName2Compare = contact.getContactName().replace("+", "");
						
						contact.isPhoneContact = strName2Compare.matches(regex) ? false : true;
						lvContactsList.get(j).isChecked = true;
						
						if (!cIds.contains(member.contactId)) {
							cIds.add(member.contactId);
							if (!preSelectedContactList.contains(contact))
								preSelectedContactList.add(contact);
						}
					}
				}

			}
			cIds.clear();
			mInitialContactList.addAll(preSelectedContactList);

			Log.e("EditGroup ",
					"View group info preselected contact list : "
							+ preSelectedContactList.size());
			
				// When called from prepareUI, this adapter is replaced straight away by
				// viewAddedUserList.
				boolean isEdit = isAdmin ? true : false;
				ContactAdapter mContactAdapter = new ContactAdapter(
						fragmentActivityContext, preSelectedContactList,
						isEdit);
				listViewContactList.setAdapter(mContactAdapter);
			

		}
	}

	/**
	 * Shows a separate copy of the members so delete buttons can shrink the visible list; the
	 * adapter removes the same contact from preSelectedContactList.
	 */
	public void viewAddedUserList() {

		mAddedContactList = new ArrayList<Contact>(preSelectedContactList);

		boolean isEdit = isAdmin ? true : false;
		ContactAdapter mContactAdapter = new ContactAdapter(
                fragmentActivityContext, mAddedContactList, isEdit);
		listViewContactList.setAdapter(mContactAdapter);

	}

	/**
	 * Sends a delete request naming only the current user's id, so the user leaves the group. The
	 * progress dialog is shown before the online check, so every path, offline included, dismisses
	 * it again.
	 */
	public void invokeDeleteMemberWS() {

		String userId = AppSharedPreference
				.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
		List<String> userids = new ArrayList<String>();
		userids.add(userId);
		JSONObject memberToBeDeleted = JsonManager
				.createDeleteGroupMemberRequest(groupId, userids);
		CustomProgressDialog.show(fragmentActivityContext, "", getResources()
				.getString(R.string.please_wait));

		Log.d("###URL", "https://server.example:9899/deleteGroupMember");
		Log.d("###Req", memberToBeDeleted.toString());

		JsonObjectRequest deleteGrpMembers = new JsonObjectRequest(Method.POST,
				"https://server.example:9899/deleteGroupMember",
				memberToBeDeleted, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ServerResult serverResult = JsonManager
								.parseAddGroupResponse(response);
						Log.d("###Resp", response.toString());
						if (serverResult.status) {

							// Refreshes the local group list from the server.
							AutoSyncGroup autoSyncGroup = new AutoSyncGroup(getContext(),null);
							autoSyncGroup.getGroupList();

							// Two pops leave this screen and the one beneath it.
							fragmentActivityContext.popFragmentFromStack();
							fragmentActivityContext.popFragmentFromStack();

							CustomProgressDialog.dismissMe();

						} else {
							CustomProgressDialog.dismissMe();
							int code = serverResult.error.code;
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						CustomProgressDialog.dismissMe();
						Toast.makeText(getActivity(),
								R.string.error_communicating_with_server,
								Toast.LENGTH_SHORT).show();
					}
				});

		if (Utility.isOnline(getActivity())) {
			VolleyManager.requestQueue(getActivity()).add(deleteGrpMembers);
		} else {
			CustomProgressDialog.dismissMe();
			Toast.makeText(getActivity(), R.string.error_internet_connection,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Sends mAddedContact with the group id. After a successful status the response is parsed and
	 * group members are synced again. As in invokeDeleteMemberWS, every path, including offline
	 * and transport errors, closes the progress dialog.
	 */
	public void invokeAddMemberWS(List<GroupMember> groupMemberList) {
		
		
		CustomProgressDialog.show(fragmentActivityContext, "", getResources()
				.getString(R.string.please_wait));

		JSONObject mJSonReqObj = JsonManager.createAddGroupMemberRequest(
				mAddedContact, groupId);

		Log.e("###Req", mJSonReqObj.toString());

		JsonObjectRequest addGrpMembersReq = new JsonObjectRequest(
				Method.POST, "https://server.example:9899/addGroupMember", mJSonReqObj,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ServerResult serverResult = JsonManager
								.parseAddGroupResponse(response);
						if (serverResult.status) {
							Log.d("###URL", "https://server.example:9899/addGroupMember");
							Log.d("###Resp", response.toString());

							JsonManager.parseGroupResponse(response);

							CustomProgressDialog.dismissMe();
							
							AutoSyncGroupMember autoSyncGroupMember = new AutoSyncGroupMember(getContext(), null);
							autoSyncGroupMember.getGroupMemberList();
							
						} else {
							CustomProgressDialog.dismissMe();
							int code = serverResult.error.code;
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						CustomProgressDialog.dismissMe();
						Toast.makeText(getActivity(),
								R.string.error_communicating_with_server,
								Toast.LENGTH_SHORT).show();
					}
				});

		if (Utility.isOnline(getActivity())) {
			VolleyManager.requestQueue(getActivity()).add(addGrpMembersReq);
		} else {
			CustomProgressDialog.dismissMe();
			Toast.makeText(getActivity(), R.string.error_internet_connection,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes the given group through GroupDbAdapter together with the current user's id.
	 */
	public void updateGroupToDb(Group group) {

		GroupDbAdapter mGroupDbAdapter = new GroupDbAdapter(
                fragmentActivityContext.getApplicationContext());
		mGroupDbAdapter.update(group, currentUserId);

	}

	/**
	 * Adapter for the member list; isEdit decides whether delete buttons are shown before the
	 * per-row admin check.
	 */
	private class ContactAdapter extends BaseAdapter {

		private Activity activity;
		private List<Contact> items;
		Typeface typeface;
		private boolean isEdit;

		public ContactAdapter(Activity act, List<Contact> items, boolean isEdit) {
			this.activity = act;
			this.items = items;
			this.isEdit = isEdit;
			// The font is loaded from assets each time an adapter is built.
			String fontName = "GothaProMed.otf";
			typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/"
					+ fontName);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int pos) {
			return items.get(pos);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View view, ViewGroup parent) {

			final ViewHolder holder;

			// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
			// when no reusable view is passed in.
			if (view == null) {
				holder = new ViewHolder();
				LayoutInflater vi = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.alluser_row, null);
				holder.tvname = (TextView) view.findViewById(R.id.tvname);
				holder.tvPhoneNo = (TextView) view.findViewById(R.id.tvphone);
				holder.tvGroupAdmin = (TextView) view
						.findViewById(R.id.tvGroupAdmin);

				holder.imgBtnDelete = (ImageButton) view
						.findViewById(R.id.imgBtnDelete);
				view.setTag(holder);
			} else
				holder = (ViewHolder) view.getTag();

			final Contact objBean = (Contact) getItem(position);
			holder.tvname.setTypeface(typeface);
			holder.tvPhoneNo.setTypeface(typeface);

			if (isEdit) {
				holder.imgBtnDelete.setVisibility(View.VISIBLE);
			} else {
				holder.imgBtnDelete.setVisibility(View.GONE);
			}

			if (holder.tvname != null && objBean.contactName != null
					&& objBean.contactName.trim().length() > 0) {
				String name = objBean.contactName;
				holder.tvname.setText(name);
			}

			if (holder.tvPhoneNo != null && objBean.phoneNumber != null
					&& objBean.phoneNumber.trim().length() > 0) {
				String _phoneNo = objBean.phoneNumber;
				holder.tvPhoneNo.setText(_phoneNo);
			}

			// The current user's row never has a delete button and shows the admin label instead.
			// Other rows show delete only when the viewer is admin, on top of the isEdit choice
			// above.
			if (items.get(position).isAdmin) {
				holder.imgBtnDelete.setVisibility(View.GONE);
				holder.tvGroupAdmin.setVisibility(View.VISIBLE);
			} else {
				if(isAdmin){
					holder.imgBtnDelete.setVisibility(View.VISIBLE);
				}
				
				holder.tvGroupAdmin.setVisibility(View.GONE);
			}

			// Deleting removes the contact from both the visible list and preSelectedContactList
			// and records it in mDeletedContact; nothing changes unless its id is among the
			// preselected members. The listener is set on every bind, so position refers to the
			// row currently shown.
			holder.imgBtnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					int size = items.size();
					Log.e("EditGroup", "Contact adapter items size : " + size);

					Contact contact = items.get(position);
					String contactId = contact.object_id;

					for (int j = 0; j < preSelectedContactList.size(); j++) {
						String preSelectedContactId = preSelectedContactList
								.get(j).object_id;

						if (contactId.equals(preSelectedContactId)) {

							if (!mDeletedContact.contains(contact))
								mDeletedContact.add(contact);

							items.remove(contact);
							preSelectedContactList.remove(contact);
							break;
						}
					}

					notifyDataSetChanged();

				}
			});

			// A tap on a member whose name is only digits offers to pass that number to
			// addContactToPhone.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(!objBean.isPhoneContact){
						new AlertDialog.Builder(fragmentActivityContext)
					    .setTitle("Confirm")
					    .setMessage(getResources().getString(R.string.add_contact_to_phone))
					    .setIcon(android.R.drawable.ic_dialog_alert)
					    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
					        public void onClick(DialogInterface dialog, int whichButton){
					        	dialog.dismiss();
					        	String phoneNumber = objBean.phoneNumber;
					        	addContactToPhone(phoneNumber);
					        }})
					    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
					        public void onClick(DialogInterface dialog, int whichButton){
					        	dialog.dismiss();
					        }})
					     .show();
						
						
						
					}
				}

			});

			return view;
		}

		/**
		 * Cached row views, so getView skips findViewById for recycled rows.
		 */
		class ViewHolder {
			TextView tvname;
			TextView tvPhoneNo;
			TextView tvGroupAdmin;
			ImageButton imgBtnDelete;

		}
	}

	// this is the method responsible to load the list with contact and can also
	// have them preselected
	public void showUserListDialog() {
		// Full-screen checklist over contactList for choosing the contacts to add.
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		ViewGroupFragment.this.getActivity().getWindowManager()
				.getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		dialog.setContentView(R.layout.dialog_select_user);
		// Sized to the whole display in pixels.
		dialog.getWindow().setLayout(width, height);

		RelativeLayout relativeLayoutSendToMe = (RelativeLayout) dialog
				.findViewById(R.id.relativeLayoutSendToMe);
		LinearLayout linearLayoutAlertType = (LinearLayout) dialog
				.findViewById(R.id.linearLayoutAlertType);

		Button btnSend = (Button) dialog.findViewById(R.id.btnSend);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		ListView listView = (ListView) dialog.findViewById(R.id.listView);

		// Hides sections of the shared layout that do not apply to group members and relabels the
		// send button.
		relativeLayoutSendToMe.setVisibility(View.GONE);

		btnSend.setText("Add");
		linearLayoutAlertType.setVisibility(View.GONE);
		dialog.show();

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Existing members are pre-checked below, so mAddedContact ends up holding them as
				// well as the new picks, and the current user too when listed.
				mAddedContact.clear();
				// listAdapter wraps contactList, so the same index reaches the same contact in
				// both.
				for (int i = 0; i < contactList.size(); i++) {
					Contact contact = listAdapter.getItem(i);

					if (contact.isChecked == true) {

						if (!mAddedContact.contains(contact)) {
							mAddedContact.add(contact);
						}
						// An id and number are recorded only when neither is already listed. For
						// example, a contact with a new id but a number already in phoneNoList is
						// skipped.
						if (!checked.contains(contact.object_id)
								&& !phoneNoList.contains(contact.phoneNumber)) {
							checked.add(contact.object_id);
							phoneNoList.add(contact.phoneNumber);
						}

						// Re-checking a contact undoes an earlier delete of that contact.
						if (mDeletedContact.contains(contactList.get(i))) {
							mDeletedContact.remove(contactList.get(i));
						}

					}

				}

				String currentUserId = AppSharedPreference
						.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
				String phoneNo = AppSharedPreference
						.getStringSharedPreference(AppSharedPreference.PHONE_NO);

				// Adds the current user to the recorded selection when neither the id nor the
				// number is present yet.
				if (!checked.contains(currentUserId)
						&& !phoneNoList.contains(phoneNo)) {
					checked.add(currentUserId);
					phoneNoList.add(phoneNo);
				}

				showConfirmAddMemberDialog(mAddedContact,null);

				dialog.dismiss();
			}

		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item,
					int position, long id) {
				Contact contact = listAdapter.getItem(position);

				// Tapping a row fires the checkbox click, whose listener copies the new state into
				// isChecked; the current user's row ignores taps.
				if (!contact.isAdmin) {
					SelectViewHolder viewHolder = (SelectViewHolder) item
							.getTag();
					viewHolder.getCheckBox().performClick();
				}
			}
		});

		contacts = (Contact[]) getActivity().getLastNonConfigurationInstance();

		// Before the adapter is built, member contacts are checked and the current user is marked
		// isAdmin, then contacts deleted earlier are unchecked. With no members yet, only the
		// current user is checked and the loop stops at that match. These flags stay on the
		// contact objects until viewGroupInfo reloads contactList.
		for (int i = 0; i < contactList.size(); i++) {
			String contactObjId = contactList.get(i).object_id;

			if (preSelectedContactList.size() != 0) {
				for (int j = 0; j < preSelectedContactList.size(); j++) {

					String objId = preSelectedContactList.get(j).object_id;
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

				if (mDeletedContact.contains(contactList.get(i))) {
					contactList.get(i).isChecked = false;
				}

			} else {
				if (contactObjId.equals(currentUserId)) {
					contactList.get(i).isAdmin = true;
					contactList.get(i).isChecked = true;
					break;
				}
			}

		}

		listAdapter = new SelectArrayAdapter(getActivity(), contactList);
		listView.setAdapter(listAdapter);
	}

	/**
	 * Returns the contacts array read in showUserListDialog.
	 */
	public Object onRetainNonConfigurationInstance() {
		return contacts;
	}

	/**
	 * Checklist adapter for the selection dialog; being static, it holds no reference to the
	 * fragment.
	 */
	private static class SelectArrayAdapter extends ArrayAdapter<Contact> {

		private LayoutInflater inflater;

		public SelectArrayAdapter(Context context, List<Contact> contactList) {
			super(context, R.layout.simplerow, R.id.rowTextView, contactList);
			// Cache the LayoutInflate to avoid asking for a new one each time.
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Contact contact = this.getItem(position);
			CheckBox checkBox;
			TextView textView;
			TextView textViewPhoneNo;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.simplerow, null);

				// Creates a ViewHolder and store references to the children
				// views we want to bind data to.
				textView = (TextView) convertView.findViewById(R.id.rowTextView);
				checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox01);
				textViewPhoneNo = (TextView) convertView
						.findViewById(R.id.rowTextViewPhoneNo);

				convertView.setTag(new SelectViewHolder(textView,
						textViewPhoneNo, checkBox));

				// The listener is attached once per inflated row but reads the contact from the
				// checkbox tag, which is reset on every bind, so a recycled row updates the
				// contact it currently shows.
				checkBox.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						Contact contact = (Contact) cb.getTag();
						contact.isChecked = cb.isChecked();
					}
				});
			} else {
				SelectViewHolder viewHolder = (SelectViewHolder) convertView
						.getTag();
				checkBox = viewHolder.getCheckBox();
				textView = viewHolder.getTextViewName();
				textViewPhoneNo = viewHolder.getTextViewPhoneNo();
			}

			// The current user's row is labelled " (You)" and its checkbox disabled, so that
			// contact cannot be unchecked.
			if (contact.isAdmin) {
				checkBox.setEnabled(false);
				
				String name = contact.contactName;
				textView.setText(name + " (You)");
				
			} else {
				checkBox.setEnabled(true);

				textView.setText(contact.contactName);
			}
			checkBox.setTag(contact);
			checkBox.setChecked(contact.isChecked);

			textViewPhoneNo.setText(contact.phoneNumber);

			return convertView;
		}

	}

	/**
	 * Holds one checklist row's views and is stored as that row's tag.
	 */
	private static class SelectViewHolder {
		private CheckBox checkBox;
		private TextView textViewName;
		private TextView textViewPhoneNo;

		public SelectViewHolder() {
		}

		public SelectViewHolder(TextView textViewName,
				TextView textViewPhoneNo, CheckBox checkBox) {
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

}
