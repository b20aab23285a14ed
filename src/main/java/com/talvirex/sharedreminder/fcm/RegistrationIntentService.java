/*
 * Retrieves the device's Firebase Cloud Messaging token on the IntentService worker thread and
 * stores it in app preferences. updateToken is a separate method that posts a token to the server
 * with Volley, closing the progress dialog and showing toasts for the offline and empty cases.
 */
package com.talvirex.sharedreminder.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.manager.VolleyManager;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.JsonManager;
import com.talvirex.sharedreminder.util.Utility;
import com.talvirex.sharedreminder.widget.CustomProgressDialog;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "###FCM";

    public RegistrationIntentService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        PreferenceManager.getDefaultSharedPreferences(this);

        String token = null;
        try {

            // getToken() can return null while the token is still being generated; then nothing is
            // stored until a later run gets a value.
            if(FirebaseInstanceId.getInstance() != null) {
                if (FirebaseInstanceId.getInstance().getToken() != null) {
                    token = FirebaseInstanceId.getInstance().getToken();
                }
            }

            if(token != null) {
                Log.i(TAG, "FCM Registration Token received");
                AppSharedPreference.setStringSharedPreference(AppSharedPreference.FCM_TOKEN, token);
            }

        } catch (Exception e) {
            // Any failure is logged at debug level and the stored token is left unchanged.
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }


    private void updateToken(final String token){

        // token must be non-null, since isEmpty is called on it; an empty token shows the
        // fill-all-fields toast and sends nothing.
        if(!token.isEmpty()) {
            // Adding request to request queue
            String URL_UPDATE_FCM_TOKEN = "https://api.example:9899/updateFcm";
            Log.d(TAG, "URL: "+URL_UPDATE_FCM_TOKEN);
            // JsonManager builds the POST body; on success the response goes to
            // JsonManager.parseUpdateFCMTokenResponse before the request and response are logged.
            final JSONObject updateTokenJsonObj =  JsonManager.createUpdateFCMTokenRequest(token);
            JsonObjectRequest updateTokenRequest = new JsonObjectRequest(Request.Method.POST,
                    URL_UPDATE_FCM_TOKEN, updateTokenJsonObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Parsing json object response
                            JsonManager.parseUpdateFCMTokenResponse(response);
                            Log.d(TAG, "Req: " +updateTokenJsonObj.toString());
                            Log.d(TAG, "Resp: " +response.toString());

                            // Success, error and offline paths all call
                            // CustomProgressDialog.dismissMe, so a dialog shown by the caller is
                            // closed whichever way the request ends.
                            CustomProgressDialog.dismissMe();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CustomProgressDialog.dismissMe();
                }
            });

            // The request is queued only when Utility.isOnline reports a connection; otherwise the
            // no-internet toast appears and no request is sent.
            if(Utility.isOnline(this)) {
                VolleyManager.requestQueue(this).add(updateTokenRequest);
            }else{
                CustomProgressDialog.dismissMe();
                Toast.makeText(this, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getApplicationContext(),
                    R.string.fill_all_field, Toast.LENGTH_LONG).show();
        }

    }
}
