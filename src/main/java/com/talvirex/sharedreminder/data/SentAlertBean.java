/*
 * Carries one sent reminder as a fixed value: the single constructor sets every field once and
 * there are no setters. Every field except userId has a getter. Unlike AlertHistoryBean, it stores
 * the recipient's phone number in place of the sender's id and place. Its timeStamp comes from the
 * caller, not from a later setter.
 */
package com.talvirex.sharedreminder.data;

/**
 * A row of the sent_alert table.
 */
public class SentAlertBean {

    private int id;
    private int pendingIntentCode;
    private String alertId;
    private String fromPhoneNo;
    private String toPhoneNo;
    private String title;
    private String message;
    private long timeStamp;
    private boolean isAccept;
    private boolean isReminded;
    private int repeatType;
    private int alertType;
    private String userId;

    /**
     * Arguments follow the order in which the fields are declared. Swapping the two phone numbers
     * or the two boolean flags still compiles, so callers must keep this order.
     */
    public SentAlertBean(int id, int pendingIntentCode, String alertId, String fromPhoneNo,
                         String toPhoneNo, String title, String message, long timeStamp,
                         boolean isAccept, boolean isReminded, int repeatType, int alertType,
                         String userId) {
        this.id = id;
        this.pendingIntentCode = pendingIntentCode;
        this.alertId = alertId;
        this.fromPhoneNo = fromPhoneNo;
        this.toPhoneNo = toPhoneNo;
        this.title = title;
        this.message = message;
        this.timeStamp = timeStamp;
        this.isAccept = isAccept;
        this.isReminded = isReminded;
        this.repeatType = repeatType;
        this.alertType = alertType;
        this.userId = userId;
    }

    public int getId() {
        return id;
    }

    public int getPendingIntentCode() {
        return pendingIntentCode;
    }

    public String getAlertId() {
        return alertId;
    }

    public String getFromPhoneNo() {
        return fromPhoneNo;
    }

    public String getToPhoneNo() {
        return toPhoneNo;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returned exactly as the caller passed it; nothing here converts or validates the value.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public boolean isAccept() {
        return isAccept;
    }

    public boolean isReminded() {
        return isReminded;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public int getAlertType() {
        return alertType;
    }
}
