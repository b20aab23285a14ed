/*
 * Runs the screen for creating a group: the user enters a name, picks members and taps done, and
 * the group and its members are then sent to the server. Members come from a contact picker
 * activity (onActivityResult) or from the selection dialog built in showUserListDialog. Both merge
 * the picks into the inherited parallel lists checked (object ids) and phoneNoList (phone
 * numbers), and both re-add the current user. On done, saveGroup posts the group; its success
 * response supplies the group id. addGroupMember then saves the group locally and posts the member
 * list, and the screen pops only once the group sync confirms.
 */
package com.talvirex.sharedreminder.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.talvirex.sharedreminder.adapter.ContactAdapter;
import com.talvirex.sharedreminder.data.Contact;
import com.talvirex.sharedreminder.data.GroupMember;
import com.talvirex.sharedreminder.db.ContactDbAdapter;
import com.talvirex.sharedreminder.db.GroupDbAdapter;
import com.talvirex.sharedreminder.interfaces.ConfirmationListener;
import com.talvirex.sharedreminder.manager.VolleyManager;
import com.talvirex.sharedreminder.model.AppVariables;
import com.talvirex.sharedreminder.model.Group;
import com.talvirex.sharedreminder.model.ServerResult;
import com.talvirex.sharedreminder.sync.AutoSyncGroup;
import com.talvirex.sharedreminder.sync.AutoSyncGroupMember;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.JsonManager;
import com.talvirex.sharedreminder.util.Utility;
import com.talvirex.sharedreminder.widget.CustomProgressDialog;
import com.talvirex.sharedreminder.widget.ViewPressEffectHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Fragment for the create-group screen; most of its view and selection fields come from
 * BaseGroupFragment.
 */
public class CreateGroupFragment extends BaseGroupFragment {
    EditText etGroupName;
    TextView tvTitle;
    TextView tvGroupName;
    ImageButton imgBtnHelp;

    /**
     * Static so that the static nested SelectArrayAdapter can apply it in getView without a
     * fragment reference; it is set in onCreateView and null-checked before use.
     */
    static Typeface typefaceMedium;
/**
 * The current user's phone number from shared preferences; it is paired with currentUserId
 * whenever the user is added to the member lists.
 */
String phoneNo="";
    private String TAG = "###CUE";

    /**
     * Caches the three child views of a selection row; it is stored as the row's tag so rows can
     * be recycled and the item click handler can reach the checkbox.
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

        public TextView getTextViewName() {
            return textViewName;
        }

        public TextView getTextViewPhoneNo() {
            return textViewPhoneNo;
        }

    }

    /**
     * Sent as the GC_TAB_NUMBER extra so the picker activity opens on its contacts tab.
     */
    private int CONTACTS_TAB_NUMBER = 1;
    /**
     * Request code for the picker launch; onActivityResult branches on the result code instead.
     */
    private int REQUEST_CODE_GC = 12;

    /**
     * Contacts returned by the picker; viewAddedUserList shows only those with isChecked set.
     */
    private List<Contact> selectedContacts = new ArrayList<Contact>();
    SelectArrayAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_group, container, false);

        // The cast assumes the host activity is MainActivity; the typeface lookup and back-stack
        // pops depend on it.
        fragmentActivityContext = (MainActivity) getActivity();
        mContactList = new ArrayList<>();
        currentUserId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
        phoneNo=AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO);

        // The medium typeface is loaded before prepareUI so it is ready for any selection rows
        // built later.
        typefaceMedium = fragmentActivityContext.getTypeface(4,
                fragmentActivityContext.getApplicationContext());

        prepareUI(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 21 is handled; any other result leaves the member lists unchanged.
        switch (resultCode) {
            case 21:
                // This assigns the shared list itself, so later changes to isChecked also show
                // through AppVariables.contactList.
                selectedContacts = AppVariables.contactList;
                AppVariables.groupList = null;

                    // Merges the picker state into checked/phoneNoList. A checked contact is added
                    // only when neither its id nor its phone is present yet, which keeps the two
                    // lists the same length. For example, A checked and B unchecked gives
                    // checked=[A] and phoneNoList=[pA].
                    for(int i=0;i<selectedContacts.size();i++){
                        Contact contact=selectedContacts.get(i);
                        if (contact.isChecked) {
                            if (!checked.contains(contact.object_id)) {
                                if(!phoneNoList.contains(contact.phoneNumber)){
                                    checked.add(contact.object_id);
                                    phoneNoList.add(contact.phoneNumber);
                                }

                            }
                        } else {
                            // An unchecked contact drops out of both lists, each removal done
                            // separately by value.
                            if (checked.contains(contact.object_id)) {
                                checked.remove(contact.object_id);
                            }
                            if(phoneNoList.contains(contact.phoneNumber)){
                                phoneNoList.remove(contact.phoneNumber);
                            }

                        }
                    }
                    // The creator is added back as a member unless both its id and its phone are
                    // absent, so the previous example ends as checked=[A, currentUserId].
                    if(!checked.contains(currentUserId)&&!phoneNoList.contains(phoneNo)) {
                        checked.add(currentUserId);
                        phoneNoList.add(phoneNo);
                    }

                    // Refreshes the visible member list from selectedContacts.
                    viewAddedUserList();
                break;
            default:
                break;
        }
    }


    /**
     * One listener shared by the back, add-recipients and done buttons, dispatched by view id.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.imgBtnBack) {
                fragmentActivityContext.popFragmentFromStack();

            } else if (view.getId() == R.id.imgBtnAddReceints) {
                // The picker is limited to contacts, and its result comes back through
                // onActivityResult.
                Intent intent = new Intent(getContext(), GroupsORContactsActivity.class);
                intent.putExtra("GC_TAB_NUMBER", CONTACTS_TAB_NUMBER);
                intent.putExtra("GC_TAB_CONTACTS_ONLY", true);
                startActivityForResult(intent, REQUEST_CODE_GC);

            }

            else if (view.getId() == R.id.tvDone) {
                // The checks run in order: an empty name, then no network, then the size limit.
                // Only when all pass does saveGroup run.
                groupName = etGroupName.getText().toString();
                if (groupName.equals("")){
                    Toast.makeText(fragmentActivityContext, "Please enter group name", Toast.LENGTH_LONG).show();
                }
                else {
                    if (Utility.isOnline(getActivity())) {
                        // The limit counts the creator too, because the creator is re-added after
                        // each pick: the user plus 50 picked contacts gives 51 and is rejected.
                        if (checked.size() > 50) {
                            Toast.makeText(fragmentActivityContext, "You can add maximum 50 members only", Toast.LENGTH_SHORT).show();
                        } else {
                            saveGroup();

                    }
                    }
                    else {
                        Toast.makeText(fragmentActivityContext, getResources().getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show();
                    }

                }
            }

        }
    };

    /**
     * Binds the layout's views, sets the screen up for creation, wires the click handlers and
     * resets the member selection.
     */
    public void prepareUI(View rootView) {
        imgBtnBack = (ImageButton) rootView.findViewById(R.id.imgBtnBack);
        imgBtnAddNewGroup = (ImageButton) rootView.findViewById(R.id.imgBtnAddNewGroup);
        imgBtnDeleteGroup = (ImageButton) rootView.findViewById(R.id.imgBtnDeleteGroup);
        etGroupName = (EditText) rootView.findViewById(R.id.etGroupName);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvDone = (ImageView) rootView.findViewById(R.id.tvDone);
        tvGroupName = (TextView) rootView.findViewById(R.id.tvGroupName);
        imgBtnAddReceints = (ImageButton) rootView.findViewById(R.id.imgBtnAddReceints);
        imgBtnHelp = (ImageButton) rootView.findViewById(R.id.imgBtnHelp);
        listViewContactList = (ListView) rootView.findViewById(R.id.listViewContactList);


        // The done button is shown, and the add-group and delete-group buttons are hidden on this
        // screen.
        tvDone.setVisibility(View.VISIBLE);
        imgBtnAddNewGroup.setVisibility(View.GONE);
        imgBtnDeleteGroup.setVisibility(View.GONE);
        ViewPressEffectHelper.attach(imgBtnBack);
        ViewPressEffectHelper.attach(tvDone);
        tvTitle.setText("Create Group");
        imgBtnAddReceints.setOnClickListener(mOnClickListener);
        tvDone.setOnClickListener(mOnClickListener);
        imgBtnBack.setOnClickListener(mOnClickListener);

        imgBtnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewGroupLayer();
            }
        });

        // Clearing both parallel lists together keeps them aligned by index, which addGroupMember
        // relies on when pairing ids with phones.
        checked.clear();
        phoneNoList.clear();

        // With selectedContacts still empty on a new fragment, this shows an empty member list.
        viewAddedUserList();

    }

    /**
     * Applies typeface 4 to the title and group label and typeface 3 to the name field, using
     * MainActivity's typeface lookup.
     */
    public void setFonts() {
        tvTitle.setTypeface(fragmentActivityContext.getTypeface(4,
                fragmentActivityContext.getApplicationContext()));
        etGroupName.setTypeface(fragmentActivityContext.getTypeface(3,
                fragmentActivityContext.getApplicationContext()));
        tvGroupName.setTypeface(fragmentActivityContext.getTypeface(4,
                fragmentActivityContext.getApplicationContext()));

    }

    /**
     * Shows the help overlay as a transparent, untitled dialog.
     */
    public void showNewGroupLayer() {
        final Dialog dialog = new Dialog(fragmentActivityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_new_group_layer);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        LinearLayout layoutAlertListLayer = (LinearLayout) dialog
                .findViewById(R.id.layoutAlertListLayer);

        // Any touch on the overlay closes it and shows the help button again.
        layoutAlertListLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                imgBtnHelp.setVisibility(View.VISIBLE);
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });

        dialog.show();
    }

    /**
     * Rebuilds preSelectedContactList from the checked entries in selectedContacts and shows the
     * same entries in the member list. showUserListDialog reads preSelectedContactList to preset
     * its checkboxes.
     */
    public void viewAddedUserList() {
        preSelectedContactList = new ArrayList<Contact>();

        List<Contact> mAddedContactList = new ArrayList<Contact>();

        for (int i=0;i<selectedContacts.size();i++){
            Contact contact=selectedContacts.get(i);
            if(contact.isChecked){
                    mAddedContactList.add(contact);
                    preSelectedContactList.add(contact);
            }

        }

        // The list gets a new adapter on each call rather than updating the existing one.
        ContactAdapter mContactAdapter = new ContactAdapter(this, fragmentActivityContext,
                R.layout.alluser_row, mAddedContactList, true);
        listViewContactList.setAdapter(mContactAdapter);

    }

    /**
     * Opens a full-screen contact selection dialog with search. Its Add button merges the checkbox
     * state into checked/phoneNoList and warns when only the creator is left.
     */
    public void showUserListDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The display metrics size the dialog window to the whole screen.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        dialog.setContentView(R.layout.dialog_select_user);
        dialog.getWindow().setLayout(width, height);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_bottom_to_up;

        RelativeLayout relativeLayoutSendToMe = (RelativeLayout) dialog
                .findViewById(R.id.relativeLayoutSendToMe);
        LinearLayout linearLayoutAlertType = (LinearLayout) dialog
                .findViewById(R.id.linearLayoutAlertType);
        LinearLayout linearLayoutSearch = (LinearLayout) dialog
                .findViewById(R.id.linearLayoutSearch);
        final EditText editTextSearch = (EditText) dialog
                .findViewById(R.id.editTextSearch);

        Button btnAdd = (Button) dialog.findViewById(R.id.btnSend);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        final ListView listView = (ListView) dialog.findViewById(R.id.listView);
        TextView tvInviteFriends = (TextView) dialog
                .findViewById(R.id.tvInviteFriends);

        if (typefaceMedium != null) {
            tvInviteFriends.setTypeface(typefaceMedium);
        }

        btnAdd.setText("Add");
        linearLayoutSearch.setVisibility(View.VISIBLE);
        relativeLayoutSendToMe.setVisibility(View.GONE);
        linearLayoutAlertType.setVisibility(View.GONE);

        dialog.show();

        // Each change to the search text refilters the adapter, which rewrites the shared
        // contactList in place.
        editTextSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                String text = editTextSearch.getText().toString()
                        .toLowerCase(Locale.getDefault());
                listAdapter.filter(text);

            }
        });


        // The search is cleared first so the watcher's filter("") refills contactList with every
        // contact. The loop below then covers the whole list and not just the filtered rows.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                editTextSearch.setText("");
                for (int i = 0; i < contactList.size(); i++) {
                    Contact contact = (Contact) listAdapter.getItem(i);

                    // This applies the same merge rules as onActivityResult, using the checkbox
                    // state kept on each Contact.
                    if (contact.isChecked) {
                        if (!checked.contains(contact.object_id)) {
                            if(!phoneNoList.contains(contact.phoneNumber)) {
                                checked.add(contact.object_id);
                                phoneNoList.add(contact.phoneNumber);
                            }
                        }
                    } else {
                        if (checked.contains(contact.object_id)) {
                            checked.remove(contact.object_id);
                        }
                        if(phoneNoList.contains(contact.phoneNumber)){
                            phoneNoList.remove(contact.phoneNumber);
                        }
                    }
                }
                // The creator is re-added exactly as after the picker.
                if (!checked.contains(currentUserId)&&!phoneNoList.contains(phoneNo)) {
                    checked.add(currentUserId);
                    phoneNoList.add(phoneNo);
                }

                // A size of 1 means only the creator is selected. The dialog then stays open
                // behind a warning instead of closing.
                if (checked.size() == 1) {
                    // For group at least two contact is mandatory
                    showWarningMessage(dialog);
                } else {
                    dialog.dismiss();
                }

                viewAddedUserList();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A row tap is forwarded to that row's checkbox, so it toggles isChecked through the
        // checkbox listener. Admin rows are skipped, which keeps the creator selected.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item,
                                    int position, long id) {

                // The position indexes the adapter's current filtered list, so it matches the row
                // that was tapped.
                Contact contact = (Contact) listAdapter.getItem(position);
                if (!contact.isAdmin) {
                    SelectViewHolder viewHolder = (SelectViewHolder) item
                            .getTag();
                    viewHolder.getCheckBox().performClick();
                }
            }
        });

        // Load data maintain for screen orientation change.
        contacts = (Contact[]) getActivity()
                .getLastNonConfigurationInstance();

        // The contacts are reloaded from the local database each time the dialog opens, with the
        // user's phone passed to the query.
        ContactDbAdapter mContactDbAdapter = new ContactDbAdapter(getActivity().getApplicationContext());
        contactList = mContactDbAdapter.getAllContacts(phoneNo);

        Log.e("Create group","show contact list dialog contact list size : "+contactList.size());
        for (int i = 0; i < contactList.size(); i++) {
            String contactObjId = contactList.get(i).object_id;

            // With nothing preselected, only the creator's row is marked admin and checked.
            // Otherwise each preselected id is matched, and the creator's match becomes admin
            // while any other match becomes a plain checked contact.
            if (preSelectedContactList.size() == 0) {
                if (contactObjId.equals(currentUserId)) {
                    contactList.get(i).isAdmin = true;
                    contactList.get(i).isChecked = true;
                }
            } else {

                for (int j = 0; j < preSelectedContactList.size(); j++) {
                    String objId = preSelectedContactList.get(j).object_id;
                    if(objId.equals(contactObjId)){
                        if (objId.equals(currentUserId)){
                            contactList.get(i).isAdmin = true;
                            contactList.get(i).isChecked = true;
                        } else {
                            contactList.get(i).isAdmin = false;
                            contactList.get(i).isChecked = true;
                        }
                    }

                }
            }
        }
        // The invite text is shown only for 10 contacts or fewer.
        if (contactList.size() > 10) {
            tvInviteFriends.setVisibility(View.GONE);
        } else {
            tvInviteFriends.setVisibility(View.VISIBLE);
        }
        // The adapter keeps this same list object, so filtering it changes contactList as seen by
        // the Add handler.
        listAdapter = new SelectArrayAdapter(
                fragmentActivityContext.getApplicationContext(),
                contactList);
        listView.setAdapter(listAdapter);

    }

    /**
     * Asks whether to continue when no other contacts are selected. Yes closes both the alert and
     * the selection dialog, and No closes only the alert.
     */
    public void showWarningMessage(final Dialog contactDialog) {
        new AlertDialog.Builder(fragmentActivityContext).setTitle("Confirm")
                .setMessage(getResources().getString(R.string.alert_no_contact_in_group))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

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
     * Hands back the contacts array read in showUserListDialog from
     * getLastNonConfigurationInstance.
     */
    public Object onRetainNonConfigurationInstance() {
        return (contacts);
    }


    /**
     * Adapter for the selection dialog that can filter by name. It displays contactList and keeps
     * arraylist as an unfiltered snapshot.
     */
    private static class SelectArrayAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        List<Contact> contactList;
        /**
         * A copy made at construction, which filter uses as the source so rows that were filtered
         * out can come back.
         */
        private ArrayList<Contact> arraylist;

        public SelectArrayAdapter(Context context, List<Contact> contactList) {

            // Cache the LayoutInflate to avoid asking for a new one each time.
            inflater = LayoutInflater.from(context);
            this.contactList = contactList;

            this.arraylist = new ArrayList<Contact>();
            this.arraylist.addAll(contactList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A ViewHolder keeps references to children views to avoid
            // unneccessary calls
            SelectViewHolder holder;

            // The contact is read before the view is bound, so a recycled row is always rebound to
            // the contact now at this position.
            Contact contact = (Contact) getItem(position);
            CheckBox checkBox;
            TextView textView;

            TextView textViewPhoneNo;
            // A new row is inflated only when there is no view to recycle. Its checkbox listener
            // is attached once and reads its contact from the checkbox tag, so it stays correct
            // after rebinding.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.simplerow, null);

                // Creates a ViewHolder and store references to the three children
                // views we want to bind data to.
                textView = (TextView) convertView.findViewById(R.id.rowTextView);
                checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox01);
                textViewPhoneNo = (TextView) convertView.findViewById(R.id.rowTextViewPhoneNo);

                holder = new SelectViewHolder(textView, textViewPhoneNo, checkBox);
                convertView.setTag(holder);

                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        Contact contact = (Contact) cb.getTag();
                        contact.isChecked = cb.isChecked();
                    }
                });

                // The typeface is set only on newly inflated rows, and recycled rows keep it.
                if (typefaceMedium != null) {
                    textView.setTypeface(typefaceMedium);
                    textViewPhoneNo.setTypeface(typefaceMedium);
                }

            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (SelectViewHolder) convertView.getTag();
                checkBox = holder.getCheckBox();
                textView = holder.getTextViewName();
                textViewPhoneNo = holder.getTextViewPhoneNo();
            }

            // The creator's checkbox is disabled and its name gets a " (You)" suffix. Other rows
            // are re-enabled because a recycled view may have been an admin row.
            if (contact.isAdmin) {
                checkBox.setEnabled(false);
                String name = contact.contactName;
                name = name + " (You)";
                textView.setText(name);
            } else {
                checkBox.setEnabled(true);
                textView.setText(contact.contactName);
            }

            // Tag the CheckBox with the Contact it is displaying, so that we can
            // access the Contact in onClick
            checkBox.setTag(contact);
            // The tag is set before setChecked, and setChecked does not fire the click listener,
            // so binding a row never changes isChecked.
            checkBox.setChecked(contact.isChecked);

            textViewPhoneNo.setText(contact.phoneNumber);

            return convertView;
        }

        @Override
        public int getCount() {
            return contactList.size();
        }

        @Override
        public Object getItem(int pos) {
            return contactList.get(pos);
        }

        /**
         * Every row reports the same id of 0.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        // Filters the shown contacts by name
        public void filter(String charText) {
            // Matching is a case-insensitive substring test on contactName. For example, "an"
            // keeps "Dana" and "Andrew" but drops "Bob".
            charText = charText.toLowerCase(Locale.getDefault());
            contactList.clear();
            // Empty text restores every contact from the snapshot.
            if (charText.length() == 0) {
                contactList.addAll(arraylist);
            } else {
                for (Contact cn : arraylist) {
                    if (cn.contactName.toLowerCase(Locale.getDefault()).contains(
                            charText)) {
                        contactList.add(cn);
                    }
                }
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Builds the Group to post from the entered name and the selected member count, then starts
     * the server call.
     */
    public void saveGroup() {
        AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
        Group mGroup = new Group();
        mGroup.grpName = groupName;
        mGroup.grpDesc = "test desc";
        // The count includes the creator whenever the creator was re-added.
        mGroup.numberOfContacts = checked.size();
        invokeAddGroupWS(mGroup);

    }

    /**
     * Stores the group locally, with the user's phone number passed along with it.
     */
    public void addGroupToDb(Group group) {
        GroupDbAdapter mGroupDbAdapter = new GroupDbAdapter(
                fragmentActivityContext.getApplicationContext());
        mGroupDbAdapter.create(group, phoneNo);

    }

    /**
     * Posts the new group and, on success, moves on to adding members. The progress dialog is
     * shown before the connectivity check, so every exit path dismisses it.
     */
    public void invokeAddGroupWS(final Group group) {
        CustomProgressDialog.show(getActivity(), "",getActivity().getResources().getString(R.string.please_wait));
        String url = "https://api.example:9899/addGroup";
        Log.d(TAG,"URL: "+url);
        JSONObject addGroupJson = JsonManager.createAddGroupRequest(group);
        Log.d(TAG,"Req: "+addGroupJson.toString());
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, url,
                addGroupJson,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // A true status sends control to the member step. Otherwise the server's
                        // message is shown and nothing else happens.
                        ServerResult result = JsonManager.parseAddGroupResponse(jsonObject);
                        if (result.status) {
                            // The returned message is saved under INTENT_CREATE_GROUP, and a group
                            // sync with no listener is started.
                            AppSharedPreference.setStringSharedPreference("INTENT_CREATE_GROUP",result.message);
                            AutoSyncGroup autoSyncGroup = new AutoSyncGroup(getContext(), null);
                            autoSyncGroup.getGroupList();

                           CustomProgressDialog.dismissMe();
                            try {
                                // The message is taken as the new group id. It becomes both
                                // objectId and groupId, and the member step runs only when it is
                                // non-empty.
                                String grpId = result.message;
                                if (!grpId.isEmpty()) {
                                    Toast.makeText(getActivity(), R.string.grp_has_been_create_successfully, Toast.LENGTH_LONG).show();
                                    group.objectId = grpId;
                                    group.groupId = grpId;
                                    group.adminId = currentUserId;
                                    addGroupMember(group);
                                }
                            } catch (Exception e) {
                                // Any exception while handling the id shows the server-response
                                // error, and no members are added.
                                Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.error_server_response),Toast.LENGTH_SHORT).show();
                            }

                        } else {
                           // On a failed status the screen stays open, so the user can try again.
                           CustomProgressDialog.dismissMe();
                            Toast.makeText(getActivity(), "" + result.message,
                                    Toast.LENGTH_LONG).show();
                            int errorCode = result.error.code;

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error keeps the screen open and adds nothing locally.
                CustomProgressDialog.dismissMe();
                Toast.makeText(getActivity(), R.string.error_communicating_with_server, Toast.LENGTH_SHORT).show();
            }
        });

        // When offline, the request is never queued.
        if(Utility.isOnline(getActivity())){
            // Adding request to request queue
            VolleyManager.requestQueue(getActivity()).add(jsObjRequest);
        }
        else {
           CustomProgressDialog.dismissMe();
            Toast.makeText(getActivity(), R.string.error_internet_connection, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Saves the group locally, then builds one GroupMember per entry in checked, pairing each id
     * with the phone at the same index in phoneNoList.
     */
    public void addGroupMember(Group group) {
        addGroupToDb(group);
        String groupId = group.objectId;
        List<GroupMember> mGroupMemberList = new ArrayList<GroupMember>();
        // Empty ids are skipped, but index i still points into phoneNoList, so the two lists must
        // stay aligned.
        for (int i = 0; i < checked.size(); i++) {
            String otherObjectId = checked.get(i);
            // its object id of contact

            if (!otherObjectId.equals("")) {
                String memberPhoneNo = phoneNoList.get(i);
                groupMember = new GroupMember();
                groupMember.groupId = groupId;
                groupMember.contactId = otherObjectId;
                groupMember.phnNumber = memberPhoneNo;
                mGroupMemberList.add(groupMember);

            }
        }

        // With no selected ids at all, the creator alone is sent as the member.
        if (checked.size() == 0) {
            groupMember = new GroupMember();
            groupMember.groupId = groupId;
            groupMember.objectId = currentUserId;
            groupMember.phnNumber = phoneNo;
            mGroupMemberList.add(groupMember);
        }
        invokeAddMemberWS(mGroupMemberList, groupId);

    }

    /**
     * Starts a group sync and pops this screen only when the sync confirms through onClickOk,
     * dismissing the progress dialog at the same time.
     */
    private void popFragment() {
        AutoSyncGroup autoSyncGroup=new AutoSyncGroup(getActivity(), new ConfirmationListener() {
            @Override
            public void onClickOk() {
                CustomProgressDialog.dismissMe();
                fragmentActivityContext.popFragmentFromStack();
            }
        });
        autoSyncGroup.getGroupList();

    }

    public void addGroupMemberToDb(String groupId, List<GroupMember> groupMemberList) {

    }

    /**
     * Posts the member list for the new group. Contact ids are resolved from the members' phone
     * numbers through the local contact table.
     */
    public void invokeAddMemberWS(final List<GroupMember> groupMemberList, final String grpId) {
        CustomProgressDialog.show(getActivity(), "",getActivity().getResources().getString(R.string.please_wait));
        ContactDbAdapter contactDbAdapter=new ContactDbAdapter(getActivity());


        String url = "https://api.example:9899/addGroupMember";
        JSONObject addMemberJson = JsonManager.createAddGroupMemberRequest(contactDbAdapter.getContactIDFromPhone(groupMemberList),grpId);
        Log.d(TAG,"Req AddMembers: "+addMemberJson.toString());
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, url,
                addMemberJson,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The pop is started before the response is parsed, so the screen closes
                        // whatever the member result is.
                        popFragment();
                        Log.d(TAG,"Resp AddMembers: "+jsonObject.toString());
                        List<GroupMember> resultGroup = JsonManager
                                .parseGroupResponse(jsonObject);
                        // A parsed member list starts a member sync, and the progress dialog is
                        // dismissed when that sync confirms. A null result dismisses it at once.
                        if (resultGroup != null) {
                            AutoSyncGroupMember autoSyncGroupMember = new AutoSyncGroupMember(
                                    getContext(),new ConfirmationListener() {
                                        @Override
                                        public void onClickOk() {
                                            CustomProgressDialog.dismissMe();
                                        }
                                    });
                            autoSyncGroupMember.getGroupMemberList();


                        } else {
                           CustomProgressDialog.dismissMe();
                        }



                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              // On a transport error the screen still closes through popFragment, even though the
              // group already exists on the server.
              CustomProgressDialog.dismissMe();
                Toast.makeText(getActivity(), "2131230889 createGrp", Toast.LENGTH_SHORT).show();
                popFragment();
            }
        });
        // When offline, the request is not queued and the screen stays open after the progress
        // dialog is dismissed.
        if(Utility.isOnline(getActivity())){
            // Adding request to request queue
            VolleyManager.requestQueue(getActivity()).add(jsObjRequest);
        }
        else {
            CustomProgressDialog.dismissMe();
            Toast.makeText(getActivity(), R.string.error_internet_connection, Toast.LENGTH_SHORT).show();

        }
    }



}
