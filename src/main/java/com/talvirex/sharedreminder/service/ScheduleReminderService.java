package com.talvirex.sharedreminder.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

/**
 * Sets the creator's local alarm: at the given year, month (0-based), day, hrs and mins the alarm
 * starts NotifyService with the same extras. The request code is the "code" extra, which is how
 * AlertHistoryListAdapter.rejectAlarm finds the alarm to cancel it.
 */
public class ScheduleReminderService extends IntentService {

    private static final String TAG = "ScheduleReminderService";

    public ScheduleReminderService() {
        super("ScheduleReminderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(intent.getIntExtra("year", 0), intent.getIntExtra("month", 0), intent.getIntExtra("day", 0),
                intent.getIntExtra("hrs", 0), intent.getIntExtra("mins", 0), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int code = intent.getIntExtra("code", 0);

        Intent notifyIntent = new Intent(this, NotifyService.class);
        notifyIntent.putExtras(intent);
        PendingIntent pendingIntent = PendingIntent.getService(this, code, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        Log.d(TAG, "Alarm " + code + " set for " + calendar.getTime());
    }
}
