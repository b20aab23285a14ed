/*
 * Holds one group's id, a contact id and the group's list of users. contact_id has a setter but no
 * getter, so this class offers no way to read it back.
 */
package com.talvirex.sharedreminder.model;

import java.util.List;

/**
 * One group of the getGroupDetails response with the users in it.
 */
public class GroupDetails {

    private String group_id;
    private String contact_id;
    private List<UserDetails> userDetailsList;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public List<UserDetails> getUserDetailsList() {
        return userDetailsList;
    }

    public void setUserDetailsList(List<UserDetails> userDetailsList) {
        this.userDetailsList = userDetailsList;
    }
}
