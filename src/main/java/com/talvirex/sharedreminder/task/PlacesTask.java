/*
 * Runs a Geocoder name lookup on a background thread for up to five matches and turns each Address
 * into one line of text. onPostExecute then passes the list to the AddressesDialog.GetPlaces
 * callback on the main thread. If the lookup fails, the error is logged and the list is empty.
 */
package com.talvirex.sharedreminder.task;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.talvirex.sharedreminder.adapter.AddressesDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the addresses matching a typed place with the Geocoder, off the main thread, and hands
 * their texts to the callback on the main thread. An empty list means nothing was found.
 */
public class PlacesTask extends AsyncTask<Void, Void, List<String>> {

    private static final String TAG = "PlacesTask";
    private static final int MAX_RESULTS = 5;

    private Context mContext;
    private String searchText;
    private AddressesDialog.GetPlaces getPlaces;

    public PlacesTask(Context context, String searchText, AddressesDialog.GetPlaces getPlaces) {
        this.mContext = context;
        this.searchText = searchText;
        this.getPlaces = getPlaces;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        List<String> places = new ArrayList<>();
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocationName(searchText, MAX_RESULTS);
            if (addresses != null) {
                for (Address address : addresses) {
                    StringBuilder text = new StringBuilder();
                    // Joins the address lines with ", ", so the lines "10 Main St" and
                    // "Springfield" give "10 Main St, Springfield". getMaxAddressLineIndex returns
                    // -1 when there are no lines, and then the loop is skipped.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        if (i > 0) {
                            text.append(", ");
                        }
                        text.append(address.getAddressLine(i));
                    }
                    if (text.length() == 0 && address.getFeatureName() != null) {
                        text.append(address.getFeatureName());
                    }
                    // An address with neither lines nor a feature name is dropped, so the list can
                    // be shorter than the Geocoder's result.
                    if (text.length() > 0) {
                        places.add(text.toString());
                    }
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "Geocoder failed: " + e.getMessage());
        }
        return places;
    }

    @Override
    protected void onPostExecute(List<String> places) {
        // If no callback was given, the result is dropped.
        if (getPlaces != null) {
            getPlaces.getNearByPlaces(places);
        }
    }
}
