package com.talvirex.sharedreminder.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

/**
 * One shared progress dialog: showing a new one replaces the previous, dismissMe() closes
 * whatever is showing.
 */
public class CustomProgressDialog {

    private static final String TAG = "CustomProgressDialog";

    private static ProgressDialog mProgressDialog;

    public static void show(Context context, String title, String message) {
        show(context, title, message, false);
    }

    public static void show(Context context, String title, String message, boolean cancelable) {
        dismissMe();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
    }

    /**
     * Does nothing when no dialog is showing; a dialog whose activity has gone is just dropped.
     */
    public static void dismissMe() {
        if (mProgressDialog == null) {
            return;
        }
        try {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Dialog window already gone", e);
        }
        mProgressDialog = null;
    }
}
