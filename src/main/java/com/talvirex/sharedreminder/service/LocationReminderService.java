/*
 * Registers for location updates from the GPS and network providers and, on each new position,
 * asks the local alert history database for the reminders near it. A notification is raised only
 * when the set of nearby alert ids differs from the set found at the previous update. Tracking
 * starts once per service instance and stops in onDestroy. START_STICKY asks the system to restart
 * the service after it has been killed.
 */
package com.talvirex.sharedreminder.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.constants.Constants;
import com.talvirex.sharedreminder.data.AlertHistoryBean;
import com.talvirex.sharedreminder.db.AlertHistoryDbAdapter;
import com.talvirex.sharedreminder.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the device's position and, when the logged-in user's coming reminders have a place near
 * it, raises one notification that opens them in MainActivity ("ALERTS_BEAN"). The same set of
 * reminders is announced only once while the device stays near them.
 */
public class LocationReminderService extends Service implements LocationListener {

    private static final String TAG = "###LocReminder";
    /**
     * With these limits, each provider sends updates at most about once a minute and only after at
     * least 100 m of movement.
     */
    private static final long MIN_UPDATE_TIME_MS = 60 * 1000;
    private static final float MIN_UPDATE_DISTANCE_M = 100;
    /**
     * The fixed id makes a newer nearby notification replace the previous one instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 2000;

    private LocationManager locationManager;
    /**
     * Holds the comma-joined alert ids from the previous update. It starts empty, so the first
     * non-empty match always notifies.
     */
    private String lastNotifiedAlertIds = "";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This guard stops repeated startService calls from registering the listener a second
        // time.
        if (locationManager == null) {
            startTracking();
        }
        return START_STICKY;
    }

    private void startTracking() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location lastLocation = null;
        try {
            // Every enabled provider is registered, so updates may come from both. The starting
            // position comes from the first enabled provider that has a stored fix, trying GPS
            // first.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME_MS, MIN_UPDATE_DISTANCE_M, this);
                    if (lastLocation == null) {
                        lastLocation = locationManager.getLastKnownLocation(provider);
                    }
                }
            }
        } catch (SecurityException e) {
            // The location permission is not granted.
            Log.e(TAG, "No location permission: " + e.getMessage());
        }
        if (lastLocation != null) {
            // The stored position is checked at once instead of waiting for the first update,
            // which can take a minute or more.
            onLocationChanged(lastLocation);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A new adapter is made on each update, and the query gets the current position together
        // with Utils.getDateinTZ().
        AlertHistoryDbAdapter alertHistoryDbAdapter = new AlertHistoryDbAdapter(this);
        List<AlertHistoryBean> nearByAlerts = alertHistoryDbAdapter.getNearByAlerts(
                new LatLng(location.getLatitude(), location.getLongitude()), Utils.getDateinTZ());
        // The key is the ids in query order, each followed by a comma, so ids 7 and 9 give "7,9,".
        // The same reminders returned in another order form a different key and notify again.
        StringBuilder alertIds = new StringBuilder();
        for (AlertHistoryBean bean : nearByAlerts) {
            alertIds.append(bean.getAlertId()).append(',');
        }
        // An empty result never notifies, even when it differs from the previous key.
        if (nearByAlerts.size() > 0 && !alertIds.toString().equals(lastNotifiedAlertIds)) {
            buildNotification(nearByAlerts);
        }
        // The key is stored even when the result is empty, so leaving the area and coming back to
        // the same reminders notifies again.
        lastNotifiedAlertIds = alertIds.toString();
    }

    private void buildNotification(List<AlertHistoryBean> alerts) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Constants.IS_FROM_NOTIFICATION, Constants.IS_FROM_NOTIFICATION);
        intent.putExtra("IS_FROM_GROUP", false);
        Bundle bundle = new Bundle();
        // The list is copied into an ArrayList because putParcelableArrayList needs one. The
        // bundle is then put under the same "ALERTS_BEAN" key as an intent extra.
        bundle.putParcelableArrayList("ALERTS_BEAN", new ArrayList<AlertHistoryBean>(alerts));
        intent.putExtra("ALERTS_BEAN", bundle);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with this request
        // code, so a tap opens the latest list.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // A single reminder shows its title, while two or more show a count, for example "3
        // reminders nearby".
        String contentText = alerts.size() == 1
                ? "Reminder nearby: " + alerts.get(0).getTitle()
                : alerts.size() + " reminders nearby";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(contentText)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            // Unregisters the listener so that no more updates reach a destroyed service.
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
