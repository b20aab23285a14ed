/*
 * Handles incoming Firebase Cloud Messaging data messages. onMessageReceived turns the data map
 * into a JSONObject and hands it to sendNotification, which reads the sender and payload fields
 * into instance fields and branches on the Notification Type value. Group types show a
 * notification and run a group sync; alert types show a notification, may delete a local reminder,
 * and run a reminder sync. Each sync listener sends a local broadcast so in-app screens can
 * refresh. buildNotification posts every message under one fixed notification id, and tapping it
 * opens MainActivity.
 */
package com.talvirex.sharedreminder.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.SharedReminderApplication;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.constants.Constants;
import com.talvirex.sharedreminder.interfaces.ConfirmationListener;
import com.talvirex.sharedreminder.sync.AutoSyncAlert;
import com.talvirex.sharedreminder.sync.AutoSyncGroup;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.Utility;
import com.talvirex.sharedreminder.util.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessageService extends FirebaseMessagingService {

    /**
     * Set to the application context on each received message; syncGroup and both broadcast
     * listeners read it, so they rely on onMessageReceived having run first.
     */
    Context context;
    Random r = new Random();
    private static final String TAG = "###FCM";
    /**
     * alertdate, groupName, title, message, fromPhone and fromId are overwritten only when the
     * matching key is present and are never cleared, so they can keep values from an earlier
     * message.
     */
    private String alertdate, groupName;
    String fromId;
    String message,title,fromPhone;
    /**
     * Current user's object id from shared preferences; a message whose From Id equals it produces
     * no notification and no sync.
     */
    String myadminId;
    int badgeCount = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        context = SharedReminderApplication.getContext();

        myadminId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
        JSONObject jsonmsg = new JSONObject();
        try {
            // getData() returns the message's key/value map; if building the object throws,
            // jsonmsg stays the empty object created above, which has no Notification Type and so
            // makes sendNotification do nothing.
            jsonmsg = new JSONObject(remoteMessage.getData());
            Log.e("###FCMJSCONOBJ", jsonmsg.toString());
        } catch (Exception e) {

            Log.e("###FCM1", e.getMessage());

        }


        if (jsonmsg != null) {

            sendNotification(jsonmsg);
        }

        super.onMessageReceived(remoteMessage);

    }

    /**
     * The msg argument is not read; this starts an alert sync with a null listener, so nothing in
     * this file broadcasts afterwards.
     */
    private void sendMessage(JSONObject msg) {

        AutoSyncAlert autoSyncAlert = new AutoSyncAlert(context, null);
        autoSyncAlert.syncNow();
    }


    /**
     * Reads the type only when Notification Type is present and the other fields only when From Id
     * is present, then dispatches: "2" or "4" group change, "1" new alert, "5" deleted alert. A
     * JSONException on one key is printed and leaves that field as it was.
     */
    public void sendNotification(JSONObject jsonmsg) {

        String countrycode = (AppSharedPreference.getStringSharedPreference(AppSharedPreference.COUNTRY_CODE));
        String myphone = (AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO));

        String phoneWithCountryCode = countrycode + myphone;

        String NotificationType = "";
        if(jsonmsg.has("Notification Type")) {
            try {
                NotificationType = jsonmsg.getString("Notification Type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(jsonmsg.has("From Id")) {
                try {
                    fromId = jsonmsg.getString("From Id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //group name when group action occur
                if (jsonmsg.has("Group Name")) {
                    try {
                        // Wraps the name in a leading space and single quotes: Group Name "Family"
                        // gives " 'Family'", so with title "Meeting" the notification text below
                        // reads "Meeting  'Family'".
                        groupName = " '" + jsonmsg.getString("Group Name") + "'";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // alert title when delete or add new alert
                if(jsonmsg.has("Title")) {
                    try {
                        title = jsonmsg.getString("Title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // text msg when recive
                if(jsonmsg.has("Message")) {
                    try {
                        message = jsonmsg.getString("Message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // phon no
                if(jsonmsg.has("From Phn")) {
                    try {
                        fromPhone = jsonmsg.getString("From Phn");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // date in notification
                if (jsonmsg.has("Date")) {
                    try {
                        alertdate = jsonmsg.getString("Date");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if(!NotificationType.equals("") && (NotificationType.equals("2") || NotificationType.equals("4")) && !fromId.equals(myadminId)) {
                // Needs both title and groupName non-null; because the fields persist, a value
                // left from an earlier message also satisfies this check.
                if (title != null && groupName != null) {
                    buildNotification(getResources().getString(R.string.app_name), title + " " + groupName, true);
                    //send broadcast to listener groupfragment to update ui
                    syncGroup();

                }
            } else if(!NotificationType.equals("") && (NotificationType.equals("1") || NotificationType.equals("5")) && !fromId.equals(myadminId)){

                // Type "1" also needs fromPhone; the text ends with whatever
                // Utility.getContactName returns for that number, e.g. "New Alert: Lunch "
                // followed by that string.
                if (NotificationType.equals("1") && title != null && fromPhone != null) {
                    // add alert title when delete or create in notification
                    if (NotificationType.equals("1")) {
                        buildNotification(getResources().getString(R.string.app_name), "New Alert: " + title + " " + Utility.getContactName(fromPhone), false);
                        syncReminders();
                    }
                } else if (NotificationType.equals("5") && title != null) {
                    buildNotification(getResources().getString(R.string.app_name), "Alert deleted: " + title, false);
                    // Removes the matching local reminder before syncing, passing the title, the
                    // sender id and the Date value converted by Utils.getLongFromTZ as both time
                    // arguments.
                    Utility.delReminderFromNotification(this, title,fromId, Utils.getLongFromTZ(alertdate), Utils.getLongFromTZ(alertdate));
                    syncReminders();

                }
            }
        }

    }


    /**
     * Fetches the group list through AutoSyncGroup; the listener's onClickOk sends the
     * INTENT_NOTIFY_GROUP broadcast through LocalBroadcastManager, which only reaches receivers
     * registered in this app process.
     */
    public void syncGroup() {
        AutoSyncGroup autoSyncGroup = new AutoSyncGroup(context, new ConfirmationListener() {
            @Override
            public void onClickOk() {
                Intent intent = new Intent("INTENT_NOTIFY_GROUP");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            }
        });
        autoSyncGroup.getGroupList();
    }

    /** On push notification sync for new alerts*/
    public void syncReminders() {
        // Passes the service itself as the sync context, while the listener broadcasts
        // INTENT_NOTIFY_ALERT through the application context held in the field.
        AutoSyncAlert autoSyncAlert = new AutoSyncAlert(this,new ConfirmationListener() {
            @Override
            public void onClickOk() {
                Intent intent = new Intent("INTENT_NOTIFY_ALERT");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
        autoSyncAlert.syncNow();
    }

    /**
     * Fills groupName and title from a payload the same way sendNotification does, with the same "
     * 'name'" wrapping; any exception is only logged.
     */
    public void getPushData(JSONObject jsonMsg) {
        try {
            if (jsonMsg == null || jsonMsg.equals("")){
                return;
            }
            if (jsonMsg.has("Group Name")) {
                groupName = " '"+jsonMsg.getString("Group Name")+"'";

            }

            if(jsonMsg.has("Title")) {
                title = jsonMsg.getString("Title");
            }
        } catch (Exception e) {
            Log.e("###FCM1", e.getMessage());
        }
    }

    /**
     * The title parameter shadows the title field; every caller in this class passes the app name
     * here, so the alert title only appears in contentText.
     */
    private void buildNotification(String title, String contentText, boolean isGroup){
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // IS_FROM_GROUP carries true for group notifications and false otherwise; CLEAR_TOP
        // delivers the intent to an existing MainActivity in the task, closing activities above
        // it, instead of stacking another copy.
        intent.putExtra(Constants.IS_FROM_NOTIFICATION, Constants.IS_FROM_NOTIFICATION);
        if (isGroup) {
            intent.putExtra("IS_FROM_GROUP", true);
        }else{
            intent.putExtra("IS_FROM_GROUP", false);
        }
        // Request code 0 is shared by every notification, so FLAG_UPDATE_CURRENT replaces the
        // extras of a pending intent still waiting, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder;

        // BigTextStyle shows the full text when expanded and is applied only on API 16 and above;
        // older devices get the single-line content text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

        }else{
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        }


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationBuilder != null) {
            // The fixed id 1000 means each new notification replaces the one currently shown
            // instead of adding another.
            notificationManager.notify(1000 /* ID of notification */, notificationBuilder.build());
        }

    }

}
