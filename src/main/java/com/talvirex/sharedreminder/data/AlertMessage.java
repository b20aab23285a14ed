package com.talvirex.sharedreminder.data;

/**
 * An alert as sent to or received from the server. alertID starts as "" because the parsers test
 * it with equals("") before falling back to objectID.
 */
public class AlertMessage {

    public String alertID = "";
    public String objectID;
    public String alertTitle;
    public String alertMessage;
    public String fromPh;
    public String fromId;
    public String to;
    public String phoneNumber;
    public String scheduleDate;
    public String scheduleInterval;
    public String createdAt;
    public String updatedAt;
    public double latitude;
    public double longitude;
    public String address;
}
