package com.zer.android.newsdk;

import android.content.Context;

/**
 * Stand-in for the ad set-up service's ad unit ids: non-empty stand-in ids, so the app's ad code
 * runs its whole path against the ad stand-ins.
 */
public class zah {
    public static String getBannerAds(Context context) {
        return "stand-in-banner";
    }

    public static String getInterAdsId(Context context) {
        return "stand-in-interstitial";
    }
}
