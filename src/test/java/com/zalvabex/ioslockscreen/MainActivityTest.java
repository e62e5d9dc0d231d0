/*
 * Robolectric tests for MainActivity, the launcher screen. They check that its lock switch
 * reflects and writes the "appStatus" preference and starts or stops LockServiceO, and that
 * without overlay permission it first asks for it through the settings screen. They also cover the
 * phone-state permission request and the text-colour dialog, which saves and broadcasts only on
 * select, plus the system-lock button and the ads area. Overlay permission is controlled through
 * ShadowSettings before the activity acts, because the switch behaves differently on each value.
 */
package com.zalvabex.ioslockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.jaredrummler.android.colorpicker.ColorPickerView;
import com.zalvabex.ioslockscreen.activities.MainActivity;
import com.zalvabex.ioslockscreen.services.LockServiceO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("shareManager", Context.MODE_PRIVATE);

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launcherOpensMainScreenWithSavedSwitchAndAsksPhonePermission() {
        prefs.edit().putBoolean("appStatus", true).commit();
        // Querying launcher activities for this package checks the manifest: the first match must
        // be MainActivity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        assertEquals(MainActivity.class.getName(), name);
        MainActivity activity = start();
        ImageView sw = activity.findViewById(R.id.sw_turn_on);
        assertEquals(R.drawable.switch_on, shadowOf(sw.getDrawable()).getCreatedFromResId());
        // Setup alone must request READ_PHONE_STATE.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The result is fed back with request code 111. Granted and denied each show their own
        // toast.
        activity.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.granted), ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.deny), ShadowToast.getTextOfLatestToast());

        prefs.edit().putBoolean("appStatus", false).commit();
        // A fresh activity built after "appStatus" is set to false must show the off drawable, so
        // the switch image is read from preferences at setup.
        sw = start().findViewById(R.id.sw_turn_on);
        assertEquals(R.drawable.switch_off, shadowOf(sw.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void switchStartsAndStopsTheLockService() {
        // The shadow's overlay permission is set to true first, so clicking the switch goes
        // straight to starting the service.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = start();
        activity.findViewById(R.id.sw_turn_on).performClick();
        assertTrue(prefs.getBoolean("appStatus", false));
        assertEquals(LockServiceO.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A second click turns the switch off, writes false and stops the same service class it
        // started.
        activity.findViewById(R.id.sw_turn_on).performClick();
        assertFalse(prefs.getBoolean("appStatus", true));
        assertEquals(LockServiceO.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withoutOverlayPermissionTheSwitchAsksForItFirst() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = start();
        activity.findViewById(R.id.sw_turn_on).performClick();
        // Without overlay permission the click opens the overlay-permission settings for a result
        // and starts no service.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertNull(shadowOf(app).getNextStartedService());

        // A cancelled result while the permission is still off gives the deny toast and still
        // starts nothing.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.deny), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // Once the permission is on, the returned result shows the granted toast and starts the
        // lock service.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.granted), ShadowToast.getTextOfLatestToast());
        assertEquals(LockServiceO.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void textColourDialogSavesOnSelectOnly() {
        MainActivity activity = start();
        activity.findViewById(R.id.txtChangeColor).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ColorPickerView picker = dialog.findViewById(R.id.colorPicker);
        // With no saved colour the picker opens at white.
        assertEquals(Color.WHITE, picker.getColor());
        picker.setColor(Color.RED);
        dialog.findViewById(R.id.txtCancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog without writing a colour, even though the picker was moved to
        // red.
        assertFalse(prefs.contains("shareTextColor"));

        // The arrow opens the same dialog as the text label.
        activity.findViewById(R.id.imgArrowChangeColor).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        picker = dialog.findViewById(R.id.colorPicker);
        picker.setColor(Color.RED);
        dialog.findViewById(R.id.txtSelect).performClick();
        assertEquals(Color.RED, prefs.getInt("shareTextColor", 0));
        // Index 0 is the first broadcast sent in this test, so selecting must announce the change
        // with "changeTextColor".
        assertEquals("changeTextColor", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void turnOffSystemLockOpensPasswordSettings() {
        MainActivity activity = start();
        activity.findViewById(R.id.txtTurnOffSystemLock).performClick();
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void adsAreaHidesWhenNoAdIsServed() {
        MainActivity activity = start();
        // The looper is idled so posted ad callbacks run. Only then is the ads area expected to be
        // GONE.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ads).getVisibility());
    }
}
