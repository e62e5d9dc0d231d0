/*
 * Asks the user to prove the current lock secret before they can pick a new lock type. onCreate
 * shows the password field when the password flag is set, or else the four-dot keypad when the
 * passcode flag is set. Each keypad tap adds a digit and sends a local "dotNumberESC" broadcast,
 * and its receiver fills the dots and compares the code on the fourth digit; the password path
 * compares when the confirm button is pressed. On a match both paths call setSlideToUnlock, which
 * resets the stored lock type to slide, then open ChooseLockTypeActivity and finish.
 */
package com.zalvabex.ioslockscreen.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalvabex.ioslockscreen.R;
import com.zalvabex.ioslockscreen.SharePreferencesManager;
import com.zalvabex.ioslockscreen.utils.Ads;

public class CheckCurrentPassActivity extends AppCompatActivity implements View.OnClickListener{

    private RelativeLayout ads;
    private LinearLayout layoutCurrentPassword, layoutTitle;
    private RelativeLayout layoutCurrentPassCode;
    private Button btnConfirmCurrentPass;
    private TextInputEditText edtCurrentPass;
    private ImageView img_back, imgBackground;
    private TextView txtTitle;
    private String currentPass;
    private View vDot1, vDot2, vDot3, vDot4;
    private BroadcastReceiver receiverCountDot;
    private IntentFilter filter;
    /**
     * Digits entered so far, from 0 to 4; onClickNumber stops adding at 4, and the receiver resets
     * this to 0 after a wrong code.
     */
    private int countDot = 0;
    /**
     * The digits typed, in order; for example, taps 1, 2, 3, 4 give "1234". It is cleared together
     * with countDot after a mismatch.
     */
    private String passCode = "";
    /**
     * Stored secrets are read once in init, so a value saved elsewhere while this screen is open
     * is not seen.
     */
    private String savedPasscode = "";
    private String savedPassword = "";
    private SharePreferencesManager manager;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * One Intent is reused for every keypad broadcast; onClickNumber sets its action before each
     * send.
     */
    private Intent intentESCCount;

    private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
    private TextView txtCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_current_pass);

        init();
        setOnClickView();
        registerCountPadEntered();

        Intent intent = getIntent();
        // The screen can be started without extras, so this null check avoids a
        // NullPointerException.
        if (intent.getExtras() != null) {
            currentPass = intent.getExtras().getString("currentPass");
        }

        // The password flag is checked first, so if both flags were set the password field wins.
        // If neither flag is set, the title and both layouts stay as the layout file defines them.
        if (sharedPreferences.getBoolean(manager.sharePasswordSetuped, false)) {
            txtTitle.setText(getResources().getString(R.string.enterCurrentPass));
            layoutCurrentPassCode.setVisibility(View.GONE);
            layoutCurrentPassword.setVisibility(View.VISIBLE);
        } else if (sharedPreferences.getBoolean(manager.sharePadCodeSetuped, false)) {
            txtTitle.setText(getResources().getString(R.string.enterCurrentPasscode));
            layoutCurrentPassword.setVisibility(View.GONE);
            layoutCurrentPassCode.setVisibility(View.VISIBLE);
        }

        ads = findViewById(R.id.ads);
        // The banner container is hidden on error and shown once an ad loads or opens.
        Ads.loadBottomBanner(this, ads, new Ads.OnAdsListener() {
            @Override
            public void onError() {
                ads.setVisibility(View.GONE);
            }
            @Override
            public void onAdLoaded() {
                ads.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                ads.setVisibility(View.VISIBLE);
            }
        });
    }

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
        btnConfirmCurrentPass.setOnClickListener(this);
    }

    private void init() {
        layoutTitle = findViewById(R.id.layoutTitle);
        // The title row is hidden here, and nothing in this class shows it again.
        layoutTitle.setVisibility(View.GONE);
        layoutCurrentPassCode = findViewById(R.id.layoutCurrentPassCode);
        layoutCurrentPassword = findViewById(R.id.layoutCurrentPassword);
        btnConfirmCurrentPass = findViewById(R.id.btnConfirmCurrentPass);
        edtCurrentPass = findViewById(R.id.edtCurrentPass);
        img_back = findViewById(R.id.img_back);
        imgBackground = findViewById(R.id.imgBackground);
        txtTitle = findViewById(R.id.txtTitle);
        Glide.with(this).load(R.drawable.bg).into(imgBackground);

        btn0 = findViewById(R.id.btn0);
        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        btn3 = findViewById(R.id.btn3);
        btn4 = findViewById(R.id.btn4);
        btn5 = findViewById(R.id.btn5);
        btn6 = findViewById(R.id.btn6);
        btn7 = findViewById(R.id.btn7);
        btn8 = findViewById(R.id.btn8);
        btn9 = findViewById(R.id.btn9);
        vDot1 = findViewById(R.id.vDot1);
        vDot2 = findViewById(R.id.vDot2);
        vDot3 = findViewById(R.id.vDot3);
        vDot4 = findViewById(R.id.vDot4);
        txtCancel = findViewById(R.id.txtCancel);
        intentESCCount = new Intent();
        manager = new SharePreferencesManager();
        // This is the same private file that ChooseLockTypeActivity opens, so the flags written
        // here are the ones it reads back.
        sharedPreferences = getSharedPreferences(manager.shareManager, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        savedPasscode = sharedPreferences.getString(manager.sharePadCode, "");
        savedPassword = sharedPreferences.getString(manager.sharePassword, "");

        // The back arrow, like the Cancel text, only leaves through onBackPressed and changes no
        // stored value.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The receiver reads the count from the countDot field when the broadcast is delivered, not
     * from the Intent. LocalBroadcastManager.sendBroadcast delivers asynchronously on the main
     * thread, after onClickNumber has already updated countDot and passCode.
     */
    private void registerCountPadEntered()
    {
        filter = new IntentFilter();
        filter.addAction("dotNumberESC");
        receiverCountDot = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("dotNumberESC"))
                {
                    // Each case repaints every dot up to the count, so the right dots end up
                    // filled even if a value is skipped. Count 0 has no case and changes nothing.
                    switch (countDot) {
                        case 1:
                            vDot1.setBackgroundResource(R.drawable.bg_dot_entered_set);
                            break;
                        case 2:
                            vDot1.setBackgroundResource(R.drawable.bg_dot_entered_set);
                            vDot2.setBackgroundResource(R.drawable.bg_dot_entered_set);
                            break;
                        case 3:
                            vDot1.setBackgroundResource(R.drawable.bg_dot_entered_set);
                            vDot2.setBackgroundResource(R.drawable.bg_dot_entered_set);
                            vDot3.setBackgroundResource(R.drawable.bg_dot_entered_set);
                            break;
                        case 4:
                            vDot1.setBackgroundResource(R.drawable.bg_dot_entered_set);
                            vDot2.setBackgroundResource(R.drawable.bg_dot_entered_set);
                            vDot3.setBackgroundResource(R.drawable.bg_dot_entered_set);
                            vDot4.setBackgroundResource(R.drawable.bg_dot_entered_set);
                            // Only the fourth digit triggers a comparison; for example, with
                            // "0000" saved, typing "0000" unlocks, while typing "0001" shows the
                            // wrong toast.
                            if (passCode.equals(savedPasscode))
                            {
                                setSlideToUnlock();
                                startActivity(new Intent(getApplicationContext(), ChooseLockTypeActivity.class));
                                finish();
                            } else {
                                Toast.makeText(context,
                                        getResources().getString(R.string.wrong), Toast.LENGTH_SHORT).show();
                                // On a mismatch the dots, passCode and countDot all reset. This
                                // also lifts the four-digit block in onClickNumber, so a new
                                // attempt can start.
                                vDot1.setBackgroundResource(R.drawable.bg_dot_normal_set);
                                vDot2.setBackgroundResource(R.drawable.bg_dot_normal_set);
                                vDot3.setBackgroundResource(R.drawable.bg_dot_normal_set);
                                vDot4.setBackgroundResource(R.drawable.bg_dot_normal_set);
                                passCode = "";
                                countDot = 0;
                            }
                            break;
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverCountDot, filter);
    }

    /**
     * Marks slide as the chosen type and clears both setup flags, so the next onCreate here takes
     * neither branch; apply writes in the background.
     */
    private void setSlideToUnlock() {
        editor.putBoolean(manager.shareSlideChosen, true);
        editor.putBoolean(manager.sharePadCodeChosen, false);
        editor.putBoolean(manager.sharePasswordChosen, false);
        editor.putBoolean(manager.sharePadCodeSetuped, false);
        editor.putBoolean(manager.sharePasswordSetuped, false);
        editor.apply();
        Intent intent = new Intent();
        intent.setAction("slideToUnLock");
        // setPackage makes the broadcast explicit to this app's package, so only that package's
        // receivers for "slideToUnLock" get it.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Taps are ignored once four digits are in. The count and the string are updated before the
     * broadcast, so the receiver sees the new values.
     */
    private void onClickNumber(int i) {
        if (countDot == 4) return;
        countDot += 1;
        passCode = passCode + i;
        intentESCCount.setAction("dotNumberESC");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentESCCount);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registerReceiver call made from onCreate; without it, the manager would
        // keep a reference to this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverCountDot);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the keypad, the confirm button and Cancel; each digit button passes
        // its face value to onClickNumber.
        switch (v.getId()) {
            case R.id.btnConfirmCurrentPass:
                onClickConfirmCurrentPass();
                break;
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
                onBackPressed();
                break;
        }
    }

    private void onClickConfirmCurrentPass() {
        // Input is trimmed before both checks, so "  abc " passes when the saved password is
        // "abc", and input made only of spaces counts as empty.
        if (TextUtils.isEmpty(edtCurrentPass.getText().toString().trim())) {
            edtCurrentPass.setError(getResources().getString(R.string.empty));
        } else if (!edtCurrentPass.getText().toString().trim().equals(savedPassword)) {
            edtCurrentPass.setError(getResources().getString(R.string.wrong));
        } else {
            setSlideToUnlock();
            startActivity(new Intent(getApplicationContext(), ChooseLockTypeActivity.class));
            finish();
        }
    }
}
