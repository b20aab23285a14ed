package com.talvirex.sharedreminder.model;

import com.talvirex.sharedreminder.data.Contact;

import java.util.List;

/**
 * Values shared between screens: the recipients picked for a reminder or group, and the place
 * picked for a location reminder.
 */
public class AppVariables {

    public static List<Contact> contactList;
    public static List<Group> groupList;
    public static String selected_address;
    public static double selected_reminder_latitude;
    public static double selected_reminder_longitude;
}
