/*
 * Holds the default SharedPreferences for a Context, handed out as one shared instance through
 * instance(). Its two key constants are private.
 */
package com.talvirex.sharedreminder.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefManager {
	
	SharedPreferences mPreference;
	Context mContext;
    private static final String OBJECT_ID = "object_id";
    private static final String TOKEN = "token"; 
	static PrefManager prefManager;
	public  PrefManager(Context context) {
		this.mContext = context;
		this.mPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		
	}
	 /**
	  * Lazily creates the shared instance. Only the context from the first call is kept, and
	  * contexts passed later are ignored.
	  */
	 public static PrefManager instance(Context context) {

	        if (prefManager == null) {

	            prefManager = new PrefManager(context);

	        }

	        

	        return prefManager;

	    }
}
