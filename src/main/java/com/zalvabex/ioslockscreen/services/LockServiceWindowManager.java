/*
 * Shows a full-screen overlay window that acts as a lock screen and moves it between a first slide
 * panel, a four-digit pad, a password panel and a recovery panel in response to touches, clicks
 * and broadcasts. onCreate opens the shared preferences and then builds the overlay: it inflates
 * the layout, binds views and listeners, and adds the window once. onStartCommand registers a
 * receiver for screen-off and custom actions, and that receiver drives the display changes. Pad
 * input is kept in countEnteredPad and padCode, while the dots are drawn and the code is checked
 * in the receiver, triggered by a "dotNumberESC" broadcast the service sends to itself. The
 * overlay is hidden by a right swipe when no lock method is set up, by a matching pad code, by a
 * matching password, or by a matching backup password.
 */
package com.zalvabex.ioslockscreen.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvabex.ioslockscreen.LockViewGroup;
import com.zalvabex.ioslockscreen.Manifest;
import com.zalvabex.ioslockscreen.R;
import com.zalvabex.ioslockscreen.SharePreferencesManager;
import com.zalvabex.ioslockscreen.activities.ChooseLockTypeActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Started (not bound) service that owns the overlay window; it is its own click listener for the
 * pad digits and the cancel, forgot, confirm and cancel-recover controls.
 */
public class LockServiceWindowManager extends Service implements View.OnClickListener {

    /**
     * Because inflate is called with a non-null parent, it returns that parent, so this is the
     * LockViewGroup itself, and its visibility shows or hides the whole overlay.
     */
    private View lockScreen;
    private ViewGroup viewGroup;
    private WindowManager windowManager;
    /**
     * Built once in createLockScreen and used for the single addView call.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Loaded once in initView; the same Animation instances are reused across several views, for
     * example animVibration on all four dots.
     */
    private Animation animLeftToRight, animLockMoveLeft, animLockFirstMoveLeft, animFadeIn, animFadeOut, animVibration;
    private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnConfirmPass, btnConfirmBackupPass;
    private TextView btnCancelRecover, txtForgotPass, txtEnterPassword, txtEnterBackup, txtCancel, txtClock, txtDate, txtSlideToUnlock, txtTitleInput;
    private EditText edtPassword,edtBackupPassword;
    /**
     * The four pad indicator dots, filled in order as digits are entered.
     */
    private View vDot1, vDot2, vDot3, vDot4;
    private RelativeLayout layoutPadCode,layoutLockFirst;
    private LinearLayout layoutPassword,layoutRecover;
    private ImageView imgBlurPasscode, imgBlurPassword, imgWallpaper;
    private IntentFilter filter;
    private BroadcastReceiver receiver;
    private Intent intentESCCount;
    private SharePreferencesManager manager;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Cached lock-type flags; both are reread from preferences on every right swipe, so the
     * preference values decide which panel opens.
     */
    private boolean padCodeSetuped = false, passwordSetuped;
    /**
     * X coordinates of the last ACTION_DOWN and ACTION_UP on the overlay, used to classify a
     * swipe.
     */
    float x1, x2;
    /**
     * Compared against MotionEvent.getX differences, so it is in pixels; a horizontal move of 30
     * or less is not treated as a swipe.
     */
    private float MIN_DISTANCE = 30;
    /**
     * padCode collects digits as typed, so pressing 1 then 2 gives "12"; it is compared with
     * savedPadCode only once four digits are in.
     */
    private String padCode = "", savedPadCode = "", savedPassword;
    /**
     * Number of digits entered, kept between 0 and 4 by onClickNumber and set back to 0 by
     * resetDotEntered.
     */
    private int countEnteredPad = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is only used through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The preferences file name comes from SharePreferencesManager, and all keys read here are
        // fields of that same manager instance.
        manager = new SharePreferencesManager();
        sharedPreferences = getSharedPreferences(manager.shareManager, MODE_PRIVATE);
        // One editor is kept and reused by the boot handling and the backup-password path.
        editor = sharedPreferences.edit();
        // Must run after sharedPreferences is set, because initView reads saved pad code, colour
        // and wallpaper from it.
        createLockScreen();
    }

    private void createLockScreen() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Custom root group that the layout is inflated into and that becomes the overlay view.
        viewGroup = new LockViewGroup(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        lockScreen = inflater.inflate(R.layout.lock_screen_view, viewGroup);
        // The first slide panel, shown on boot, screen off and call end, and hidden by a right
        // swipe.
        layoutLockFirst = lockScreen.findViewById(R.id.layoutLockFirst);
        // initView has to come before the listener setup, because setOnClickView dereferences the
        // button fields it assigns.
        initView();

        setLockscreenListener();
        setOnClickView();

        // The boot flag is consumed here: when it is set, the overlay starts visible on its first
        // panel and the flag is cleared, so a later creation starts hidden until a screen-off
        // broadcast.
        if (sharedPreferences.getBoolean(manager.shareBootCompleted, false)) {
            lockScreen.setVisibility(View.VISIBLE);
            layoutLockFirst.setVisibility(View.VISIBLE);
            editor.putBoolean(manager.shareBootCompleted, false);
            editor.apply();
        } else lockScreen.setVisibility(View.GONE);


        // Window fills the screen in both directions.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        //set WindowType Param for version Oreo
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        else
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        // Translucent format lets any transparent areas of the layout stay see-through.
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // FLAG_NOT_FOCUSABLE is not set, so the window can take focus and key input, which the
        // password fields need for typing.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // Hides the navigation bar in sticky immersive mode, so a swipe only shows it for a
        // moment.
        lockScreen.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        layoutParams.gravity = Gravity.TOP;
        // The window is added once, even while hidden; later code only toggles lockScreen
        // visibility, and onDestroy removes it.
        windowManager.addView(lockScreen, layoutParams);
    }

    /**
     * Routes every listed control to onClick; the backup confirm button is not listed, because
     * ForgotPassword sets its listener separately.
     */
    private void setOnClickView() {
        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        txtCancel.setOnClickListener(this);
        txtForgotPass.setOnClickListener(this);
        btnConfirmPass.setOnClickListener(this);
        btnCancelRecover.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: digits go to onClickNumber, and the other cases switch panels.
        switch (v.getId()) {
            case R.id.btn0:
                onClickNumber(0);
                break;
            case R.id.btn1:
                onClickNumber(1);
                break;
            case R.id.btn2:
                onClickNumber(2);
                break;
            case R.id.btn3:
                onClickNumber(3);
                break;
            case R.id.btn4:
                onClickNumber(4);
                break;
            case R.id.btn5:
                onClickNumber(5);
                break;
            case R.id.btn6:
                onClickNumber(6);
                break;
            case R.id.btn7:
                onClickNumber(7);
                break;
            case R.id.btn8:
                onClickNumber(8);
                break;
            case R.id.btn9:
                onClickNumber(9);
                break;
            case R.id.txtCancel:
                // Cancel on the pad clears both text fields and the pad state, then slides back to
                // the first panel.
                edtPassword.setText("");
                edtBackupPassword.setText("");
                resetDotEntered();
                layoutLockFirst.setVisibility(View.VISIBLE);
                layoutLockFirst.startAnimation(animLockFirstMoveLeft);
                layoutPadCode.setVisibility(View.GONE);
                layoutPadCode.startAnimation(animFadeOut);
                break;
            case R.id.txtForgot:
                // The pad state is cleared before the recovery panel replaces the pad.
                resetDotEntered();
                ForgotPassword();
                break;
            case R.id.btnConfirmPassword:
                ConfirmPassword();
                break;
            case R.id.btnCancelRecover:
                // Errors and text are cleared so the recovery panel opens clean next time; the
                // keyboard is hidden through the backup field's window token, which belongs to the
                // overlay window.
                edtBackupPassword.setError(null);
                edtPassword.setError(null);
                edtPassword.setText("");
                edtBackupPassword.setText("");
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(
                        INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(edtBackupPassword.getWindowToken(), 0);
                layoutPadCode.setVisibility(View.VISIBLE);
                layoutPadCode.startAnimation(animLockFirstMoveLeft);
                layoutRecover.setVisibility(View.GONE);
                layoutRecover.startAnimation(animLockMoveLeft);
                break;


        }
    }

    /**
     * The entered text is trimmed before both checks, so " abc " matches a stored "abc"; empty
     * input is rejected first, which means the "" default for a missing stored password is never
     * matched.
     */
    private void ConfirmPassword() {
        if (edtPassword.getText().toString().trim().equals(""))
            edtPassword.setError(getResources().getString(R.string.empty));
        else {
            // Read from preferences on every confirm, so a changed password takes effect without
            // relying on the cached savedPassword field.
            String password  = sharedPreferences.getString(manager.sharePassword, "");
            if (!edtPassword.getText().toString().trim().equals(password))
                edtPassword.setError(getResources().getString(R.string.wrong));
            else {
                // On a match, the field is cleared and both the password panel and the whole
                // overlay are hidden.
                edtPassword.setText("");
                layoutPassword.setVisibility(View.GONE);
                lockScreen.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Looks up every view, applies fonts and the saved text colour, loads the wallpaper and the
     * animations; it reads the saved pad code state first.
     */
    private void initView() {
        Typeface fontBold = Typeface.createFromAsset(getAssets(), "font/futura_bold.ttf");
        Typeface fontBook = Typeface.createFromAsset(getAssets(), "font/futura_book.ttf");
        padCodeSetuped = sharedPreferences.getBoolean(manager.sharePadCodeSetuped, false);
        // Cached copy used by the receiver's four-digit comparison; it only changes again on a
        // "changePassCode" broadcast.
        savedPadCode = sharedPreferences.getString(manager.sharePadCode, "");
        // Saved colour as an int, falling back to the white colour resource.
        int savedTextColor = sharedPreferences.getInt(manager.shareTextColor,getResources().getColor(R.color.white));


        imgBlurPasscode = lockScreen.findViewById(R.id.imgBlurPasscode);
        imgBlurPassword = lockScreen.findViewById(R.id.imgBlurPassword);

        imgWallpaper = lockScreen.findViewById(R.id.imgWallpaper);
        // The static wallpaper is stored as a drawable resource id, and Glide loads an int as a
        // resource.
        int savedStatic = sharedPreferences.getInt(manager.shareStaticWall, R.drawable.wall7);
        Glide.with(getApplicationContext()).load(savedStatic).into(imgWallpaper);

        layoutPadCode = lockScreen.findViewById(R.id.layoutPadCode);
        layoutRecover = lockScreen.findViewById(R.id.layoutRecover);
        layoutPassword = lockScreen.findViewById(R.id.layoutPassword);
        // The password and recovery panels start hidden; the pad panel's initial visibility comes
        // from the layout.
        layoutPassword.setVisibility(View.GONE);
        layoutRecover.setVisibility(View.GONE);

        btnConfirmPass = lockScreen.findViewById(R.id.btnConfirmPassword);
        btnConfirmBackupPass = lockScreen.findViewById(R.id.btnConfirmBackup);
        btnCancelRecover = lockScreen.findViewById(R.id.btnCancelRecover);

        txtEnterBackup = lockScreen.findViewById(R.id.txtEnterBackup);
        txtDate = lockScreen.findViewById(R.id.txtDate);
        txtSlideToUnlock = lockScreen.findViewById(R.id.txtSlideToUnlock);
        txtClock = lockScreen.findViewById(R.id.textClock);
        txtForgotPass = lockScreen.findViewById(R.id.txtForgot);
        txtEnterPassword = lockScreen.findViewById(R.id.txtEnterPassword);
        txtEnterPassword.setTypeface(fontBold);
        txtCancel = lockScreen.findViewById(R.id.txtCancel);
        txtTitleInput = lockScreen.findViewById(R.id.txtTitleInput);
        txtTitleInput.setTypeface(fontBold);

        // Same id as the lookup above, so this yields the same view before it is made visible and
        // given the book font.
        txtForgotPass = lockScreen.findViewById(R.id.txtForgot);
        txtForgotPass.setVisibility(View.VISIBLE);
        txtForgotPass.setTypeface(fontBook);
        txtCancel.setTypeface(fontBook);


        edtBackupPassword = lockScreen.findViewById(R.id.edtBackupPassword);
        edtPassword = lockScreen.findViewById(R.id.edtPassword);

        // Applies the saved colour to every text control; the "changeTextColor" case repeats this
        // list and has to be kept in step with it.
        btnConfirmPass.setTextColor(savedTextColor);
        btnCancelRecover.setTextColor(savedTextColor);
        btnConfirmBackupPass.setTextColor(savedTextColor);
        txtDate.setTextColor(savedTextColor);
        txtClock.setTextColor(savedTextColor);
        txtSlideToUnlock.setTextColor(savedTextColor);
        txtTitleInput.setTextColor(savedTextColor);
        txtEnterPassword.setTextColor(savedTextColor);
        txtCancel.setTextColor(savedTextColor);
        txtForgotPass.setTextColor(savedTextColor);
        txtEnterBackup.setTextColor(savedTextColor);
        edtBackupPassword.setTextColor(savedTextColor);
        edtPassword.setTextColor(savedTextColor);
        edtPassword.setHintTextColor(savedTextColor);
        edtBackupPassword.setHintTextColor(savedTextColor);

        // The date is set here and refreshed on screen off and when a call ends; it does not
        // update on its own.
        DisplayDate(txtDate);

        btn0 = lockScreen.findViewById(R.id.btn0);
        btn1 = lockScreen.findViewById(R.id.btn1);
        btn2 = lockScreen.findViewById(R.id.btn2);
        btn3 = lockScreen.findViewById(R.id.btn3);
        btn4 = lockScreen.findViewById(R.id.btn4);
        btn5 = lockScreen.findViewById(R.id.btn5);
        btn6 = lockScreen.findViewById(R.id.btn6);
        btn7 = lockScreen.findViewById(R.id.btn7);
        btn8 = lockScreen.findViewById(R.id.btn8);
        btn9 = lockScreen.findViewById(R.id.btn9);
        vDot1 = lockScreen.findViewById(R.id.vDot1);
        vDot2 = lockScreen.findViewById(R.id.vDot2);
        vDot3 = lockScreen.findViewById(R.id.vDot3);
        vDot4 = lockScreen.findViewById(R.id.vDot4);
        // One reusable intent; its action is set again before each send in onClickNumber and
        // resetDotEntered.
        intentESCCount = new Intent();

        animLeftToRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_to_right);
        animLockMoveLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_lock_move_left);
        animLockFirstMoveLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_lock_first_move_left);
        animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in);
        animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
        animVibration = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_vibration);
    }

    /**
     * Can run many times for one service instance; the previous receiver is unregistered first so
     * only one receiver handles the actions.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (receiver != null) unregisterReceiver(receiver);
        // Screen off is a system action; the remaining plain strings are custom actions sent by
        // this service or other parts of the app.
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("dotNumberESC");
        filter.addAction("changePassCode");
        filter.addAction("slideToUnLock");
        filter.addAction("changePassword");
        filter.addAction("changeStaticWall");
        filter.addAction("changeUriWall");
        filter.addAction("incomingCall");
        filter.addAction("callEnded");
        filter.addAction("changeTextColor");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Switches on the action string; each case only touches views and cached fields of
                // the service.
                switch (intent.getAction()) {
                    case Intent.ACTION_SCREEN_OFF:
                        // On screen off, all input and errors are cleared, the keyboard is hidden,
                        // the input panels are closed and the overlay is shown on its first panel
                        // with a fresh date, so the next wake always starts there.
                        edtPassword.setText("");
                        edtBackupPassword.setText("");
                        edtBackupPassword.setError(null);
                        edtPassword.setError(null);
                        resetDotEntered();
                        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(
                                INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(edtBackupPassword.getWindowToken(), 0);
                        inputMethodManager.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);
                        layoutPassword.setVisibility(View.GONE);
                        layoutRecover.setVisibility(View.GONE);
                        layoutPadCode.setVisibility(View.GONE);
                        lockScreen.setVisibility(View.VISIBLE);
                        layoutLockFirst.setVisibility(View.VISIBLE);
                        DisplayDate(txtDate);
                        break;
                    // Sent after every digit and every reset; it redraws the dots from
                    // countEnteredPad. Cases 1 to 3 only fill dots and never clear any, which
                    // works because the count only climbs by one from 0 and a reset goes through
                    // case 0.
                    case "dotNumberESC":
                        switch (countEnteredPad) {
                            case 0:
                                vDot1.setBackgroundResource(R.drawable.bg_dot_normal);
                                vDot2.setBackgroundResource(R.drawable.bg_dot_normal);
                                vDot3.setBackgroundResource(R.drawable.bg_dot_normal);
                                vDot4.setBackgroundResource(R.drawable.bg_dot_normal);
                                break;
                            case 1:
                                vDot1.setBackgroundResource(R.drawable.bg_dot_entered);
                                break;
                            case 2:
                                vDot1.setBackgroundResource(R.drawable.bg_dot_entered);
                                vDot2.setBackgroundResource(R.drawable.bg_dot_entered);
                                break;
                            case 3:
                                vDot1.setBackgroundResource(R.drawable.bg_dot_entered);
                                vDot2.setBackgroundResource(R.drawable.bg_dot_entered);
                                vDot3.setBackgroundResource(R.drawable.bg_dot_entered);
                                break;
                            case 4:
                                vDot1.setBackgroundResource(R.drawable.bg_dot_entered);
                                vDot2.setBackgroundResource(R.drawable.bg_dot_entered);
                                vDot3.setBackgroundResource(R.drawable.bg_dot_entered);
                                vDot4.setBackgroundResource(R.drawable.bg_dot_entered);
                                // With a saved code of "1234", presses 1, 2, 3, 4 build "1234" and
                                // hide the overlay; any other four digits reset the pad and shake
                                // all dots.
                                if (padCode.equals(savedPadCode)) {
                                    lockScreen.setVisibility(View.GONE);
                                    lockScreen.startAnimation(animFadeOut);
                                } else {
                                    // resetDotEntered sends another "dotNumberESC", which arrives
                                    // later with the count at 0 and clears all four dots.
                                    resetDotEntered();
                                    vDot1.startAnimation(animVibration);
                                    vDot2.startAnimation(animVibration);
                                    vDot3.startAnimation(animVibration);
                                    vDot4.startAnimation(animVibration);
                                }
                                break;
                        }
                        // the static wallpaper is reloaded after every dot update as well
                        Glide.with(context).load(sharedPreferences.getInt(manager.shareStaticWall, R.drawable.wall7)).into(imgWallpaper);
                        break;
                    case "changePassCode":
                        // The cached savedPadCode has to be refreshed here, because the four-digit
                        // check compares against the cached value rather than reading preferences.
                        padCodeSetuped = true;
                        savedPadCode = sharedPreferences.getString(manager.sharePadCode, "");
                        passwordSetuped = false;
                        break;
                    case "changePassword":
                        // Switches the cached flags to password mode and caches the stored
                        // password.
                        padCodeSetuped = false;
                        passwordSetuped = true;
                        savedPassword = sharedPreferences.getString(manager.sharePassword, "");
                        break;
                    case "changeStaticWall":
                        // Reloads the resource-id wallpaper saved by another component.
                        int savedStatic = sharedPreferences.getInt(manager.shareStaticWall, R.drawable.wall7);
                        Glide.with(context).load(savedStatic).into(imgWallpaper);
                        break;
                    case "changeUriWall":
                        // The wallpaper URI is stored as a string and parsed before Glide loads
                        // it.
                        String savedUri = sharedPreferences.getString(manager.shareUriWall, "");
                        Log.e("filePath", "received " + savedUri);
                        Uri uri = Uri.parse(savedUri);
                        Log.e("uri", String.valueOf(uri));
                        Glide.with(context).load(uri).into(imgWallpaper);
                        break;
                    case "slideToUnLock":
                        // Marks slide as the chosen lock type, clears both setup flags in
                        // preferences, then reads them back so the cached fields agree; the next
                        // right swipe then hides the overlay directly.
                        editor = sharedPreferences.edit();
                        editor.putBoolean(manager.shareSlideChosen, true);
                        editor.putBoolean(manager.sharePasswordChosen, false);
                        editor.putBoolean(manager.sharePadCodeChosen, false);
                        editor.putBoolean(manager.sharePadCodeSetuped, false);
                        editor.putBoolean(manager.sharePasswordSetuped, false);
                        editor.apply();
                        padCodeSetuped = sharedPreferences.getBoolean(manager.sharePadCodeSetuped, false);
                        passwordSetuped = sharedPreferences.getBoolean(manager.sharePasswordSetuped, false);
                        break;
                    case "incomingCall":
                        // The overlay is hidden for the duration of a call and shown again on its
                        // first panel, with a fresh date, when the call ends.
                        lockScreen.setVisibility(View.GONE);
                        break;
                    case "callEnded":
                        DisplayDate(txtDate);
                        lockScreen.setVisibility(View.VISIBLE);
                        layoutLockFirst.setVisibility(View.VISIBLE);
                        break;
                    case "changeTextColor":
                        // Same colour lookup and fallback as in initView, applied to the same set
                        // of controls.
                        int savedColor = sharedPreferences.getInt(manager.shareTextColor,getResources().getColor(R.color.white));
                        txtDate.setTextColor(savedColor);
                        txtClock.setTextColor(savedColor);
                        txtSlideToUnlock.setTextColor(savedColor);
                        txtTitleInput.setTextColor(savedColor);
                        txtEnterPassword.setTextColor(savedColor);
                        txtCancel.setTextColor(savedColor);
                        txtForgotPass.setTextColor(savedColor);
                        txtEnterBackup.setTextColor(savedColor);
                        btnConfirmPass.setTextColor(savedColor);
                        btnCancelRecover.setTextColor(savedColor);
                        btnConfirmBackupPass.setTextColor(savedColor);
                        edtBackupPassword.setTextColor(savedColor);
                        edtPassword.setTextColor(savedColor);
                        edtPassword.setHintTextColor(savedColor);
                        edtBackupPassword.setHintTextColor(savedColor);
                        break;
                }

            }
        };
        // From API 33, a runtime receiver must declare whether it is exported; here it is
        // registered as not exported. Before that, the app's own permission is passed, so only
        // senders holding it are delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // does not read its intent, so a null intent on restart makes no difference.
        return START_STICKY;
    }

    /**
     * Formats the current time with the default locale as abbreviated weekday, unpadded day,
     * abbreviated month and four-digit year.
     */
    public void DisplayDate(TextView txtDate) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM yyyy");


        txtDate.setText(simpleDateFormat.format(calendar.getTime()));

    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver and removes the overlay window added in createLockScreen; this
        // expects onStartCommand to have registered a receiver.
        super.onDestroy();
        unregisterReceiver(receiver);
        windowManager.removeView(lockScreen);

    }

    /**
     * Clears the count and the collected digits, then broadcasts so the receiver redraws all dots
     * as empty through case 0.
     */
    private void resetDotEntered() {
        countEnteredPad = 0;
        padCode = "";
        intentESCCount.setAction("dotNumberESC");
        sendBroadcast(intentESCCount);
    }

    /**
     * Replaces the pad with the recovery panel and sets the backup confirm listener again on every
     * call, replacing any earlier one.
     */
    private void ForgotPassword() {
        layoutRecover.setVisibility(View.VISIBLE);
        layoutRecover.startAnimation(animFadeIn);
        layoutPadCode.setVisibility(View.GONE);
        layoutPadCode.startAnimation(animFadeOut);
        btnConfirmBackupPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is flagged without touching the stored backup password.
                if (TextUtils.isEmpty(edtBackupPassword.getText().toString().trim())){
                    edtBackupPassword.setError(getResources().getString(R.string.empty));
                    return;
                } else if(sharedPreferences.getString(manager.shareBackupPass,"").equals(edtBackupPassword.getText().toString().trim())){
                    lockScreen.setVisibility(View.GONE);
                    editor.putBoolean(manager.sharePadCodeSetuped,false);
                    editor.apply();
                    Intent intent = new Intent();
                    intent.setAction("slideToUnLock");
                    sendBroadcast(intent);
                    edtBackupPassword.setText("");
                    layoutRecover.setVisibility(View.GONE);
                    layoutRecover.startAnimation(animFadeOut);
                    startActivity(new Intent(getApplicationContext(), ChooseLockTypeActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    edtBackupPassword.setError(getResources().getString(R.string.wrong));
                    return;
                }


            }
        });
    }

    /**
     * Adds one digit unless four are already entered, so after "1234" a fifth press is ignored;
     * the check against the saved code happens in the receiver, not here.
     */
    private void onClickNumber(int num) {
        if (countEnteredPad == 4) return;
        countEnteredPad++;
        padCode = padCode + num;
        intentESCCount.setAction("dotNumberESC");
        sendBroadcast(intentESCCount);
    }

    /**
     * Classifies each down/up pair on the overlay as a right or left swipe and moves between
     * panels accordingly.
     */
    private void setLockscreenListener() {
        lockScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only the X coordinate is tracked; vertical movement does not affect the
                        // swipe decision.
                        x1 = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        float deltaX = x2 - x1;
                        // Example: down at 100 and up at 150 gives 50, a right swipe; up at 120
                        // gives 20, which is ignored.
                        if (Math.abs(deltaX) > MIN_DISTANCE) {
                            if (x2 > x1) {
                                // A right swipe while recovering goes back to the pad without
                                // animation.
                                if (layoutRecover.getVisibility() == View.VISIBLE) {
                                    layoutRecover.setVisibility(View.GONE);
                                    layoutPadCode.setVisibility(View.VISIBLE);
                                } else {
                                    layoutLockFirst.setVisibility(View.GONE);
                                    layoutLockFirst.startAnimation(animFadeOut);
                                    // Flags are reread because other components write them; the
                                    // pad takes priority over the password, and with neither set
                                    // the overlay is simply hidden.
                                    passwordSetuped = sharedPreferences.getBoolean(manager.sharePasswordSetuped, false);
                                    padCodeSetuped = sharedPreferences.getBoolean(manager.sharePadCodeSetuped, false);
                                    if (padCodeSetuped) {
                                        if (layoutPadCode.getVisibility() == View.GONE) {
                                            layoutPadCode.setVisibility(View.VISIBLE);
                                            layoutPadCode.startAnimation(animLeftToRight);
                                        }
                                    } else if (passwordSetuped) {
                                        if (layoutPassword.getVisibility() == View.GONE) {
                                            layoutPassword.setVisibility(View.VISIBLE);
                                            layoutPassword.startAnimation(animLeftToRight);
                                        }

                                    } else {
                                        lockScreen.setVisibility(View.GONE);
                                        lockScreen.startAnimation(animLeftToRight);

                                    }
                                }
                            } else {
                                // A left swipe clears pad input, returns from whichever input
                                // panel is open to the first panel, and clears both fields and
                                // errors.
                                resetDotEntered();
                                if (layoutPadCode.getVisibility() == View.VISIBLE) {
                                    layoutPadCode.setVisibility(View.GONE);
                                    layoutPadCode.startAnimation(animLockMoveLeft);
                                    layoutLockFirst.setVisibility(View.VISIBLE);
                                    layoutLockFirst.startAnimation(animLockFirstMoveLeft);
                                } else if (layoutPassword.getVisibility() == View.VISIBLE) {
                                    layoutPassword.setVisibility(View.GONE);
                                    layoutPassword.startAnimation(animLockMoveLeft);
                                    layoutLockFirst.setVisibility(View.VISIBLE);
                                    layoutLockFirst.startAnimation(animLockFirstMoveLeft);
                                }
                                edtBackupPassword.setError(null);
                                edtPassword.setError(null);
                                edtPassword.setText("");
                                edtBackupPassword.setText("");
                                layoutRecover.setVisibility(View.GONE);
                                layoutPassword.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the view's own touch handling as well.
                return false;
            }
        });
    }
}
