package com.zer.android.newsdk;

import android.content.Context;

/**
 * Stand-in for the ad set-up service's check whether ads may show: they may.
 */
public class zu {
    public static boolean s(Context context) {
        return true;
    }
}
