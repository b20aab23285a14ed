/*
 * Turns a geofence status code into a readable message from the app's string resources. The three
 * specific codes have their own texts, and any other code falls back to a generic unknown-error
 * string.
 */
package com.talvirex.sharedreminder.util;

import android.content.Context;
import android.content.res.Resources;

import com.talvirex.sharedreminder.R;
import com.google.android.gms.location.GeofenceStatusCodes;

public class GeofenceErrorMessages 
{
    /**
     * Private so the class stays a holder for the static lookup.
     */
    private GeofenceErrorMessages() 
    {
    	
    }
    public static String getErrorString(Context context,int errorCode) 
    {
        Resources mResources = context.getResources();
        switch (errorCode) 
        {
           case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return mResources.getString(R.string.geofence_not_available);
           case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return mResources.getString(R.string.geofence_too_many_geofences);
           case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return mResources.getString(R.string.geofence_too_many_pending_intents);

           // Any code not matched above, including success codes, gets the unknown-error text.
           default:
                return mResources.getString(R.string.unknown_geofence_error);
        }
    }
}
