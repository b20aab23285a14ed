/*
 * Handles each intent on the IntentService worker thread. It reads the title, message and code
 * extras and posts a notification with the alarm sound; a tap opens MainActivity marked as coming
 * from a notification. The code extra serves both as the pending intent's request code and as the
 * notification id.
 */
package com.talvirex.sharedreminder.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.constants.Constants;

/**
 * Run by the alarm ScheduleReminderService sets: shows the reminder's title and message with the
 * alarm sound. Tapping it opens the reminders list.
 */
public class NotifyService extends IntentService {

    public NotifyService() {
        super("NotifyService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        // A missing code falls back to 0, so all alarms without one share a single notification
        // and a single pending intent.
        int code = intent.getIntExtra("code", 0);

        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra(Constants.IS_FROM_NOTIFICATION, Constants.IS_FROM_NOTIFICATION);
        mainIntent.putExtra("IS_FROM_GROUP", false);
        // Because each alarm uses its own code, its pending intent stays separate; alarms with
        // equal codes share one, and FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, code, mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification per alarm, so reminders due together do not replace each other.
        notificationManager.notify(code, notificationBuilder.build());
    }
}
