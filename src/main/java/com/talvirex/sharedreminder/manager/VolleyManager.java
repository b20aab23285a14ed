package com.talvirex.sharedreminder.manager;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole process, built on the application context.
 */
public class VolleyManager {

    private static RequestQueue mRequestQueue;

    public static synchronized RequestQueue requestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }
}
