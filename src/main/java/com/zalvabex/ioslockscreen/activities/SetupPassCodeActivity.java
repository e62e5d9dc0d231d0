/*
 * Collects a four-digit passcode twice from an on-screen keypad and, when both entries match,
 * hands it to SetupBackupPassActivity and closes. Each digit press in onClickNumber appends to
 * passCode or confirmPassCode, bumps countDot and sends a "dotNumberESC" broadcast. The receiver
 * registered in registerCountPadEntered then fills the dot indicators and, on the fourth digit,
 * switches the title, resets the count and compares the two entries. The title text decides which
 * string a digit goes to, so the receiver's title change is what moves input from the first round
 * to the confirmation round.
 */
package com.zalvabex.ioslockscreen.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalvabex.ioslockscreen.Manifest;
import com.zalvabex.ioslockscreen.R;
import com.zalvabex.ioslockscreen.SharePreferencesManager;
import com.zalvabex.ioslockscreen.utils.Ads;

public class SetupPassCodeActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btn0 , btn1 , btn2 , btn3 , btn4 , btn5 ,btn6 ,btn7, btn8 , btn9;
    private TextView txtCancel, txtTitleInput;
    private View vDot1 ,vDot2 , vDot3 ,vDot4;
    private ImageView img_back, imgBackground;

    /**
     * First-round digits, kept across confirmation retries; on a mismatch only confirmPassCode is
     * cleared.
     */
    private String passCode = "";
    private String confirmPassCode = "";
    /**
     * Digits entered in the current round, 0 to 4; the receiver puts it back to 0 once it sees 4.
     */
    private int countDot = 0;

    /**
     * One intent is reused for every digit broadcast; its action is set again before each send.
     */
    private Intent intentESCCount;
    private BroadcastReceiver receiverCountDot;
    private IntentFilter filter;
    private final int REQUEST_BACKUP_PASS = 0;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private SharePreferencesManager manager;

    private RelativeLayout ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_passcode);

        // init must run before setOnClickView and the receiver registration, which use the views
        // and the intent it looks up.
        init();

        setOnClickView();

        registerCountPadEntered();

        ads = findViewById(R.id.ads);
        // Hides the banner container when loading fails and shows it once an ad loads or opens.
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

    private void init(){
        img_back = findViewById(R.id.img_back);
        imgBackground = findViewById(R.id.imgBackground);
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
        txtTitleInput = findViewById(R.id.txtTitleInput);

        intentESCCount = new Intent();

        manager = new SharePreferencesManager();
        // The preferences file name comes from SharePreferencesManager, the same store the
        // password and wallpaper screens open.
        sharedPreferences = getSharedPreferences(manager.shareManager,MODE_PRIVATE);
        editor = sharedPreferences.edit();

    }

    private void registerCountPadEntered() {
        filter = new IntentFilter();
        filter.addAction("dotNumberESC");

        receiverCountDot = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only dotNumberESC is in the filter, yet the action is checked again before
                // acting.
                if(intent.getAction().equals("dotNumberESC")){
                    // Reads countDot as it stands when the broadcast arrives; each case fills that
                    // many dots from the left.
                    switch (countDot){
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
                            // On the fourth digit the title switches to the re-enter prompt, which
                            // makes onClickNumber route later digits to confirmPassCode, and the
                            // count and all four dots are reset for the next round.
                            txtTitleInput.setText(getResources().getString(R.string.reenter_passcode));
                            countDot = 0;
                            vDot1.setBackgroundResource(R.drawable.bg_dot_normal_set);
                            vDot2.setBackgroundResource(R.drawable.bg_dot_normal_set);
                            vDot3.setBackgroundResource(R.drawable.bg_dot_normal_set);
                            vDot4.setBackgroundResource(R.drawable.bg_dot_normal_set);

                            // Still empty after the first round, so the comparison runs only at
                            // the end of a confirmation round. Example: passCode "1234" and
                            // confirmation "1243" differ, so the confirmation is cleared and a
                            // toast asks again while passCode stays; a second "1234" matches and
                            // moves on.
                            if(!confirmPassCode.equals("")){
                                if(!confirmPassCode.equals(passCode)){
                                    confirmPassCode = "";
                                    Toast.makeText(context, getResources().getString(R.string.passcodeNotMatch),Toast.LENGTH_SHORT).show();
                                }else {

                                    // The passcode travels to the next screen as an extra rather
                                    // than being saved here, and finish removes this screen from
                                    // the back stack.
                                    Intent intent1 = new Intent(SetupPassCodeActivity.this,SetupBackupPassActivity.class);
                                    intent1.putExtra("startFromPassCode", true);
                                    intent1.putExtra("passcode", passCode);
                                    startActivity(intent1);
                                    finish();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        // On Android 13 and later the receiver is flagged not exported; on older versions it is
        // registered with the app's own permission as broadcastPermission, so only senders holding
        // it can deliver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiverCountDot,filter,RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiverCountDot,filter,Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED,null);
    }

    private void setOnClickView(){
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

        img_back.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(receiverCountDot);
    }

    @Override
    public void onClick(View v) {
        // Digit buttons map one-to-one to the values 0 to 9; cancel and the back arrow both leave
        // through onBackPressed.
        switch (v.getId()){
            case R.id.btn0 :
                onClickNumber(0);
                break;
            case R.id.btn1 :
                onClickNumber(1);
                break;
            case R.id.btn2 :
                onClickNumber(2);
                break;
            case R.id.btn3 :
                onClickNumber(3);
                break;
            case R.id.btn4 :
                onClickNumber(4);
                break;
            case R.id.btn5 :
                onClickNumber(5);
                break;
            case R.id.btn6 :
                onClickNumber(6);
                break;
            case R.id.btn7 :
                onClickNumber(7);
                break;
            case R.id.btn8 :
                onClickNumber(8);
                break;
            case R.id.btn9 :
                onClickNumber(9);
                break;
            case R.id.txtCancel :
                onBackPressed();
                break;
            case R.id.img_back :
                onBackPressed();
                break;
        }
    }

    private void onClickNumber(int value){
        // Presses are ignored after the fourth digit until the receiver resets countDot, because
        // sendBroadcast delivers later than this method returns.
        if (countDot == 4) return;
        countDot ++;
        // Digits go to passCode only while the title still shows the first-entry prompt; once the
        // receiver switches it, they go to confirmPassCode.
        if(txtTitleInput.getText().equals(getResources().getString(R.string.enterSetPasscode))){
            // The int is appended as its decimal text, so "12" plus a press of 3 becomes "123".
            passCode += value;
        }else {
            confirmPassCode += value;
        }
        intentESCCount.setAction("dotNumberESC");
        sendBroadcast(intentESCCount);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Commits this activity's editor asynchronously as the screen closes.
        editor.apply();
    }
}
