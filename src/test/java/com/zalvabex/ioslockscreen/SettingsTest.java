/*
 * Robolectric tests for the settings screens reached from MainActivity: the wallpaper grid, the
 * lock-type chooser, passcode and password setup, backup-password setup and the current-lock
 * check. Each test seeds the "shareManager" preferences, builds one activity, drives it by clicks
 * and typed text, then checks the stored keys, the last app broadcast ("changeStaticWall",
 * "slideToUnLock", "changePassCode", "changePassword") and the next activity started. Choosing
 * slide, or passing the current-lock check, must clear both lock setup flags, which
 * assertResetToSlide checks.
 */
package com.zalvabex.ioslockscreen;

import static com.zalvabex.ioslockscreen.LockScreenTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvabex.ioslockscreen.activities.CheckCurrentPassActivity;
import com.zalvabex.ioslockscreen.activities.ChooseLockTypeActivity;
import com.zalvabex.ioslockscreen.activities.MainActivity;
import com.zalvabex.ioslockscreen.activities.SetupBackupPassActivity;
import com.zalvabex.ioslockscreen.activities.SetupPassCodeActivity;
import com.zalvabex.ioslockscreen.activities.SetupPasswordActivity;
import com.zalvabex.ioslockscreen.activities.WallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("shareManager", Context.MODE_PRIVATE);

    /**
     * Local copies of the looper helpers. This press() looks ids up from an Activity rather than a
     * root View.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static void press(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            idle();
        }
    }

    /**
     * setText is not followed by idle(); the typed text matters only when a later press() runs the
     * button.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the action of the most recent broadcast, or null when none was sent in this test.
     */
    private String lastBroadcast() {
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }

    /**
     * A 480 × 4000 exact layout makes the grid tall enough to bind every row. 14 items in 3
     * columns need 5 rows, and findViewHolderForAdapterPosition would give null for rows that were
     * never laid out.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    @Test
    public void wallpaperGridChecksOnlyTheTappedWallpaper() {
        // Index 2 is saved as the selection, so its check mark must show on first bind.
        prefs.edit().putInt("shareWallSelected", 2).commit();
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rvWallpaper);
        layOut(grid);
        assertEquals(14, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgChosenWall).getVisibility());

        // Tapping position 4 must store index 4 and drawable wall5: positions count from 0 and the
        // drawable names from 1.
        grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.imgWallpaper).performClick();
        // Laying out again rebinds the items, so the loop sees the marks as they are after the
        // tap.
        layOut(grid);
        for (int i = 0; i < 14; i++) {
            View item = grid.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(i == 4 ? View.VISIBLE : View.GONE, item.findViewById(R.id.imgChosenWall).getVisibility());
        }
        assertEquals(4, prefs.getInt("shareWallSelected", 0));
        assertEquals(R.drawable.wall5, prefs.getInt("shareStaticWall", 0));
        assertEquals("changeStaticWall", lastBroadcast());
    }

    @Test
    public void lockTypeOpensChooserOrCurrentLockCheckFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no lock set, either entry opens the chooser straight away. Once a passcode is set
        // up, it opens the current-lock check with "passcode" as its extra.
        main.findViewById(R.id.txtLockType).performClick();
        assertEquals(ChooseLockTypeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        prefs.edit().putBoolean("sharePadCodeSetuped", true).commit();
        main.findViewById(R.id.imgChooseLock).performClick();
        Intent check = shadowOf(main).getNextStartedActivity();
        assertEquals(CheckCurrentPassActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("passcode", check.getStringExtra("currentPass"));
    }

    @Test
    public void chooserSavesSlideAndOpensSetupScreens() {
        ActivityController<ChooseLockTypeActivity> controller = Robolectric.buildActivity(ChooseLockTypeActivity.class).setup();
        ChooseLockTypeActivity activity = controller.get();
        // On first open only the slide option is checked.
        assertEquals(R.drawable.check, resId(((ImageView) activity.findViewById(R.id.imgCheckSlide)).getDrawable()));
        assertEquals(R.drawable.uncheck, resId(((ImageView) activity.findViewById(R.id.imgCheckPasscode)).getDrawable()));

        activity.findViewById(R.id.txtPasscode).performClick();
        // Choosing passcode or password opens its setup screen rather than saving the choice here.
        assertEquals(SetupPassCodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.imgCheckPassword).performClick();
        assertEquals(SetupPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back from a setup screen that saved a passcode: the marks follow the saved choice.
        prefs.edit().putBoolean("sharePadCodeChosen", true).putBoolean("shareSlideChosen", false).commit();
        // Pause and resume must re-read the chosen flags, so the marks follow the saved passcode
        // choice.
        controller.pause().resume();
        assertEquals(R.drawable.check, resId(((ImageView) activity.findViewById(R.id.imgCheckPasscode)).getDrawable()));
        assertEquals(R.drawable.uncheck, resId(((ImageView) activity.findViewById(R.id.imgCheckSlide)).getDrawable()));

        // Choosing slide clears both other choices, broadcasts "slideToUnLock" and finishes the
        // chooser.
        activity.findViewById(R.id.txtSlide).performClick();
        assertTrue(prefs.getBoolean("shareSlideChosen", false));
        assertFalse(prefs.getBoolean("sharePadCodeChosen", true));
        assertFalse(prefs.getBoolean("sharePasswordChosen", true));
        assertEquals("slideToUnLock", lastBroadcast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passcodeSetupAsksTwiceAndOpensBackupPassword() {
        SetupPassCodeActivity activity = Robolectric.buildActivity(SetupPassCodeActivity.class).setup().get();
        // 1-2-3-4 is taken as the first entry. The extra 9, pressed before queued work runs, must
        // not stop the title from changing to the re-enter prompt.
        tap(activity.getWindow().getDecorView(), R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn9);
        assertEquals(app.getString(R.string.reenter_passcode), ((TextView) activity.findViewById(R.id.txtTitleInput)).getText().toString());
        // 4-3-2-1 does not match the first entry: a toast shows, nothing starts and the screen
        // stays open for another try.
        press(activity, R.id.btn4, R.id.btn3, R.id.btn2, R.id.btn1);
        assertEquals(app.getString(R.string.passcodeNotMatch), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // The matching second entry opens backup-password setup, passing the new passcode and the
        // flag saying it came from passcode setup.
        press(activity, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4);
        Intent backup = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupBackupPassActivity.class.getName(), backup.getComponent().getClassName());
        assertTrue(backup.getBooleanExtra("startFromPassCode", false));
        assertEquals("1234", backup.getStringExtra("passcode"));
    }

    @Test
    public void backupPasswordChecksBothFieldsThenSavesThePasscode() {
        Intent intent = new Intent(app, SetupBackupPassActivity.class).putExtra("startFromPassCode", true).putExtra("passcode", "1234");
        SetupBackupPassActivity activity = Robolectric.buildActivity(SetupBackupPassActivity.class, intent).setup().get();
        // Each row holds the backup field, the confirm field and the exact toast expected. After
        // every refused row nothing may be stored.
        String[][] refused = {{"", "", "Empty"}, {"backup123", "", "Please fill out all fields"},
                {"short", "short", "Password length must be more than 8 character"},
                {"backup123", "backup124", "Password is not match"}};
        for (String[] input : refused) {
            type(activity, R.id.edtBackupPass, input[0]);
            type(activity, R.id.edtConfirmBackupPass, input[1]);
            press(activity, R.id.btnConfirm);
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
            assertFalse(prefs.contains("shareBackupPass"));
        }
        // The last refused row left "backup123" in the first field, so only the confirm field
        // needs retyping to match.
        type(activity, R.id.edtConfirmBackupPass, "backup123");
        press(activity, R.id.btnConfirm);
        assertEquals("backup123", prefs.getString("shareBackupPass", null));
        // Saving the backup also stores the passcode carried in the intent and marks it set up and
        // chosen.
        assertEquals("1234", prefs.getString("sharePadCode", null));
        assertTrue(prefs.getBoolean("sharePadCodeSetuped", false));
        assertTrue(prefs.getBoolean("sharePadCodeChosen", false));
        assertEquals("changePassCode", lastBroadcast());
    }

    @Test
    public void passwordSetupChecksBothFieldsThenSavesThePassword() {
        SetupPasswordActivity activity = Robolectric.buildActivity(SetupPasswordActivity.class).setup().get();
        // The same checks for the password screen, with the toasts taken from string resources.
        // The second row fills only the confirm field.
        Object[][] refused = {{"", "", R.string.empty}, {"", "secret123", R.string.fillout},
                {"short", "short", R.string.morethan8}, {"secret123", "secret124", R.string.notMatch}};
        for (Object[] input : refused) {
            type(activity, R.id.edtPass, (String) input[0]);
            type(activity, R.id.edtConfirmPass, (String) input[1]);
            press(activity, R.id.btnConfirm);
            assertEquals(app.getString((Integer) input[2]), ShadowToast.getTextOfLatestToast());
            assertFalse(prefs.contains("sharePassword"));
        }
        type(activity, R.id.edtPass, "secret123");
        type(activity, R.id.edtConfirmPass, "secret123");
        press(activity, R.id.btnConfirm);
        assertEquals("secret123", prefs.getString("sharePassword", null));
        assertTrue(prefs.getBoolean("sharePasswordSetuped", false));
        assertTrue(prefs.getBoolean("sharePasswordChosen", false));
        assertEquals("changePassword", lastBroadcast());
    }

    /**
     * The check both lock types must pass: setup flags false, slide chosen, "slideToUnLock"
     * broadcast and the chooser opened next.
     */
    private void assertResetToSlide(Activity activity) {
        assertFalse(prefs.getBoolean("sharePadCodeSetuped", true));
        assertFalse(prefs.getBoolean("sharePasswordSetuped", true));
        assertTrue(prefs.getBoolean("shareSlideChosen", false));
        assertEquals("slideToUnLock", lastBroadcast());
        assertEquals(ChooseLockTypeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void currentPasswordMustMatchBeforeTheLockIsReset() {
        prefs.edit().putBoolean("sharePasswordSetuped", true).putString("sharePassword", "secret123").commit();
        Intent intent = new Intent(app, CheckCurrentPassActivity.class).putExtra("currentPass", "password");
        CheckCurrentPassActivity activity = Robolectric.buildActivity(CheckCurrentPassActivity.class, intent).setup().get();
        EditText field = activity.findViewById(R.id.edtCurrentPass);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutCurrentPassword).getVisibility());
        press(activity, R.id.btnConfirmCurrentPass);
        // Confirming an empty field sets the empty error on the field itself rather than showing a
        // toast.
        assertEquals(app.getString(R.string.empty), field.getError().toString());
        type(activity, R.id.edtCurrentPass, "secret12");
        press(activity, R.id.btnConfirmCurrentPass);
        assertEquals(app.getString(R.string.wrong), field.getError().toString());
        // A wrong entry leaves the password lock in place.
        assertTrue(prefs.getBoolean("sharePasswordSetuped", false));

        // Spaces around the right password are still accepted, so the entry is trimmed before it
        // is compared.
        type(activity, R.id.edtCurrentPass, " secret123 ");
        press(activity, R.id.btnConfirmCurrentPass);
        assertResetToSlide(activity);
    }

    @Test
    public void currentPasscodeMustMatchBeforeTheLockIsReset() {
        prefs.edit().putBoolean("sharePadCodeSetuped", true).putString("sharePadCode", "1234").commit();
        Intent intent = new Intent(app, CheckCurrentPassActivity.class).putExtra("currentPass", "passcode");
        CheckCurrentPassActivity activity = Robolectric.buildActivity(CheckCurrentPassActivity.class, intent).setup().get();
        press(activity, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn5);
        assertEquals(app.getString(R.string.wrong), ShadowToast.getTextOfLatestToast());
        // After a wrong code the fourth dot shows bg_dot_normal_set, the background this screen
        // uses, which differs from the lock screen's.
        assertEquals(R.drawable.bg_dot_normal_set, resId(activity.findViewById(R.id.vDot4).getBackground()));
        assertTrue(prefs.getBoolean("sharePadCodeSetuped", false));

        // The right code is followed by a fifth key before queued work runs, and the reset must
        // still happen.
        tap(activity.getWindow().getDecorView(), R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn6);
        assertResetToSlide(activity);
    }
}
