/*
 * Lets the user enter and confirm a backup password, then stores it in the same shared preferences
 * file MainActivity uses. When opened from the passcode flow (the startFromPassCode extra), it
 * also stores the passcode passed in the passcode extra. In that case it marks the passcode as
 * both chosen and set up, clears the slide and password choices, and broadcasts changePassCode.
 * After a successful save it leaves through onBackPressed; a validation failure only shows a toast
 * and keeps the screen open.
 */
package com.zalvabex.ioslockscreen.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalvabex.ioslockscreen.R;
import com.zalvabex.ioslockscreen.SharePreferencesManager;
import com.zalvabex.ioslockscreen.utils.Ads;

public class SetupBackupPassActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView img_back, imgBackground;
    private TextInputEditText edtbackupPass, edtConfirmBackupPass;
    private Button btnConfirm;
    private String backupPass;
    private SharePreferencesManager manager;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Stays false when the activity is started without extras, in which case only the backup
     * password is saved.
     */
    private boolean clickFromPassCode = false;
    /**
     * Passcode handed over by the previous screen; it is written to preferences only in the
     * passcode flow.
     */
    private String passCode;

    private RelativeLayout ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_backup_pass);
        init();
        Intent intent = getIntent();
        // Bundle getBoolean returns false and getString returns null for missing keys, so a bundle
        // lacking either extra still leaves both fields defined.
        if (intent.getExtras() != null) {
            clickFromPassCode = intent.getExtras().getBoolean("startFromPassCode");
            passCode = intent.getExtras().getString("passcode");
        }

        ads = findViewById(R.id.ads);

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

    private void init() {
        imgBackground = findViewById(R.id.imgBackground);
        Glide.with(this).load(R.drawable.bg).into(imgBackground);
        img_back = findViewById(R.id.img_back);
        manager = new SharePreferencesManager();
        sharedPreferences = getSharedPreferences(manager.shareManager, MODE_PRIVATE);
        editor = sharedPreferences.edit();
        edtbackupPass = findViewById(R.id.edtBackupPass);
        edtConfirmBackupPass = findViewById(R.id.edtConfirmBackupPass);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        img_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.btnConfirm:
                onClickConfirm();
                break;
            default:
                break;
        }
    }

    private void onClickConfirm() {
        // Both fields empty gives "Empty", both filled goes on to validation, and exactly one
        // filled falls to the final else; every check uses trimmed text, so a field holding only
        // spaces counts as empty.
        if (TextUtils.isEmpty(edtbackupPass.getText().toString().trim()) && TextUtils.isEmpty(edtConfirmBackupPass.getText().toString().trim())) {
            Toast.makeText(SetupBackupPassActivity.this, "Empty", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(edtbackupPass.getText().toString().trim()) && !TextUtils.isEmpty(edtConfirmBackupPass.getText().toString().trim())) {
            // A trimmed length of 8 or more passes: for example, "abcdefgh" (8 characters) is
            // accepted and "abcdefg" (7) is rejected.
            if (edtbackupPass.getText().toString().trim().length() < 8) {
                Toast.makeText(SetupBackupPassActivity.this, "Password length must be more than 8 character", Toast.LENGTH_SHORT).show();
            } else if (!edtbackupPass.getText().toString().trim().equals(edtConfirmBackupPass.getText().toString().trim())) {
                Toast.makeText(SetupBackupPassActivity.this, "Password is not match", Toast.LENGTH_SHORT).show();
            } else {
                backupPass = edtbackupPass.getText().toString().trim();
                // Outside the passcode flow, this write stays pending on the editor and is
                // committed by the apply in onStop.
                editor.putString(manager.shareBackupPass, backupPass);
                if (clickFromPassCode) {
                    editor.putBoolean(manager.sharePadCodeChosen, true);
                    editor.putBoolean(manager.shareSlideChosen, false);
                    editor.putBoolean(manager.sharePasswordChosen, false);
                    editor.putString(manager.sharePadCode, passCode);
                    // Setting the passcode flag and clearing the password flag makes
                    // MainActivity.checkCurrentPass route to a passcode check next time.
                    editor.putBoolean(manager.sharePadCodeSetuped, true);
                    editor.putBoolean(manager.sharePasswordSetuped, false);
                    // Applied before the broadcast, so receivers that read preferences see the new
                    // passcode.
                    editor.apply();

                    Intent intent = new Intent();
                    intent.setAction("changePassCode");
                    sendBroadcast(intent);

                }

                // Closes this screen after a successful save in either flow.
                onBackPressed();

            }
        } else {
            Toast.makeText(SetupBackupPassActivity.this, "Please fill out all fields", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Commits edits still pending on the editor, including the backup password when the
        // passcode flow did not apply it earlier.
        editor.apply();
    }
}
