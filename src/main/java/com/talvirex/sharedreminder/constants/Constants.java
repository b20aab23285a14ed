package com.talvirex.sharedreminder.constants;

public class Constants {

    /** Extra key, and its value, marking a start from a notification. */
    public static final String IS_FROM_NOTIFICATION = "IS_FROM_NOTIFICATION";
    public static final String isFromLogin = "isFromLogin";

    /** The screen that opened the current one: one of the FROM_SCREEN_ values. */
    public static int FROM_SCREEN;
    public static final int FROM_SCREEN_MAIN_MENU = 1;
    public static final int FROM_SCREEN_EDIT_GROUP = 2;

    /** Server and alarm dates, in UTC. */
    public static final String dateFormatTZ = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String dateFormatDDMMYYYY = "dd-MM-yyyy";
    public static final String dateFormatHHmma = "hh:mm a";
    public static final String dateFormatDDMonthYYYY = "dd MMMM yyyy";
}
