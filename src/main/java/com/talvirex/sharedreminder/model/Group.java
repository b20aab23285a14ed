package com.talvirex.sharedreminder.model;

/**
 * A group of contacts. isAdmin is true when the current user owns the group.
 */
public class Group {

    public String groupId;
    public String objectId;
    public String grpName;
    public String grpDesc;
    public int numberOfContacts;
    public String adminId;
    public String createdAt;
    public String updatedAt;
    public boolean isAdmin;
    public boolean isChecked;

    public String getGroupId() {
        return groupId;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
