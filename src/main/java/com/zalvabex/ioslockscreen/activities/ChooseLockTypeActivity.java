/*
 * Lets the user pick slide, passcode or password as the lock type, marking the current choice with
 * a bold font and a check image. Choices are read from the shared preferences file in onCreate and
 * again in every onResume. Slide is saved and broadcast right here before going back, while
 * passcode and password only open their setup screens. On return, the marks show whatever those
 * screens stored, since onResume redraws them from preferences.
 */
package com.zalvabex.ioslockscreen.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvabex.ioslockscreen.R;
import com.zalvabex.ioslockscreen.SharePreferencesManager;
import com.zalvabex.ioslockscreen.utils.Ads;

public class ChooseLockTypeActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout ads;
    private ImageView img_back, imgCheckPassword, imgCheckSlide, imgCheckPasscode;
    private TextView txtSlide, txtPassword, txtPasscode;
    private Typeface fontBold, fontNormal;
    private SharePreferencesManager manager;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * In-memory copies of the stored choice; the click handlers set them, and
     * restoreLockTypeChosen overwrites them from preferences.
     */
    private boolean passCodeChosen = false, passwordChosen = false, slideChosen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_lock_type);

        // init must run before restoreLockTypeChosen, which needs the views and both fonts that
        // init loads.
        init();
        restoreLockTypeChosen();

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
        // Fonts are loaded from the app's assets; bold marks the selected option and book marks
        // the others.
        fontBold = Typeface.createFromAsset(getAssets(), "font/futura_bold.ttf");
        fontNormal = Typeface.createFromAsset(getAssets(), "font/futura_book.ttf");

        imgCheckSlide = findViewById(R.id.imgCheckSlide);
        imgCheckPassword = findViewById(R.id.imgCheckPassword);
        imgCheckPasscode = findViewById(R.id.imgCheckPasscode);
        txtSlide = findViewById(R.id.txtSlide);
        txtPasscode = findViewById(R.id.txtPasscode);
        txtPassword = findViewById(R.id.txtPassword);
        img_back = findViewById(R.id.img_back);
        manager = new SharePreferencesManager();
        sharedPreferences = getSharedPreferences(manager.shareManager, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        txtSlide.setOnClickListener(this);
        txtPasscode.setOnClickListener(this);
        txtPassword.setOnClickListener(this);
        imgCheckSlide.setOnClickListener(this);
        imgCheckPasscode.setOnClickListener(this);
        imgCheckPassword.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The text and the check image of each row share one handler.
        switch (v.getId()) {
            case R.id.txtSlide:
            case R.id.imgCheckSlide:
                onClickSlide();
                break;
            case R.id.txtPasscode:
            case R.id.imgCheckPasscode:
                onClickPasscode();
                break;
            case R.id.txtPassword:
            case R.id.imgCheckPassword:
                onClickPassword();
                break;
            case R.id.img_back:
                onBackPressed();
                break;
        }
    }

    private void onClickSlide() {
        txtPassword.setTypeface(fontNormal);
        txtSlide.setTypeface(fontBold);
        txtPasscode.setTypeface(fontNormal);

        // Slide is the only choice written here; the setup flags are left as they are.
        editor.putBoolean(manager.shareSlideChosen, true);
        editor.putBoolean(manager.sharePadCodeChosen, false);
        editor.putBoolean(manager.sharePasswordChosen, false);
        editor.apply();

        Intent intent = new Intent();
        // Explicit to this package, with the same action that
        // CheckCurrentPassActivity.setSlideToUnlock sends.
        intent.setAction("slideToUnLock");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        // Leaves right after saving, so the check images on this screen are not updated for slide.
        onBackPressed();
    }

    private void onClickPasscode() {
        // Only in-memory state and the marks change here; no preference is written, so on return
        // onResume restores whatever the setup screen saved.
        passCodeChosen = true;
        passwordChosen = false;
        slideChosen = false;

        txtPassword.setTypeface(fontNormal);
        txtSlide.setTypeface(fontNormal);
        txtPasscode.setTypeface(fontBold);
        imgCheckPassword.setImageResource(R.drawable.uncheck);
        imgCheckSlide.setImageResource(R.drawable.uncheck);
        imgCheckPasscode.setImageResource(R.drawable.check);
        startActivity(new Intent(this, SetupPassCodeActivity.class));
    }

    private void onClickPassword() {
        passCodeChosen = false;
        passwordChosen = true;
        slideChosen = false;

        txtPassword.setTypeface(fontBold);
        txtSlide.setTypeface(fontNormal);
        txtPasscode.setTypeface(fontNormal);
        imgCheckPassword.setImageResource(R.drawable.check);
        imgCheckSlide.setImageResource(R.drawable.uncheck);
        imgCheckPasscode.setImageResource(R.drawable.uncheck);
        startActivity(new Intent(this, SetupPasswordActivity.class));
    }

    private void restoreLockTypeChosen() {
        passCodeChosen = sharedPreferences.getBoolean(manager.sharePadCodeChosen, false);
        passwordChosen = sharedPreferences.getBoolean(manager.sharePasswordChosen, false);
        // Slide defaults to true, so with nothing stored yet only slide is bold and checked. Each
        // mark follows its own flag, so if two flags were set, two rows would be marked.
        slideChosen = sharedPreferences.getBoolean(manager.shareSlideChosen, true);

        txtPassword.setTypeface(passwordChosen ? fontBold : fontNormal);
        txtSlide.setTypeface(slideChosen ? fontBold : fontNormal);
        txtPasscode.setTypeface(passCodeChosen ? fontBold : fontNormal);
        imgCheckPassword.setImageResource(passwordChosen ? R.drawable.check : R.drawable.uncheck);
        imgCheckSlide.setImageResource(slideChosen ? R.drawable.check : R.drawable.uncheck);
        imgCheckPasscode.setImageResource(passCodeChosen ? R.drawable.check : R.drawable.uncheck);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pushes any pending edits from the shared editor; apply does the write in the background.
        editor.apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws from preferences when coming back from a setup screen, replacing the marks set
        // by onClickPasscode or onClickPassword.
        restoreLockTypeChosen();
    }
}
