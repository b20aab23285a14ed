/*
 * Carries one received reminder between AlertHistoryDbAdapter and anything that passes it through
 * a Parcel. The adapter builds it with the full constructor and then sets timeStamp on its own.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them, so both must
 * change together. Booleans travel as the ints 1 and 0. Only timeStamp and objectId can change
 * after construction.
 */
package com.talvirex.sharedreminder.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One received reminder, a row of the alert_history table. Parcelable so a list of them can travel
 * in a notification intent ("ALERTS_BEAN").
 */
public class AlertHistoryBean implements Parcelable {

    private int id;
    private int pendingIntentCode;
    private String alertId;
    private String fromPhoneNo;
    private String fromId;
    private String title;
    private String message;
    private String alarmDate;
    private long timeStamp;
    private boolean isAccept;
    private boolean isReminded;
    private int repeatType;
    private int alertType;
    private String userId;
    private double latitude;
    private double longitude;
    private String address;
    private String objectId;

    /**
     * Leaves every field at its Java default: 0, false, 0.0 and null strings.
     */
    public AlertHistoryBean() {
    }

    /**
     * Takes every field except timeStamp, which stays 0 until setTimeStamp is called.
     */
    public AlertHistoryBean(int id, int pendingIntentCode, String alertId, String fromPhoneNo, String fromId,
                            String title, String message, String alarmDate, boolean isAccept, boolean isReminded,
                            int repeatType, int alertType, String userId, double latitude, double longitude,
                            String address, String objectId) {
        this.id = id;
        this.pendingIntentCode = pendingIntentCode;
        this.alertId = alertId;
        this.fromPhoneNo = fromPhoneNo;
        this.fromId = fromId;
        this.title = title;
        this.message = message;
        this.alarmDate = alarmDate;
        this.isAccept = isAccept;
        this.isReminded = isReminded;
        this.repeatType = repeatType;
        this.alertType = alertType;
        this.userId = userId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.objectId = objectId;
    }

    /**
     * Must read the same types in the same order as writeToParcel writes them. Reading timeStamp
     * as an int, for example, would shift every field after it.
     */
    protected AlertHistoryBean(Parcel in) {
        id = in.readInt();
        pendingIntentCode = in.readInt();
        alertId = in.readString();
        fromPhoneNo = in.readString();
        fromId = in.readString();
        title = in.readString();
        message = in.readString();
        alarmDate = in.readString();
        timeStamp = in.readLong();
        // Any int other than 1 reads as false, which matches the 1 or 0 that writeToParcel writes.
        isAccept = in.readInt() == 1;
        isReminded = in.readInt() == 1;
        repeatType = in.readInt();
        alertType = in.readInt();
        userId = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        address = in.readString();
        objectId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(pendingIntentCode);
        dest.writeString(alertId);
        dest.writeString(fromPhoneNo);
        dest.writeString(fromId);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(alarmDate);
        dest.writeLong(timeStamp);
        dest.writeInt(isAccept ? 1 : 0);
        dest.writeInt(isReminded ? 1 : 0);
        dest.writeInt(repeatType);
        dest.writeInt(alertType);
        dest.writeString(userId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(address);
        dest.writeString(objectId);
    }

    /**
     * Returns 0 because the bean holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unparcelling a list or array calls createFromParcel once for each element. newArray only
     * allocates and leaves every slot null.
     */
    public static final Creator<AlertHistoryBean> CREATOR = new Creator<AlertHistoryBean>() {
        @Override
        public AlertHistoryBean createFromParcel(Parcel in) {
            return new AlertHistoryBean(in);
        }

        @Override
        public AlertHistoryBean[] newArray(int size) {
            return new AlertHistoryBean[size];
        }
    };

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

    public String getFromId() {
        return fromId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getAlarmDate() {
        return alarmDate;
    }

    /** When the row was stored, in epoch millis (0 for a bean not read from the table). */
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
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

    public String getUserId() {
        return userId;
    }

    /**
     * If latitude or longitude is exactly 0.0, AlertHistoryDbAdapter.getNearByAlerts treats the
     * reminder as having no place and leaves it out.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
