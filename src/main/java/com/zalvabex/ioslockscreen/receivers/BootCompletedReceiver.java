/*
 * On boot, stores a flag in the app's shared preferences and starts a lock service chosen by
 * platform version. It starts LockServiceO on Android O and later, and LockServiceWindowManager on
 * earlier versions. LockServiceO reads the flag when it is created so that it opens the lock
 * screen once after boot.
 */
package com.zalvabex.ioslockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.zalvabex.ioslockscreen.SharePreferencesManager;
import com.zalvabex.ioslockscreen.services.LockServiceO;
import com.zalvabex.ioslockscreen.services.LockServiceWindowManager;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the boot-completed action is handled; any other action is ignored.
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
        {
            SharePreferencesManager manager=new SharePreferencesManager();
            SharedPreferences sharedPreferences=context.getSharedPreferences(manager.shareManager,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putBoolean(manager.shareBootCompleted,true);
            // apply() updates the in-memory preferences at once, so the service started next in
            // this process already reads true.
            editor.apply();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent1=new Intent(context, LockServiceO.class);
                context.startService(intent1);
            } else {
                Intent intent1=new Intent(context, LockServiceWindowManager.class);
                context.startService(intent1);
            }


        }
    }
}
