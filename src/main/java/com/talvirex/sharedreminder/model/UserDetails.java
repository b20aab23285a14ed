/*
 * Holds one group member's fields, each filled through a setter. Only contact_id, _id and phnnum
 * have getters, so is_owner, countryname, email and countrycode can be written but not read
 * through this class.
 */
package com.talvirex.sharedreminder.model;

/**
 * A user of a group as the getGroupDetails response describes it.
 */
public class UserDetails {

    private boolean is_owner;
    private String contact_id;
    private String _id;
    private String countryname;
    private String phnnum;
    private String email;
    private String countrycode;

    public void setIs_owner(boolean is_owner) {
        this.is_owner = is_owner;
    }

    public String getContact_id() {
        return contact_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }

    public String getPhnnum() {
        return phnnum;
    }

    public void setPhnnum(String phnnum) {
        this.phnnum = phnnum;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }
}
