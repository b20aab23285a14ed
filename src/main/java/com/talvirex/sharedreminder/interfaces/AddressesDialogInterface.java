package com.talvirex.sharedreminder.interfaces;

import com.google.android.gms.maps.model.LatLng;

/**
 * Receives the place picked in AddressesDialog.
 */
public interface AddressesDialogInterface {

    void setAddress(LatLng latLng, String address);
}
