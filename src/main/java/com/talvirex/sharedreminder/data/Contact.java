package com.talvirex.sharedreminder.data;

/**
 * A contact known to the server. Two contacts are equal when their object_id is, which is how the
 * db adapters drop duplicates and the group screens match contacts read at different times.
 */
public class Contact {

    public String phoneNumber;
    public String contactName;
    public String object_id;
    public String userId;
    public boolean isChecked;
    public boolean isAdmin;
    public boolean isPhoneContact;
    private boolean isForceChecked;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getObject_id() {
        return object_id;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /** True for an existing group member, which cannot be unticked. */
    public boolean isForceChecked() {
        return isForceChecked;
    }

    public void setForceChecked(boolean forceChecked) {
        isForceChecked = forceChecked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Contact)) {
            return false;
        }
        Contact other = (Contact) o;
        return object_id == null ? other.object_id == null : object_id.equals(other.object_id);
    }

    @Override
    public int hashCode() {
        return object_id == null ? 0 : object_id.hashCode();
    }
}
