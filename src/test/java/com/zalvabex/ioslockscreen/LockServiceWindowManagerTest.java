/*
 * Robolectric tests for LockServiceWindowManager, which puts the lock UI into a view added to the
 * window manager instead of an activity. Unlocking is therefore seen as that overlay's visibility
 * going GONE rather than as an activity finishing. The overlay is found in the shadow window
 * manager's list of added views and driven with LockScreenTest's static helpers. Screen-off, call
 * and wallpaper broadcasts reach the service's receivers only after idle().
 */
package com.zalvabex.ioslockscreen;

import static com.zalvabex.ioslockscreen.LockScreenTest.assertDateFollowsMidnight;
import static com.zalvabex.ioslockscreen.LockScreenTest.enter;
import static com.zalvabex.ioslockscreen.LockScreenTest.idle;
import static com.zalvabex.ioslockscreen.LockScreenTest.press;
import static com.zalvabex.ioslockscreen.LockScreenTest.shows;
import static com.zalvabex.ioslockscreen.LockScreenTest.swipe;
import static com.zalvabex.ioslockscreen.LockScreenTest.tap;
import static com.zalvabex.ioslockscreen.LockScreenTest.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.zalvabex.ioslockscreen.activities.ChooseLockTypeActivity;
import com.zalvabex.ioslockscreen.services.LockServiceWindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockServiceWindowManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("shareManager", Context.MODE_PRIVATE);

    /**
     * The flag is a static Robolectric setting, so it is set before every test to make sure it is
     * on before any overlay is created.
     */
    @Before
    public void animateTheWindowRootAsAndroidDoes() {
        // Robolectric's own view-animation runner fails on a window's root view, which the
        // overlay animates.
        ShadowView.setUseRealViewAnimations(true);
    }

    /**
     * Views come back in the order they were added. Index 0 is the first service's overlay, and a
     * later service's overlay follows it.
     */
    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Creates and starts the service, then turns the screen off so that the overlay shows. */
    private View lockOverlay() {
        // A single start command, then a screen-off broadcast. Every test using this helper starts
        // from a visible overlay on its first panel.
        Robolectric.buildService(LockServiceWindowManager.class).create().startCommand(0, 1);
        View lock = overlays().get(0);
        // The overlay must be a LockViewGroup, the custom root these tests expect the service to
        // add.
        assertTrue(lock instanceof LockViewGroup);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(View.VISIBLE, lock.getVisibility());
        return lock;
    }

    @Test
    public void overlayIsAddedHiddenAndShownAfterBoot() {
        // Without the boot flag, creating the service adds its overlay but keeps it hidden.
        Robolectric.buildService(LockServiceWindowManager.class).create();
        View lock = overlays().get(0);
        assertEquals(View.GONE, lock.getVisibility());

        prefs.edit().putBoolean("shareBootCompleted", true).commit();
        Robolectric.buildService(LockServiceWindowManager.class).create();
        // The first service was never destroyed, so its overlay is still at index 0 and the new
        // one is at index 1.
        lock = overlays().get(1);
        assertEquals(View.VISIBLE, lock.getVisibility());
        // Defaulting to true makes this prove the service wrote false, so the boot-time lock is
        // shown only once.
        assertFalse(prefs.getBoolean("shareBootCompleted", true));
    }

    @Test
    public void restartedServiceShowsTodayOnScreenOffAndLeavesNothingOnceDestroyed() {
        TimeZone zone = TimeZone.getDefault();
        // UTC−12 before the service exists, so the overlay's first date is the earliest local day.
        // assertDateFollowsMidnight then jumps to UTC+14 and restores this saved zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        ServiceController<LockServiceWindowManager> service =
                Robolectric.buildService(LockServiceWindowManager.class).create().startCommand(0, 1).startCommand(0, 2);
        View lock = overlays().get(0);
        assertDateFollowsMidnight(lock, Intent.ACTION_SCREEN_OFF, zone);
        swipe(lock, 10, 200);
        service.destroy();
        // Destroying the service must remove its overlay from the window manager.
        assertFalse(overlays().contains(lock));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // The overlay was hidden by the swipe and stays hidden after a later screen-off, so the
        // destroyed service's receiver no longer shows it.
        assertEquals(View.GONE, lock.getVisibility());
    }

    @Test
    public void rightSwipeHidesTheSlideLock() {
        View lock = lockOverlay();
        swipe(lock, 200, 10);
        assertEquals(View.VISIBLE, lock.getVisibility());
        swipe(lock, 10, 200);
        assertEquals(View.GONE, lock.getVisibility());
    }

    @Test
    public void passcodeHidesTheOverlayOnlyWithTheSavedDigits() {
        prefs.edit().putBoolean("sharePadCodeSetuped", true).putString("sharePadCode", "1234").commit();
        View lock = lockOverlay();
        swipe(lock, 10, 200);
        assertEquals(View.VISIBLE, visibility(lock, R.id.layoutPadCode));
        // 4-3-2-1 holds the right digits in the wrong order. It is refused, the fourth dot is
        // reset to normal and the overlay stays visible.
        press(lock, R.id.btn4, R.id.btn3, R.id.btn2, R.id.btn1);
        assertEquals(R.drawable.bg_dot_normal, shadowOf(lock.findViewById(R.id.vDot4).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, lock.getVisibility());
        // As with the activity, a fifth key pressed before the queued work runs must not stop the
        // right code from hiding the overlay.
        tap(lock, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn6);
        assertEquals(View.GONE, lock.getVisibility());
    }

    @Test
    public void passwordHidesTheOverlayOnlyWhenRight() {
        prefs.edit().putBoolean("sharePasswordSetuped", true).putString("sharePassword", "secret123").commit();
        View lock = lockOverlay();
        swipe(lock, 10, 200);
        assertEquals(View.VISIBLE, visibility(lock, R.id.layoutPassword));
        assertEquals(app.getString(R.string.empty), enter(lock, R.id.edtPassword, R.id.btnConfirmPassword, ""));
        assertEquals(app.getString(R.string.wrong), enter(lock, R.id.edtPassword, R.id.btnConfirmPassword, "secret"));
        assertEquals(View.VISIBLE, lock.getVisibility());
        enter(lock, R.id.edtPassword, R.id.btnConfirmPassword, "secret123");
        assertEquals(View.GONE, lock.getVisibility());
    }

    @Test
    public void backupPasswordHidesTheOverlayAndOpensTheLockTypeChooser() {
        prefs.edit().putBoolean("sharePadCodeSetuped", true).putString("sharePadCode", "1234")
                .putString("shareBackupPass", "backup123").commit();
        View lock = lockOverlay();
        swipe(lock, 10, 200);
        press(lock, R.id.txtForgot);
        assertEquals(View.VISIBLE, visibility(lock, R.id.layoutRecover));
        assertEquals(app.getString(R.string.empty), enter(lock, R.id.edtBackupPassword, R.id.btnConfirmBackup, ""));
        assertEquals(app.getString(R.string.wrong), enter(lock, R.id.edtBackupPassword, R.id.btnConfirmBackup, "backup12"));

        // The right backup password hides the overlay, clears the passcode setup flag and opens
        // the lock-type chooser, so a new lock can be picked.
        enter(lock, R.id.edtBackupPassword, R.id.btnConfirmBackup, "backup123");
        assertEquals(View.GONE, lock.getVisibility());
        assertFalse(prefs.getBoolean("sharePadCodeSetuped", true));
        assertEquals(ChooseLockTypeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callsHideAndShowTheOverlayAndUriWallpaperLoads() throws Exception {
        View lock = lockOverlay();
        // An incoming call hides the overlay. The call-ended broadcast shows it again on the first
        // panel, not on whatever panel was open.
        app.sendBroadcast(new Intent("incomingCall"));
        idle();
        assertEquals(View.GONE, lock.getVisibility());
        app.sendBroadcast(new Intent("callEnded"));
        idle();
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.VISIBLE, visibility(lock, R.id.layoutLockFirst));

        // The android.resource URI takes the package name and the drawable's numeric id, so the
        // URI wallpaper path decodes a bundled image that shows() can compare.
        prefs.edit().putString("shareUriWall", "android.resource://" + app.getPackageName() + "/" + R.drawable.wall12).commit();
        app.sendBroadcast(new Intent("changeUriWall"));
        idle();
        assertTrue(shows((ImageView) lock.findViewById(R.id.imgWallpaper), R.drawable.wall12));
    }
}
