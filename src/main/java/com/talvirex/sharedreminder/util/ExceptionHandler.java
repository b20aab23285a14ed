package com.talvirex.sharedreminder.util;

import android.app.Activity;
import android.util.Log;

/**
 * Process-wide handler installed by the activities: logs an uncaught exception with the activity
 * that installed it, then hands it to the handler that was the default before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "###ExceptionHandler";
    private final String activityName;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public ExceptionHandler(Activity activity) {
        activityName = activity.getClass().getSimpleName();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Each activity installs a new one; skip earlier instances so they do not chain up.
        if (previous instanceof ExceptionHandler) {
            previous = ((ExceptionHandler) previous).defaultHandler;
        }
        defaultHandler = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "Uncaught exception in " + thread.getName() + " (" + activityName + ")", ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
