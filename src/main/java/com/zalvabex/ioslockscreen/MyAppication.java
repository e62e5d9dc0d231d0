/*
 * Application subclass that, when the process starts, passes itself and its package name to
 * ZAndroidSDK.initApplication.
 */
package com.zalvabex.ioslockscreen;

import android.app.Application;

import com.zer.android.newsdk.ZAndroidSDK;

public class MyAppication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ZAndroidSDK.initApplication(this,getPackageName());
    }
}
