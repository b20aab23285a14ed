/*
 * Shows the stored contacts as a searchable list with some rows pre-checked. InitView reads an
 * optional GROUP_ID argument to load that group's members, then setData loads the contacts and
 * marks those found in AppVariables.contactList or in the member list. Only after that marking
 * does setData build the adapter. The search box sends each edit to the adapter's filter.
 */
package com.talvirex.sharedreminder.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.adapter.ContactsAdapter;
import com.talvirex.sharedreminder.data.Contact;
import com.talvirex.sharedreminder.data.GroupMember;
import com.talvirex.sharedreminder.db.ContactDbAdapter;
import com.talvirex.sharedreminder.db.GroupMemberDbAdapter;
import com.talvirex.sharedreminder.model.AppVariables;
import com.talvirex.sharedreminder.util.AppSharedPreference;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectionFragment extends Fragment {
    ListView contactsListView;
    EditText edt_search;
    ContactsAdapter adapter;
    private List<GroupMember> mGroupMemberList;
    String groupID;
    private GroupMemberDbAdapter mGroupMemberDbAdapter;
    private String phoneNo;


    List<Contact> contactList = new ArrayList<Contact>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_selection, container, false);
        InitView(view);


        return view;
    }

    private void InitView(View view) {
        contactsListView = (ListView) view.findViewById(R.id.contacts_listview);
        edt_search = (EditText) view.findViewById(R.id.edt_contact_search);


        //get group id from bundle
        if (getArguments() != null && getArguments().getString("GROUP_ID") != null) {
            mGroupMemberDbAdapter = new GroupMemberDbAdapter(getContext());
            groupID = getArguments().getString("GROUP_ID");

            //get member list from database
            mGroupMemberList = mGroupMemberDbAdapter.getGroupMemberList(groupID);
        }

        // setData must run before the listener is added, because afterTextChanged calls adapter,
        // which setData creates.
        setData();


        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sends the whole current text to the filter, so clearing the box passes
                // "".
                adapter.getFilter().filter(s.toString());
            }
        });
    }

    private void setData() {

        // The stored phone number is passed to getAllContacts to choose which contacts are loaded.
        phoneNo = AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO);
        ContactDbAdapter contactDbAdapter = new ContactDbAdapter(getContext());
        Contact contact;
        contactList = contactDbAdapter.getAllContacts(phoneNo);

        //check on pre selected contacts. if contact list is selected in alert creation fragment
        if (AppVariables.contactList != null)
            preSelectContactsList();

        //check on pre selected contacts. if contact list is selected in group member fragment
        if (mGroupMemberList != null && mGroupMemberList.size() > 0) {
            // Each member's objectId is compared with every contact's userId, m×n comparisons. A
            // match sets both forceChecked and checked, while preSelectContactsList sets only
            // isChecked. This loop runs after that method, so a contact found in both sources ends
            // up with both flags.
            for (int i = 0; i < mGroupMemberList.size(); i++) {

                for (int j = 0; j < contactList.size(); j++) {

                    if (mGroupMemberList.get(i).getObjectId().equals(contactList.get(j).getUserId())) {
                        contact = contactList.get(j);
                        contact.setForceChecked(true);
                        contact.setChecked(true);
                        contactList.set(j, contact);
                    }

                }
            }

        }


        // The adapter is built after all marking so it sees the checked flags from its first draw.
        adapter = new ContactsAdapter(getActivity(), contactList);
        contactsListView.setAdapter(adapter);
    }


    /**
     * Marks as checked each loaded contact whose object_id equals that of any contact in
     * AppVariables.contactList. Selected entries with no match are ignored, and a duplicate only
     * sets the same flag again. set(j, contact) writes back the same object it read.
     */
    private void preSelectContactsList() {

        List<Contact> selectedContacts = AppVariables.contactList;
        Contact contact;

        for (int i = 0; i < selectedContacts.size(); i++) {

            for (int j = 0; j < contactList.size(); j++) {

                if (selectedContacts.get(i).object_id.equals(contactList.get(j).object_id)) {
                    contact = contactList.get(j);
                    contact.isChecked = true;
                    contactList.set(j, contact);
                }
            }
        }
    }
}
