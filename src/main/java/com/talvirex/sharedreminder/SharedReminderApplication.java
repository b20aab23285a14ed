/*
 * Keeps the one Application object and its application context in static fields that onCreate
 * fills, so code without a Context of its own can reach them. It also starts
 * RegistrationIntentService once per process start. Requests passed to addToRequestQueue get a tag
 * and go to the queue that VolleyManager returns for this context.
 */
package com.talvirex.sharedreminder;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.talvirex.sharedreminder.fcm.RegistrationIntentService;
import com.talvirex.sharedreminder.manager.VolleyManager;

/**
 * Holds the application context for static helpers and hands requests to the app's Volley queue;
 * fetches the push token at start.
 */
public class SharedReminderApplication extends Application {

    public static final String TAG = SharedReminderApplication.class.getSimpleName();

    private static SharedReminderApplication mInstance;
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics stay null until this runs, so getContext and getInstance return null if
        // called before the application's onCreate.
        mInstance = this;
        mContext = getApplicationContext();

        startService(new Intent(this, RegistrationIntentService.class));
    }

    public static Context getContext() {
        return mContext;
    }

    public static SharedReminderApplication getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every request queued here carries a non-empty
        // tag that Volley can cancel by.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        VolleyManager.requestQueue(this).add(req);
    }
}
