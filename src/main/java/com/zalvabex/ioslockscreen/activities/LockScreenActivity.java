/*
 * Runs a full-screen lock screen that shows above the system keyguard and closes only when the
 * user unlocks it by a right swipe, a four-digit pad code, a typed password or a backup password.
 * Settings live in shared preferences: the mode flags are re-read on each right swipe, while the
 * stored codes, wallpaper and text colour are loaded at start and refreshed when the named
 * broadcasts the receiver listens for arrive. Pad digits go through a broadcast loop: a key press
 * updates the count and digit string and broadcasts, and the receiver redraws the dots and checks
 * the code at the fourth digit. Screens are swapped by visibility, with back, cancel and left
 * swipes returning toward the first screen.
 */
package com.zalvabex.ioslockscreen.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalvabex.ioslockscreen.Manifest;
import com.zalvabex.ioslockscreen.R;
import com.zalvabex.ioslockscreen.SharePreferencesManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import trikita.anvil.RenderableView;

/**
 * Touches are handled directly in onTouchEvent; the listener interfaces route key, cancel and
 * confirm clicks into onClick.
 */
public class LockScreenActivity extends Activity implements GestureDetector.OnGestureListener,View.OnClickListener {
    /**
     * Btn, TxtView
     */
    private TextView txtDate, txtSlideToUnlock, txtClock, txtForgotPass, txtEnterPassword,
            txtCancel, txtTitleInput, btnCancelRecover, txtEnterBackup;
    private Button btnConfirmPass, btnConfirmBackupPass,
            btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
    private EditText edtBackupPassword, edtPassword;
    private View vDot1, vDot2, vDot3, vDot4;
    private ImageView imgWallpaper;


    /**
     * Horizontal touch positions in pixels taken on finger down and finger up; their difference
     * decides whether a touch is a swipe and in which direction.
     */
    float x1, x2;
    /**
     * Unlock mode flags: pad code wins over password when both are true, and when neither is set a
     * right swipe unlocks at once.
     */
    private boolean padCodeSetuped = false, passwordSetuped;

    /**
     * Minimum horizontal travel in pixels for a swipe. Down at 100 and up at 200 gives 100, a
     * swipe; up at 150 gives 50, which is ignored.
     */
    private float MIN_DISTANCE = 70;

    private IntentFilter filter;
    private BroadcastReceiver receiver;
    private LinearLayout layoutPassword, layoutRecover;
    private RelativeLayout layoutLockFirst, layoutLockScreen, layoutPadCode;
    private Intent intentESCCount;
    private SharePreferencesManager manager;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * padCode holds the digits typed so far as text; savedPadCode is the stored code it is
     * compared with, loaded in initView and again on the changePassCode broadcast.
     */
    private Animation animFadeIn, animFadeOut, animVibration, animLeftToRight, animLockMoveLeft, animLockFirstMoveLeft; private String padCode = "", savedPadCode = "", savedPassword;
    /**
     * Count of pad digits entered, held between 0 and 4 by onClickNumber and set back to 0 by
     * resetDotEntered; the receiver reads it to decide how many dots to fill.
     */
    private int countEnteredPad = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this window appear over the system keyguard, so it is seen as soon as the screen
        // turns on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // On Lollipop and later the window paints its own status bar background instead of a
        // translucent one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // When the renderable view renders, view() replaces the content with the inflated layout
        // and wires everything up. Order matters: preferences must exist before initView reads
        // them, and views must be found before listeners are attached and before the receiver,
        // whose cases touch those views, is registered.
        setContentView(new RenderableView(this) {
            @Override
            public void view() {
                LockScreenActivity.this.setContentView(R.layout.lock_screen_view);
                manager = new SharePreferencesManager();
                sharedPreferences = LockScreenActivity.this.getSharedPreferences(manager.shareManager, Context.MODE_PRIVATE);
                editor = sharedPreferences.edit();
                initView();
                setOnClickView();
                LockScreenActivity.this.registerReceiver();
            }
        });
    }

    /**
     * Builds the filter for screen-on plus the app's own action names and registers one receiver
     * that handles them all; it is unregistered in onDestroy.
     */
    private void registerReceiver() {
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("dotNumberESC");
        filter.addAction("changePassCode");
        filter.addAction("slideToUnLock");
        filter.addAction("changePassword");
        filter.addAction("changeStaticWall");
        filter.addAction("changeTextColor");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each case either resets the screen, redraws the pad dots, or reloads one setting
                // from shared preferences into the fields or views.
                switch (intent.getAction()) {

                    // Each time the screen turns on, typed text, errors and entered digits are
                    // cleared and only the first screen is left visible, so a half-finished unlock
                    // never carries over.
                    case Intent.ACTION_SCREEN_ON:
                        edtPassword.setText("");
                        edtBackupPassword.setText("");
                        edtBackupPassword.setError(null);
                        edtPassword.setError(null);
                        resetDotEntered();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        // Both fields are hidden from the keyboard since either may have had
                        // focus.
                        imm.hideSoftInputFromWindow(edtBackupPassword.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);
                        layoutPassword.setVisibility(View.GONE);
                        layoutRecover.setVisibility(View.GONE);
                        layoutPadCode.setVisibility(View.GONE);
                        layoutLockFirst.setVisibility(View.VISIBLE);
                        // Refreshes the date, which is otherwise set only once in initView.
                        DisplayDate(txtDate);
                        break;

                    // Reached after every digit press and every reset; countEnteredPad decides how
                    // many dots are drawn as entered.
                    case "dotNumberESC":
                        switch (countEnteredPad){
                            // Only case 0 returns dots to normal; cases 1 to 3 just fill dots,
                            // which is enough because counting always climbs from 0 one step at a
                            // time.
                            case 0:vDot1.setBackgroundResource(R.drawable.bg_dot_normal);
                                vDot2.setBackgroundResource(R.drawable.bg_dot_normal);
                                vDot3.setBackgroundResource(R.drawable.bg_dot_normal);
                                vDot4.setBackgroundResource(R.drawable.bg_dot_normal);break;
                            case 1:vDot1.setBackgroundResource(R.drawable.bg_dot_entered);
                                break;
                            case 2:vDot1.setBackgroundResource(R.drawable.bg_dot_entered);
                                vDot2.setBackgroundResource(R.drawable.bg_dot_entered);
                                break;
                            case 3:vDot1.setBackgroundResource(R.drawable.bg_dot_entered);
                                vDot2.setBackgroundResource(R.drawable.bg_dot_entered);
                                vDot3.setBackgroundResource(R.drawable.bg_dot_entered);
                                break;
                            case 4:vDot1.setBackgroundResource(R.drawable.bg_dot_entered);
                                vDot2.setBackgroundResource(R.drawable.bg_dot_entered);
                                vDot3.setBackgroundResource(R.drawable.bg_dot_entered);
                                vDot4.setBackgroundResource(R.drawable.bg_dot_entered);
                                // At the fourth digit the typed string is compared with the stored
                                // one. Pressing 1, 2, 3, 4 gives padCode "1234", which must equal
                                // savedPadCode for the activity to close.
                                if (padCode.equals(savedPadCode)){
                                    finish();
                                }else {
                                    Toast.makeText(context, getText(R.string.wrong), Toast.LENGTH_SHORT).show();
                                    vDot1.startAnimation(animVibration);
                                    vDot2.startAnimation(animVibration);
                                    vDot3.startAnimation(animVibration);
                                    vDot4.startAnimation(animVibration);
                                    // A wrong code shakes the dots and resets, which sends another
                                    // dot broadcast with count 0 so the dots return to normal.
                                    resetDotEntered();
                                }
                                break;
                        }
                        break;
                    // A new pad code was saved elsewhere: switches this screen to pad mode and
                    // reloads the code to compare against.
                    case "changePassCode":
                        padCodeSetuped = true;
                        savedPadCode = sharedPreferences.getString(manager.sharePadCode,"");
                        passwordSetuped = false;
                        break;

                    // Switches stored settings to plain slide-to-unlock by turning on the slide
                    // choice and turning off every pad and password flag, then saves with apply.
                    case "slideToUnLock":
                        editor = sharedPreferences.edit();
                        editor.putBoolean(manager.shareSlideChosen,true);
                        editor.putBoolean(manager.sharePasswordChosen,false);
                        editor.putBoolean(manager.sharePadCodeChosen,false);
                        editor.putBoolean(manager.sharePadCodeSetuped,false);
                        editor.putBoolean(manager.sharePasswordSetuped,false);
                        padCodeSetuped = sharedPreferences.getBoolean(manager.sharePadCodeSetuped,false);
                        passwordSetuped = sharedPreferences.getBoolean(manager.sharePasswordSetuped,false);
                        editor.apply();
                        break;

                    // A new password was saved elsewhere: switches to password mode and reloads
                    // the stored password.
                    case "changePassword":
                        padCodeSetuped = false;
                        passwordSetuped = true;
                        savedPassword = sharedPreferences.getString(manager.sharePassword,"");
                        break;

                    // The stored value is a drawable resource id, with wall7 as the default,
                    // loaded into the background image through Glide.
                    case "changeStaticWall":
                        int staticWall = sharedPreferences.getInt(manager.shareStaticWall,R.drawable.wall7);
                        Glide.with(context).load(staticWall).into(imgWallpaper);
                        break;

                    // Applies the stored colour, white by default, to the same set of texts,
                    // buttons, fields and hints that initView colours.
                    case "changeTextColor":
                        int textColor = sharedPreferences.getInt(manager.shareTextColor,getResources().getColor(R.color.white));
                        txtDate.setTextColor(textColor);txtClock.setTextColor(textColor);txtSlideToUnlock.setTextColor(textColor);txtTitleInput.setTextColor(textColor);
                        txtEnterPassword.setTextColor(textColor);txtCancel.setTextColor(textColor);txtForgotPass.setTextColor(textColor);txtEnterBackup.setTextColor(textColor);
                        btnConfirmPass.setTextColor(textColor);btnCancelRecover.setTextColor(textColor);btnConfirmBackupPass.setTextColor(textColor);
                        edtBackupPassword.setTextColor(textColor);edtPassword.setTextColor(textColor);
                        edtPassword.setHintTextColor(textColor);
                        edtBackupPassword.setHintTextColor(textColor);
                        break;
                }
            }
        };
        // On Android 13 and later a runtime receiver must declare whether it is exported; here it
        // is not. Earlier versions register with the app's permission string, so only senders
        // holding that permission are delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    /**
     * Finds all views, loads fonts, stored pad code, wallpaper and text colour, and loads the
     * animations; every later method depends on these fields being set here first.
     */
    private void initView() {
        layoutLockFirst = findViewById(R.id.layoutLockFirst);
        layoutLockScreen = findViewById(R.id.layoutLockScreen);
        Typeface fontBold = Typeface.createFromAsset(getAssets(), "font/futura_bold.ttf");
        Typeface fontBook = Typeface.createFromAsset(getAssets(), "font/futura_book.ttf");

        // Only the pad code setting is loaded here; the password is read from preferences when it
        // is confirmed.
        padCodeSetuped = sharedPreferences.getBoolean(manager.sharePadCodeSetuped,false);
        savedPadCode = sharedPreferences.getString(manager.sharePadCode,"");
        int textColor = sharedPreferences.getInt(manager.shareTextColor,getResources().getColor(R.color.white));

        imgWallpaper = findViewById(R.id.imgWallpaper);
        int staticWall = sharedPreferences.getInt(manager.shareStaticWall,R.drawable.wall7);
        // The application context is used for Glide here, while the receiver loads with its own
        // context.
        Glide.with(getApplicationContext()).load(staticWall).into(imgWallpaper);

        layoutLockFirst = findViewById(R.id.layoutLockFirst);
        layoutLockFirst.setVisibility(View.VISIBLE);
        layoutPadCode = findViewById(R.id.layoutPadCode);
        layoutRecover = findViewById(R.id.layoutRecover);
        layoutPassword = findViewById(R.id.layoutPassword);
        layoutPassword.setVisibility(View.GONE);
        layoutRecover.setVisibility(View.GONE);
        btnConfirmPass = findViewById(R.id.btnConfirmPassword);
        btnConfirmBackupPass = findViewById(R.id.btnConfirmBackup);
        btnCancelRecover = findViewById(R.id.btnCancelRecover);
        txtEnterBackup = findViewById(R.id.txtEnterBackup);
        txtDate = findViewById(R.id.txtDate);
        txtSlideToUnlock = findViewById(R.id.txtSlideToUnlock);
        txtClock = findViewById(R.id.textClock);
        txtForgotPass = findViewById(R.id.txtForgot);
        txtEnterPassword = findViewById(R.id.txtEnterPassword);
        txtEnterPassword.setTypeface(fontBold);
        txtCancel = findViewById(R.id.txtCancel);
        txtTitleInput = findViewById(R.id.txtTitleInput);
        txtTitleInput.setTypeface(fontBold);

        txtForgotPass = findViewById(R.id.txtForgot);
        txtForgotPass.setVisibility(View.VISIBLE);
        txtForgotPass.setTypeface(fontBook);
        txtCancel.setTypeface(fontBook);

        edtBackupPassword = findViewById(R.id.edtBackupPassword);
        edtPassword = findViewById(R.id.edtPassword);

        btnConfirmPass.setTextColor(textColor);
        btnCancelRecover.setTextColor(textColor);
        btnConfirmBackupPass.setTextColor(textColor);
        txtDate.setTextColor(textColor);
        txtClock.setTextColor(textColor);
        txtSlideToUnlock.setTextColor(textColor);
        txtTitleInput.setTextColor(textColor);
        txtEnterPassword.setTextColor(textColor);
        txtCancel.setTextColor(textColor);
        txtForgotPass.setTextColor(textColor);
        txtEnterBackup.setTextColor(textColor);
        edtBackupPassword.setTextColor(textColor);
        edtPassword.setTextColor(textColor);
        edtPassword.setHintTextColor(textColor);
        edtBackupPassword.setHintTextColor(textColor);
        // Shows the current date once at start; the screen-on case refreshes it.
        DisplayDate(txtDate);

        btn0 = findViewById(R.id.btn0); btn1 = findViewById(R.id.btn1); btn2 = findViewById(R.id.btn2);
        btn3 = findViewById(R.id.btn3); btn4 = findViewById(R.id.btn4); btn5 = findViewById(R.id.btn5);
        btn6 = findViewById(R.id.btn6); btn7 = findViewById(R.id.btn7); btn8 = findViewById(R.id.btn8);
        btn9 = findViewById(R.id.btn9);

        vDot1 = findViewById(R.id.vDot1); vDot2 = findViewById(R.id.vDot2);
        vDot3 = findViewById(R.id.vDot3); vDot4 = findViewById(R.id.vDot4);

        //Pad code
        intentESCCount = new Intent();
        // Animations are loaded once and reused for every screen change; the shake is used on the
        // dots after a wrong pad code.
        animLeftToRight = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_left_to_right);
        animLockMoveLeft = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_lock_move_left);
        animLockFirstMoveLeft = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_lock_first_move_left);
        animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_fade_in);
        animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_fade_out);
        animVibration = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.anim_vibration);

    }

    /**
     * Routes digit keys, cancel, forgot, password confirm and recovery cancel to onClick. The
     * backup confirm button is not set here; it gets its listener in ForgotPassword.
     */
    private void setOnClickView() {
        btn0.setOnClickListener(this); btn1.setOnClickListener(this);btn2.setOnClickListener(this);btn3.setOnClickListener(this); btn4.setOnClickListener(this);
        btn5.setOnClickListener(this); btn6.setOnClickListener(this);btn7.setOnClickListener(this);btn8.setOnClickListener(this); btn9.setOnClickListener(this);
        txtCancel.setOnClickListener(this); txtForgotPass.setOnClickListener(this); btnConfirmPass.setOnClickListener(this);
        btnCancelRecover.setOnClickListener(this);
    }

    /**
     * Trimmed input is checked in two steps: empty input gets the empty error, otherwise it must
     * equal the stored password, and only then is the field cleared and the activity closed.
     */
    private void ConfirmPassword() {
        if (edtPassword.getText().toString().trim().equals("")) {
            edtPassword.setError(getResources().getString(R.string.empty));
        } else if (!edtPassword.getText().toString().trim().equals(sharedPreferences.getString(manager.sharePassword,""))){
            edtPassword.setError(getResources().getString(R.string.wrong));
        }else {
            edtPassword.setText("");
            layoutPassword.setVisibility(View.GONE);
            finish();
        }
    }

    /**
     * Formats today as abbreviated weekday, day without padding, abbreviated month and four-digit
     * year, in the device's default locale.
     */
    public void DisplayDate(TextView dateView) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy");
        String formattedDate = df.format(c.getTime());
        dateView.setText(formattedDate);

    }

    /**
     * Dispatches by view id: the ten digit keys feed onClickNumber, and the remaining ids move
     * between pad, recovery and first screens.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn0: onClickNumber(0); break;
            case R.id.btn1: onClickNumber(1); break;
            case R.id.btn2: onClickNumber(2); break;
            case R.id.btn3: onClickNumber(3); break;
            case R.id.btn4: onClickNumber(4); break;
            case R.id.btn5: onClickNumber(5); break;
            case R.id.btn6: onClickNumber(6); break;
            case R.id.btn7: onClickNumber(7); break;
            case R.id.btn8: onClickNumber(8); break;
            case R.id.btn9: onClickNumber(9); break;

            // Clears any partly typed pad code before switching to recovery.
            case R.id.txtForgot:
                resetDotEntered();
                ForgotPassword();
                break;

            // Leaves recovery for the pad screen, clearing both fields, their errors and the
            // keyboard so nothing typed stays visible.
            case R.id.btnCancelRecover:
                edtBackupPassword.setError(null);
                edtPassword.setError(null);
                edtPassword.setText("");
                edtBackupPassword.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtBackupPassword.getWindowToken(), 0);
                layoutPadCode.setVisibility(View.VISIBLE);
                layoutPadCode.startAnimation(animLockFirstMoveLeft);
                layoutRecover.setVisibility(View.GONE);
                layoutRecover.startAnimation(animLockMoveLeft);
                break;

            case R.id.btnConfirmPassword:
                ConfirmPassword();
                break;

            // Goes back from the pad to the first screen, clearing digits and fields.
            case R.id.txtCancel:
                edtPassword.setText("");edtBackupPassword.setText("");
                resetDotEntered();
                layoutLockFirst.setVisibility(View.VISIBLE);
                layoutLockFirst.startAnimation(animLockFirstMoveLeft);
                layoutPadCode.setVisibility(View.GONE);
                layoutPadCode.startAnimation(animFadeOut);
                break;
        }
    }

    /**
     * Swaps the pad screen for the recovery screen and attaches the backup confirm handler. Each
     * call sets a new listener, replacing the one from the previous call.
     */
    private void ForgotPassword() {
        layoutRecover.setVisibility(View.VISIBLE);
        layoutRecover.startAnimation(animFadeIn);
        layoutPadCode.setVisibility(View.GONE);
        layoutPadCode.startAnimation(animFadeOut);
        btnConfirmBackupPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or blank backup input gets the empty error without being compared.
                if (TextUtils.isEmpty(edtBackupPassword.getText().toString().trim())) {
                    edtBackupPassword.setError(getResources().getString(R.string.empty));
                } else {
                    // Compared with the trimmed input against the stored backup password.
                    if (sharedPreferences.getString(manager.shareBackupPass, "").equals(edtBackupPassword.getText().toString().trim())) {
                        // finish only asks the activity to close, so the lines after it still run
                        // in this same click.
                        finish();
                        // Clears the pad code setting and broadcasts slideToUnLock, whose receiver
                        // case turns off every code and password choice, so the lock falls back to
                        // a plain swipe.
                        editor.putBoolean(manager.sharePadCodeSetuped,false);
                        editor.apply();
                        Intent intent2 = new Intent();
                        intent2.setAction("slideToUnLock");
                        sendBroadcast(intent2);
                        edtBackupPassword.setText("");
                        layoutRecover.setVisibility(View.GONE);
                        layoutRecover.startAnimation(animFadeOut);
                    } else {
                        edtBackupPassword.setError(getResources().getString(R.string.wrong));
                    }
                }
            }
        });
    }

    /**
     * Adds one digit: bumps the count, appends the digit to padCode, then broadcasts so the
     * receiver redraws dots and, at four digits, checks the code.
     */
    private void onClickNumber(int number) {
        // Once four digits are in, further presses are ignored until resetDotEntered sets the
        // count back to 0.
        if (countEnteredPad == 4) return;
        countEnteredPad++;
        padCode = padCode + number;
        intentESCCount.setAction("dotNumberESC");
        sendBroadcast(intentESCCount);
    }

    /**
     * Clears the count and digits and broadcasts so the receiver's case 0 sets every dot back to
     * normal.
     */
    private void resetDotEntered() {
        countEnteredPad = 0;
        padCode = "";
        intentESCCount.setAction("dotNumberESC");
        sendBroadcast(intentESCCount);
    }

    /**
     * When the user leaves through Home or a similar action, the activity starts itself again as a
     * new task, kept out of the recent apps list, with single top reusing the instance already on
     * top.
     */
    @Override
    protected void onUserLeaveHint() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(getApplicationContext(), LockScreenActivity.class));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * Back steps one screen toward the first: from pad or password to the first screen, from
     * recovery to pad. When only the first screen shows nothing happens, since the default back
     * handling is never called.
     */
    @Override
    public void onBackPressed() {
        if (layoutPadCode.getVisibility() == View.VISIBLE) {
            edtPassword.setText("");
            edtBackupPassword.setText("");
            resetDotEntered();
            layoutLockFirst.setVisibility(View.VISIBLE);
            layoutLockFirst.startAnimation(animLockFirstMoveLeft);
            layoutPadCode.setVisibility(View.GONE);
            layoutPadCode.startAnimation(animFadeOut);
        } else if (layoutRecover.getVisibility() == View.VISIBLE) {
            edtBackupPassword.setError(null);
            edtPassword.setError(null);
            edtPassword.setText("");
            edtBackupPassword.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtBackupPassword.getWindowToken(), 0);
            layoutPadCode.setVisibility(View.VISIBLE);
            layoutPadCode.startAnimation(animLockFirstMoveLeft);
            layoutRecover.setVisibility(View.GONE);
            layoutRecover.startAnimation(animLockMoveLeft);
        } else if (layoutPassword.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // The keyboard is hidden through the backup field's window token, which belongs to the
            // same window as the password field.
            imm.hideSoftInputFromWindow(edtBackupPassword.getWindowToken(), 0);
            layoutPassword.setVisibility(View.GONE);
            layoutPassword.startAnimation(animLockMoveLeft);
            layoutLockFirst.setVisibility(View.VISIBLE);
            layoutLockFirst.startAnimation(animLockFirstMoveLeft);
            edtPassword.setError(null);
            edtPassword.setText("");
        }
    }

    /**
     * Each time the activity pauses it asks the system to bring its own task back to the front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        activityManager.moveTaskToFront(getTaskId(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Pairs with the registration done in the render callback.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Tracks a finger from down to up and treats horizontal travel above MIN_DISTANCE as a swipe;
     * right swipes move toward unlocking and left swipes return to the first screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent touchEvent) {
        switch (touchEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = touchEvent.getX();
                break;

            case MotionEvent.ACTION_UP:
                x2 = touchEvent.getX();
                float deltaX = x2 - x1;
                if (Math.abs(deltaX) > MIN_DISTANCE) {

                    // Right swipe: from recovery it goes back to the pad; otherwise it leaves the
                    // first screen and opens whichever unlock screen the stored flags choose.
                    if (x2 > x1) {
                        if (layoutRecover.getVisibility() == View.VISIBLE) {
                            layoutRecover.setVisibility(View.GONE);
                            layoutPadCode.setVisibility(View.VISIBLE);
                        } else {
                            layoutLockFirst.setVisibility(View.GONE);
                            layoutLockFirst.startAnimation(animFadeOut);
                            // Flags are read fresh from preferences so a mode changed elsewhere
                            // takes effect on the next swipe.
                            passwordSetuped = sharedPreferences.getBoolean(manager.sharePasswordSetuped,false);
                            padCodeSetuped = sharedPreferences.getBoolean(manager.sharePadCodeSetuped,false);
                            if (padCodeSetuped) {
                                // Starts the slide-in only if the pad is not already showing, so
                                // repeated swipes do not replay it.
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
                                // With neither pad code nor password set, the swipe itself
                                // unlocks.
                                finish();
                            }
                        }
                    } else {
                        // Left swipe: clears digits, slides any open pad or password screen away,
                        // brings back the first screen, and empties fields, errors and the
                        // recovery and password screens.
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
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(edtBackupPassword.getWindowToken(), 0);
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
        // The event is still passed to the default handling after the swipe logic runs.
        return super.onTouchEvent(touchEvent);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

}
