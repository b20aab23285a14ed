package com.talvirex.sharedreminder.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talvirex.sharedreminder.SharedReminderApplication;
import com.talvirex.sharedreminder.activity.LoginActivity;
import com.talvirex.sharedreminder.db.AlertHistoryDbAdapter;
import com.talvirex.sharedreminder.interfaces.ConfirmationListener;
import com.talvirex.sharedreminder.model.Result;
import com.talvirex.sharedreminder.widget.CustomProgressDialog;

/**
 * Static helpers for connectivity, device contacts, the device calendar copy of reminders and
 * small dialogs.
 */
public class Utility {

    private static final String TAG = "###Utility";
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    /** Error code the server puts in result.errors when the header token is missing or expired. */
    public static final String INVALID_TOKEN_CODE = "401";

    private Utility() {
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isNotNull(String value) {
        return value != null && value.trim().length() > 0;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Display name of the device contact with this phone number, or "Unknown" when none matches.
     */
    public static String getContactName(String phoneNo) {
        String name = "Unknown";
        if (phoneNo == null || phoneNo.length() == 0) {
            return name;
        }
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNo));
        Cursor cursor = SharedReminderApplication.getContext().getContentResolver()
                .query(uri, new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    /**
     * Removes brackets, hyphens, spaces and '+' from phone no and keeps at most its last 10 digits
     */
    public static String getCorrectPhoneNo(String phoneNumber) {
        if (phoneNumber == null)
            return null;
        String number = phoneNumber.replace("(", "").replace(")", "").replace("-", "").replace(" ", "").replace("+", "");
        if (number.length() >= 10) {
            number = number.substring(number.length() - 10);
        }
        return number;
    }

    /** Whether the Google Play services package is installed on the device. */
    public static boolean checkPlayServiceInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Shows the progress dialog for the given time. */
    public static void showLoader(Activity activity, int millis) {
        CustomProgressDialog.show(activity, "", "");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomProgressDialog.dismissMe();
            }
        }, millis);
    }

    /**
     * A failed result carrying INVALID_TOKEN_CODE ends the session: the stored token is cleared and
     * the login screen replaces the app's screens.
     */
    public static void validateToken(Activity activity, Result result) {
        if (!result.isStatus() && INVALID_TOKEN_CODE.equals(result.getErrorCode())) {
            Log.e(TAG, "Invalid token: " + result.getErrorMessage());
            AppSharedPreference.setStringSharedPreference(AppSharedPreference.TOKEN, "");
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }

    public static void showInfoDialog(Activity activity, String message, final ConfirmationListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickOk();
                    }
                })
                .show();
    }

    /** Whether the device calendar holds an event with this title starting at startMillis. */
    public static boolean checkAlertExists(Context context, String title, long startMillis) {
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.TITLE + "=? AND " + CalendarContract.Events.DTSTART + "=? AND "
                        + CalendarContract.Events.DELETED + "=0",
                new String[]{title, String.valueOf(startMillis)}, null);
        if (cursor == null) {
            return false;
        }
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /** Deletes the device calendar event(s) of a reminder. */
    public static void delReminder(Context context, String title, String description, long startMillis, long endMillis) {
        ContentResolver cr = context.getContentResolver();
        int rows = cr.delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.TITLE + "=? AND " + CalendarContract.Events.DESCRIPTION + "=? AND "
                        + CalendarContract.Events.DTSTART + "=?",
                new String[]{title, description, String.valueOf(startMillis)});
        Log.d(TAG, "Calendar events deleted: " + rows);
    }

    /**
     * For a reminder deleted by its sender: removes its device calendar event(s) and its local
     * alert_history row, the one with this title, sender and alarm time (startMillis).
     */
    public static void delReminderFromNotification(Context context, String title, String fromId, long startMillis, long endMillis) {
        int rows = context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.TITLE + "=? AND " + CalendarContract.Events.DTSTART + "=?",
                new String[]{title, String.valueOf(startMillis)});
        Log.d(TAG, "Calendar events deleted: " + rows);
        new AlertHistoryDbAdapter(context).deleteByTitleAndSender(title, fromId, startMillis);
    }
}
