/*
 * Inserts one event into the device calendar on a background thread, then adds a reminder row to
 * it so the calendar alerts at the event's start. The calendar id comes from the first row of the
 * calendars query, and when that query returns null or no rows nothing is inserted. A missing
 * calendar permission is logged, and no event is added.
 */
package com.talvirex.sharedreminder.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.TimeZone;

/**
 * Puts a received reminder in the device calendar: one event in the first calendar, with an alert
 * at its start. Nothing is added when the device has no calendar.
 */
public class AddReminderTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "AddReminderTask";

    private Context mContext;
    private long startMillis;
    private long endMillis;
    private String title;
    private String message;

    public AddReminderTask(Context context, long startMillis, long endMillis, String title, String message) {
        // Only the application context is kept, so a task that outlives its screen does not hold
        // on to the activity.
        this.mContext = context.getApplicationContext();
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.title = title;
        this.message = message;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ContentResolver cr = mContext.getContentResolver();
        try {
            // The query has no selection and no sort order, so "first calendar" means whichever
            // row the provider returns first.
            Cursor c = cr.query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID}, null, null, null);
            if (c == null) {
                return null;
            }
            // The value -1 marks that no calendar row was found.
            long calendarId = -1;
            if (c.moveToFirst()) {
                calendarId = c.getLong(0);
            }
            c.close();
            if (calendarId == -1) {
                return null;
            }

            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.DESCRIPTION, message);
            values.put(CalendarContract.Events.DTSTART, startMillis);
            values.put(CalendarContract.Events.DTEND, endMillis);
            // The provider requires an event time zone for events that are not all-day, and the
            // device's default zone is used.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.HAS_ALARM, 1);
            Uri eventUri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            if (eventUri == null) {
                return null;
            }

            ContentValues reminder = new ContentValues();
            // The event id is the last path segment of the returned URI, so a URI ending in
            // /events/42 gives 42.
            reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // Zero minutes makes the alert fire at the event's start time.
            reminder.put(CalendarContract.Reminders.MINUTES, 0);
            // If this insert fails, the event stays in the calendar without its alert.
            cr.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
            Log.d(TAG, "Calendar event added: " + eventUri);
        } catch (SecurityException e) {
            // The calendar permission is not granted.
            Log.e(TAG, "Calendar event not added: " + e.getMessage());
        }
        return null;
    }
}
