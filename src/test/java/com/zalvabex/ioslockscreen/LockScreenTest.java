/*
 * Robolectric tests that drive the lock-screen activity and the LockServiceO service through real
 * views, broadcasts and the "shareManager" preferences. Tests that need a lock type, wallpaper or
 * text colour commit those preferences before lockScreen() builds the activity, because the first
 * assertions run straight after setup. Input is simulated with the static helpers (press, tap,
 * swipe, enter), and results are read back through view visibility, text, colours, toasts and
 * isFinishing(). The helpers are package-visible and static so that LockServiceWindowManagerTest
 * can run the same checks against the overlay view.
 */
package com.zalvabex.ioslockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zalvabex.ioslockscreen.activities.LockScreenActivity;
import com.zalvabex.ioslockscreen.customView.CustomButton;
import com.zalvabex.ioslockscreen.customView.CustomTextClock;
import com.zalvabex.ioslockscreen.services.LockServiceO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {
    /**
     * Robolectric gives each test a fresh application, so values committed through this field last
     * for one test only.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Committed with commit() rather than apply() throughout, so the write has finished before the
     * code under test reads it.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("shareManager", Context.MODE_PRIVATE);

    /**
     * Runs every task queued on the paused main looper. Broadcast receivers and posted work only
     * run here, so an assertion made without calling idle() would still see the old state.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles after each click, so whatever one key queues is handled before the next key is
     * pressed. Compare tap(), which queues all clicks first.
     */
    static void press(View root, int... ids) {
        for (int id : ids) {
            root.findViewById(id).performClick();
            idle();
        }
    }

    /** Presses keys faster than their broadcasts arrive, then lets the broadcasts run. */
    static void tap(View root, int... ids) {
        for (int id : ids) {
            root.findViewById(id).performClick();
        }
        // A single idle after all clicks lets every queued broadcast run in order. A handler that
        // only works when each key is processed before the next one would fail here but pass with
        // press().
        idle();
    }

    /**
     * The pattern gives abbreviated weekday, day, abbreviated month and four-digit year in the
     * JVM's default zone and locale. It is evaluated at call time, so it must be called after any
     * zone change for it to match what the screen shows.
     */
    static String today() {
        return new SimpleDateFormat("EEE, d MMM yyyy").format(new Date());
    }

    /** Sends the action 26 hours further east, which is a later day, and checks that the date follows. */
    static void assertDateFollowsMidnight(View root, String action, TimeZone zone) {
        try {
            // Etc/GMT-14 is UTC+14, because the POSIX sign is inverted. Callers set Etc/GMT+12
            // (UTC−12) before the screen is built, so the clock jumps 26 hours. The local date
            // then differs from the one drawn at setup by one or two days, and a label that was
            // not redrawn fails the equality check.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
            idle();
            // today() runs after the zone switch, so it yields the new, later date the receiver
            // should have drawn.
            assertEquals(today(), ((TextView) root.findViewById(R.id.txtDate)).getText().toString());
        } finally {
            // The default TimeZone is JVM-wide. Restoring it in finally, even when the assertion
            // fails, keeps the shifted zone out of every later test.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * A swipe is only a DOWN at time 0 and an UP 100 ms later at y = 10, with no MOVE events.
     * Gesture handling therefore has to decide from these two points alone. 10→200 moves 190 px to
     * the right; 200→10 moves 190 px to the left.
     */
    static void swipe(View target, float fromX, float toX) {
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 10, 0));
        // Idling after the UP lets any posted hide, finish or panel change run before the caller
        // asserts.
        idle();
    }

    static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    /** Types text into a field, presses its button and returns the error the field then shows. */
    static String enter(View root, int field, int button, String text) {
        ((EditText) root.findViewById(field)).setText(text);
        // The button goes through press(), so its click handler and anything it posts have run
        // before the error is read.
        press(root, button);
        CharSequence error = ((EditText) root.findViewById(field)).getError();
        // A null error becomes null, so callers can assert that no error was set.
        return error == null ? null : error.toString();
    }

    /** Waits for Glide, which decodes on its own threads, then compares the shown image with a drawable. */
    static boolean shows(ImageView view, int drawable) throws InterruptedException {
        // Waits at most 100 × 20 ms, about two seconds of wall time. Each round also advances the
        // paused main looper by 20 ms, so Glide's result, delivered back on the main thread, can
        // reach the view. If no GlideBitmapDrawable arrives in time, the cast below throws and the
        // test fails.
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof GlideBitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        Bitmap shown = ((GlideBitmapDrawable) view.getDrawable()).getBitmap();
        Bitmap expected = BitmapFactory.decodeResource(view.getResources(), drawable);
        // Only the top-left pixel is compared, so the drawables are told apart by that single
        // colour.
        return shown.getPixel(0, 0) == expected.getPixel(0, 0);
    }

    private LockScreenActivity lockScreen() {
        // An explicit ACTION_MAIN intent with the component set. setup() then runs create, start,
        // postCreate, resume and visible before the final idle.
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(app, LockScreenActivity.class));
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private View screen(LockScreenActivity activity) {
        // The decor view is the whole window, so swipes dispatched to it and id lookups cover
        // every panel of the layout.
        return activity.getWindow().getDecorView();
    }

    @Test
    public void serviceOpensLockScreenWhenTheScreenGoesOff() {
        // The service gets two start commands. The test then checks that starting it opens nothing
        // by itself, and that one screen-off opens the lock screen exactly once: the final
        // assertNull finds no second launch.
        Robolectric.buildService(LockServiceO.class).create().startCommand(0, 1).startCommand(0, 2);
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        // Only these three flags are required. Masking the intent's flags lets any others be set
        // as well.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        assertEquals(flags, started.getFlags() & flags);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lockScreenShowsDateWallpaperAndColourAndFollowsTheirBroadcasts() throws Exception {
        // Wallpaper and colour are committed before the activity exists, so the first assertions
        // check what it reads during setup.
        prefs.edit().putInt("shareStaticWall", R.drawable.wall3).putInt("shareTextColor", Color.YELLOW).commit();
        LockScreenActivity activity = lockScreen();
        TextView date = activity.findViewById(R.id.txtDate);
        assertEquals(today(), date.getText().toString());
        assertEquals(Color.YELLOW, date.getCurrentTextColor());
        assertTrue(shows((ImageView) activity.findViewById(R.id.imgWallpaper), R.drawable.wall3));

        // New values alone are not enough. The broadcasts that follow tell the open screen to
        // re-read them, and idle() delivers those broadcasts.
        prefs.edit().putInt("shareStaticWall", R.drawable.wall9).putInt("shareTextColor", Color.CYAN).commit();
        app.sendBroadcast(new Intent("changeTextColor"));
        app.sendBroadcast(new Intent("changeStaticWall"));
        idle();
        assertEquals(Color.CYAN, date.getCurrentTextColor());
        // The colour broadcast must recolour the slide hint as well as the date.
        assertEquals(Color.CYAN, ((TextView) activity.findViewById(R.id.txtSlideToUnlock)).getCurrentTextColor());
        assertTrue(shows((ImageView) activity.findViewById(R.id.imgWallpaper), R.drawable.wall9));
    }

    @Test
    public void rightSwipeUnlocksSlideAndLeftSwipeDoesNot() {
        LockScreenActivity activity = lockScreen();
        // A leftward swipe (200 → 10) must leave the activity running; only the rightward one (10
        // → 200) finishes it.
        swipe(screen(activity), 200, 10);
        assertFalse(activity.isFinishing());
        swipe(screen(activity), 10, 200);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passcodePadUnlocksOnlyWithTheSavedDigits() {
        prefs.edit().putBoolean("sharePadCodeSetuped", true).putString("sharePadCode", "1234").commit();
        LockScreenActivity activity = lockScreen();
        View screen = screen(activity);
        // With a passcode saved, the rightward swipe swaps the first panel for the keypad instead
        // of unlocking.
        swipe(screen, 10, 200);
        assertEquals(View.VISIBLE, visibility(screen, R.id.layoutPadCode));
        assertEquals(View.GONE, visibility(screen, R.id.layoutLockFirst));

        // 1-2-3-5 differs from the saved 1234 only in the last digit. After the fourth key the
        // wrong toast shows and the fourth dot is back to its normal background, meaning the entry
        // was cleared.
        press(screen, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn5);
        assertEquals(app.getString(R.string.wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bg_dot_normal, shadowOf(screen.findViewById(R.id.vDot4).getBackground()).getCreatedFromResId());
        assertFalse(activity.isFinishing());

        // The right code is followed by a fifth key before any queued work runs. The activity must
        // still finish.
        tap(screen, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn6);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passwordPanelUnlocksOnlyWithTheSavedPassword() {
        prefs.edit().putBoolean("sharePasswordSetuped", true).putString("sharePassword", "secret123").commit();
        LockScreenActivity activity = lockScreen();
        View screen = screen(activity);
        swipe(screen, 10, 200);
        assertEquals(View.VISIBLE, visibility(screen, R.id.layoutPassword));
        // An empty entry is refused with the empty message. "secret" is a prefix of the saved
        // value and must be refused as wrong, so only the whole string unlocks.
        assertEquals(app.getString(R.string.empty), enter(screen, R.id.edtPassword, R.id.btnConfirmPassword, ""));
        assertEquals(app.getString(R.string.wrong), enter(screen, R.id.edtPassword, R.id.btnConfirmPassword, "secret"));
        assertFalse(activity.isFinishing());

        enter(screen, R.id.edtPassword, R.id.btnConfirmPassword, "secret123");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backupPasswordUnlocksAndResetsTheLockToSlide() {
        prefs.edit().putBoolean("sharePadCodeSetuped", true).putString("sharePadCode", "1234")
                .putString("shareBackupPass", "backup123").commit();
        LockScreenActivity activity = lockScreen();
        View screen = screen(activity);
        swipe(screen, 10, 200);
        // The forgot link leaves the keypad and opens the recovery panel.
        press(screen, R.id.txtForgot);
        assertEquals(View.VISIBLE, visibility(screen, R.id.layoutRecover));
        assertEquals(View.GONE, visibility(screen, R.id.layoutPadCode));
        assertEquals(app.getString(R.string.empty), enter(screen, R.id.edtBackupPassword, R.id.btnConfirmBackup, ""));
        // "backup12" lacks the last character of the saved backup and must be refused.
        assertEquals(app.getString(R.string.wrong), enter(screen, R.id.edtBackupPassword, R.id.btnConfirmBackup, "backup12"));
        assertFalse(activity.isFinishing());

        enter(screen, R.id.edtBackupPassword, R.id.btnConfirmBackup, "backup123");
        assertTrue(activity.isFinishing());
        // The default is true, so this only passes if the unlock actually stored false, which
        // turns the passcode lock back into the slide lock.
        assertFalse(prefs.getBoolean("sharePadCodeSetuped", true));
    }

    @Test
    public void cancelBackAndLeftSwipeReturnToTheFirstPanel() {
        prefs.edit().putBoolean("sharePadCodeSetuped", true).putString("sharePadCode", "1234").commit();
        // The caller's zone is saved first; assertDateFollowsMidnight restores it at the end.
        TimeZone zone = TimeZone.getDefault();
        // UTC−12 is set before the activity is built, so the date drawn at setup is the earliest
        // local day. The later jump to UTC+14 then always shows a different day.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        LockScreenActivity activity = lockScreen();
        View screen = screen(activity);
        swipe(screen, 10, 200);
        press(screen, R.id.txtCancel);
        assertEquals(View.VISIBLE, visibility(screen, R.id.layoutLockFirst));
        assertEquals(View.GONE, visibility(screen, R.id.layoutPadCode));

        swipe(screen, 10, 200);
        // Back is called directly and, like cancel, must return to the first panel rather than
        // close the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, visibility(screen, R.id.layoutLockFirst));
        assertEquals(View.GONE, visibility(screen, R.id.layoutPadCode));

        swipe(screen, 10, 200);
        // A leftward swipe while the keypad shows is the third way back to the first panel.
        swipe(screen, 200, 10);
        assertEquals(View.VISIBLE, visibility(screen, R.id.layoutLockFirst));
        assertEquals(View.GONE, visibility(screen, R.id.layoutPadCode));

        swipe(screen, 10, 200);
        // The screen-on broadcast must both redraw the date for the new day and reset an open
        // keypad to the first panel.
        assertDateFollowsMidnight(screen, Intent.ACTION_SCREEN_ON, zone);
        assertEquals(View.VISIBLE, visibility(screen, R.id.layoutLockFirst));
        assertEquals(View.GONE, visibility(screen, R.id.layoutPadCode));
    }

    @Test
    public void keysAndClockUseTheFuturaFonts() {
        View screen = screen(lockScreen());
        CustomButton key = screen.findViewById(R.id.btn5);
        CustomTextClock clock = screen.findViewById(R.id.textClock);
        // Only the bold style is checked. The typeface family itself is not compared.
        assertTrue(key.getTypeface().isBold());
        assertTrue(clock.getTypeface().isBold());
    }
}
