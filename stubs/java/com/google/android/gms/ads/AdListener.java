// Stand-in for the Google Mobile Ads SDK's AdListener: ad event callbacks that do nothing by default.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
