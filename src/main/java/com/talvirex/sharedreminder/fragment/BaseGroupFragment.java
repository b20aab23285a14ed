/*
 * Base fragment holding the views, contact lists and selection state used by group screens, plus
 * two helpers. Results from picker activities arrive in onActivityResult. It copies either the
 * shared AppVariables contact list or its group list into selectedContacts or selectedGroups and
 * sets the other to null, so after a 21 or 22 result only one selection is set.
 */
package com.talvirex.sharedreminder.fragment;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.data.Contact;
import com.talvirex.sharedreminder.data.GroupMember;
import com.talvirex.sharedreminder.model.AppVariables;
import com.talvirex.sharedreminder.model.Group;

import java.util.ArrayList;
import java.util.List;

public class BaseGroupFragment extends Fragment {

    protected  String groupName = "";
    protected  String currentUserId = "";
    protected String phoneNo ="";
    protected ListView listViewContactList;
    protected MainActivity fragmentActivityContext;
    protected List<Contact> mContactList;
    protected GroupMember groupMember;
    protected ArrayAdapter<Contact> listAdapter;
    protected Contact[] contacts;
    /**
     * checked and the lists below start empty, while mContactList, contacts and both selection
     * lists stay null until assigned.
     */
    public ArrayList<String> checked = new ArrayList<>();
    protected ArrayList<String> phoneNoList = new ArrayList<String>();
    protected ImageButton imgBtnAddReceints;
    protected ImageButton imgBtnDeleteGroup;
    protected ImageButton imgBtnAddNewGroup;
    protected List<Contact> contactList = new ArrayList<Contact>();
    protected List<Contact> lvContactsList = new ArrayList<Contact>();
    protected List<Contact> preSelectedContactList = new ArrayList<Contact>();
    List<Contact> newContactsReq = new ArrayList<Contact>();
    protected ImageButton imgBtnBack;
    protected ImageView tvDone;

    public List<Contact> selectedContacts;

    public List<Group> selectedGroups;

    /**
     * Keeps list1's order and duplicates, matching through contains and so equals; e.g. [a, b, a]
     * with [a, c] gives [a, a]. Work grows with the size of list1 times the size of list2.
     */
    public <T> List<T> intersection(List<T> list1, List<T> list2) {
        List<T> list = new ArrayList<T>();

        for (T t : list1) {
            if (list2.contains(t)) {
                list.add(t);
            }
        }

        return list;
    }

    public void addContactToPhone(String phoneNumber){
        // SHOW_OR_CREATE_CONTACT shows the contact for this number if one exists;
        // EXTRA_FORCE_CREATE skips the confirmation prompt and opens the create screen when none
        // matches.
        Intent contactintent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + phoneNumber));
        contactintent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
        startActivity(contactintent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Switches on resultCode, not requestCode, so any activity returning 21 or 22 updates the
        // selection; other codes leave both fields as they were.
        switch (resultCode) {
            case 21:
                // Assigns the shared list itself, not a copy, so later changes to
                // AppVariables.contactList show through selectedContacts.
                selectedContacts = AppVariables.contactList;

                selectedGroups = null;
                break;
            case 22:
                selectedGroups = AppVariables.groupList;

                selectedContacts = null;
                break;
        }
    }


}
