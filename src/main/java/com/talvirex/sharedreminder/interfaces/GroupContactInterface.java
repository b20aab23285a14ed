package com.talvirex.sharedreminder.interfaces;

import com.talvirex.sharedreminder.data.Contact;
import com.talvirex.sharedreminder.model.Group;

import java.util.List;

/**
 * Implemented by the recipients screen, which the groups and contacts adapters tell their
 * current selection.
 */
public interface GroupContactInterface {

    void setContactsData(List<Contact> contactsData);

    void setGroupsData(List<Group> groupsData);
}
