package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads banner size (no ad network here).
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
