package com.talvirex.sharedreminder.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.widget.TextView;

import com.talvirex.sharedreminder.constants.Constants;
import com.talvirex.sharedreminder.service.LocationReminderService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Static helpers for dates, fonts, ids and the device country. Dates sent to the server and stored
 * as alarm dates use Constants.dateFormatTZ in UTC; the other patterns are local time.
 */
public class Utils {

    private static final String TAG = "###Utils";
    private static final String DATE_FORMAT = "dd-MM-yyyy";
    private static final String TIME_FORMAT = "HH:mm:ss";
    private static final String SELECTED_DATE_FORMAT = "dd-MM-yyyy hh:mm a";

    private Utils() {
    }

    private static SimpleDateFormat tzFormat() {
        SimpleDateFormat format = new SimpleDateFormat(Constants.dateFormatTZ, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Lower-case ISO country of the SIM, else of the network for non-CDMA phones, else null. */
    public static String getUserCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = tm.getSimCountryIso();
        if (simCountry != null && simCountry.length() == 2) {
            return simCountry.toLowerCase(Locale.US);
        } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
            String networkCountry = tm.getNetworkCountryIso();
            if (networkCountry != null && networkCountry.length() == 2) {
                return networkCountry.toLowerCase(Locale.US);
            }
        }
        return null;
    }

    /** Sets the font at the given asset path (see Fonts). */
    public static void setFont(Context context, TextView textView, String fontPath) {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
    }

    public static void hideKeyboard(Activity activity) {
        Utility.hideKeyboard(activity);
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Epoch millis of a date in Constants.dateFormatTZ, 0 when it cannot be parsed. */
    public static long getLongFromTZ(String date) {
        try {
            return tzFormat().parse(date).getTime();
        } catch (ParseException e) {
            Log.e(TAG, "getLongFromTZ: " + date, e);
            return 0;
        }
    }

    /** Re-formats a date from one pattern to another, "" when it cannot be parsed. */
    public static String formatStringDateToString(String date, String fromPattern, String toPattern) {
        SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.US);
        if (fromPattern.equals(Constants.dateFormatTZ)) {
            from.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        try {
            return new SimpleDateFormat(toPattern, Locale.US).format(from.parse(date));
        } catch (ParseException e) {
            Log.e(TAG, "formatStringDateToString: " + date, e);
            return "";
        }
    }

    /**
     * Whether the selected "dd-MM-yyyy H:m" moment is later than now. currentDate is the day from
     * getDate(); within that day the clock decides.
     */
    public static boolean compareDatesInAlerts(String selectedDateTime, String currentDate) {
        try {
            Date selected = new SimpleDateFormat("dd-MM-yyyy H:m", Locale.US).parse(selectedDateTime);
            Date reference = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(currentDate);
            Date now = new Date();
            return selected.after(reference.after(now) ? reference : now);
        } catch (ParseException e) {
            Log.e(TAG, "compareDatesInAlerts: " + selectedDateTime + " / " + currentDate, e);
            return false;
        }
    }

    /** Today as "dd-MM-yyyy", local time. */
    public static String getDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /** Now as "HH:mm:ss", local time. */
    public static String getTime() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
    }

    /** Now in Constants.dateFormatTZ (UTC). */
    public static String getDateinTZ() {
        return tzFormat().format(new Date());
    }

    public static String getGUID() {
        return UUID.randomUUID().toString();
    }

    /** Local "dd-MM-yyyy hh:mm AM" (the alert screen's date and time fields) to Constants.dateFormatTZ. */
    public static String formatselectedDate(String dateTime) {
        try {
            Date date = new SimpleDateFormat(SELECTED_DATE_FORMAT, Locale.US).parse(dateTime);
            return tzFormat().format(date);
        } catch (ParseException e) {
            Log.e(TAG, "formatselectedDate: " + dateTime, e);
            return "";
        }
    }

    /** "hh:mm AM" to zero-padded "HH:mm". */
    public static String convertTo24Hour(String time) {
        try {
            Date date = new SimpleDateFormat("hh:mm a", Locale.US).parse(time);
            return new SimpleDateFormat("HH:mm", Locale.US).format(date);
        } catch (ParseException e) {
            Log.e(TAG, "convertTo24Hour: " + time, e);
            return "";
        }
    }

    /** Epoch millis of a local getDate() + " " + getTime() string, 0 when it cannot be parsed. */
    public static long getGMTTimeStampFromDate(String dateTime) {
        try {
            return new SimpleDateFormat(DATE_FORMAT + " " + TIME_FORMAT, Locale.US).parse(dateTime).getTime();
        } catch (ParseException e) {
            Log.e(TAG, "getGMTTimeStampFromDate: " + dateTime, e);
            return 0;
        }
    }

    /** Epoch millis as local date and time, e.g. "05-03-2024 10:30 AM". */
    public static String getLocalTimeFromGMT(long timeStamp) {
        return new SimpleDateFormat(Constants.dateFormatDDMMYYYY + " " + Constants.dateFormatHHmma, Locale.US)
                .format(new Date(timeStamp));
    }

    /** A server created_at (Constants.dateFormatTZ) as a local "dd MMMM yyyy" date; the input itself if unparsable. */
    public static String getDateFromParse(String createdAt) {
        String date = formatStringDateToString(createdAt, Constants.dateFormatTZ, Constants.dateFormatDDMonthYYYY);
        return date.length() > 0 ? date : createdAt;
    }

    /** Stops and starts the location reminder service so it reloads the alerts. */
    public static void restartLocReminderService(Context context) {
        Intent intent = new Intent(context, LocationReminderService.class);
        context.stopService(intent);
        context.startService(intent);
    }
}
