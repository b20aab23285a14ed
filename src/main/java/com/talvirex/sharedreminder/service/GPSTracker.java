/*
 * Reads the device's last known position once, in the constructor, and exposes it through
 * getLatitude and getLongitude. GPS is tried first, and the network provider is asked only when
 * GPS is disabled or has no stored fix. showSettingsAlert offers the user a way to open the system
 * location settings.
 */
package com.talvirex.sharedreminder.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

/**
 * The device's last known position, from the GPS provider or else the network provider, read when
 * the tracker is made. Latitude and longitude stay 0 when no position is known.
 */
public class GPSTracker {

    private static final String TAG = "GPSTracker";

    private Context mContext;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        this.mContext = context;
        // The position is fetched only here and is never refreshed, so a newer reading needs a new
        // tracker.
        getLocation();
    }

    private void getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // This fallback runs only when GPS gave nothing, either because it is disabled or
            // because it has no stored fix.
            if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // The location permission is not granted.
            Log.e(TAG, "No location permission: " + e.getMessage());
        }
        // Without a location, for example after a SecurityException, both fields keep their
        // default of 0.0.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Asks to open the location settings; needs an Activity context. */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("Location settings")
                .setMessage("Your location is not available. Do you want to open the location settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
