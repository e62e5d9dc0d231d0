/*
 * An unbound service that opens LockScreenActivity each time the screen turns off. It also opens
 * it once right after boot, when BootCompletedReceiver has left its flag set in the shared
 * preferences file. The screen-off receiver is registered in onStartCommand and removed in
 * onDestroy. START_STICKY asks the system to restart the service after it is killed, which runs
 * onStartCommand and registers the receiver again.
 */
package com.zalvabex.ioslockscreen.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.zalvabex.ioslockscreen.SharePreferencesManager;
import com.zalvabex.ioslockscreen.activities.LockScreenActivity;

public class LockServiceO extends Service {
    private BroadcastReceiver receiver;
    private IntentFilter filter;
    private SharePreferencesManager manager;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    @Override
    public void onCreate() {
        super.onCreate();
        manager=new SharePreferencesManager();
        sharedPreferences=getSharedPreferences(manager.shareManager,MODE_PRIVATE);
        editor=sharedPreferences.edit();
        // The flag is cleared after use, so later creations of the service, such as sticky
        // restarts, don't open the lock screen again until the next boot.
        if(sharedPreferences.getBoolean(manager.shareBootCompleted,false)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(getApplicationContext(), LockScreenActivity.class));
            // NEW_TASK is required to start an activity from a service context. SINGLE_TOP reuses
            // an instance already on top instead of stacking another, and EXCLUDE_FROM_RECENTS
            // keeps the lock screen out of the recent-apps list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
            editor.putBoolean(manager.shareBootCompleted,false);
            editor.apply();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on every startService call. Removing the old receiver first keeps a
        // single registration; otherwise each screen-off would launch the activity once per
        // earlier start.
        if (receiver != null) unregisterReceiver(receiver);

         filter = new IntentFilter();
        // SCREEN_OFF reaches only receivers registered at runtime, which is why it is set up here
        // and not in the manifest.
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case Intent.ACTION_SCREEN_OFF:
                        Intent intent1 = new Intent(Intent.ACTION_MAIN);
                        intent1.setComponent(new ComponentName(getApplicationContext(), LockScreenActivity.class));
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent1);
                        break;


                }

            }


        };
        registerReceiver(receiver, filter);
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

}
