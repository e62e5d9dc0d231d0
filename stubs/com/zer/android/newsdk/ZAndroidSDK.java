package com.zer.android.newsdk;

import android.app.Activity;
import android.app.Application;

/**
 * Stand-in for the app's ad set-up service, which no registry serves: nothing to set up here.
 */
public class ZAndroidSDK {
    public static void initApplication(Application application, String packageName) {
    }

    public static void init(Activity activity) {
    }
}
