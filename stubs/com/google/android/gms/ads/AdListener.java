package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener (no ad network here): callbacks that do nothing,
 * for the app to override.
 */
public class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
