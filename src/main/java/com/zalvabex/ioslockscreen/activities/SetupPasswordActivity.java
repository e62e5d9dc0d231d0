/*
 * Lets the user set a text password of at least eight characters, typed twice. On success it
 * stores the password as the active lock type in the shared preferences, sends a "changePassword"
 * broadcast and closes. init loads the preferences and views and wires the confirm and back
 * controls, and onClickConfirm holds all the validation.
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

public class SetupPasswordActivity extends AppCompatActivity implements View.OnClickListener{
    ImageView img_back, imgBackground;
    TextInputEditText edtConfirm, edtPass;
    Button btnConfirm;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;

    SharePreferencesManager manager;

    private RelativeLayout ads;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_password);

        init();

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

    private void init(){
        manager = new SharePreferencesManager();
        sharedPreferences = getSharedPreferences(manager.shareManager,MODE_PRIVATE);
        editor = sharedPreferences.edit();
        img_back = findViewById(R.id.img_back);
        imgBackground = findViewById(R.id.imgBackground);
        Glide.with(this).load(R.drawable.bg).into(imgBackground);

        edtConfirm = findViewById(R.id.edtConfirmPass);
        edtPass = findViewById(R.id.edtPass);
        btnConfirm = findViewById(R.id.btnConfirm);

        btnConfirm.setOnClickListener(this);

        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnConfirm){
            onClickConfirm();
        }else  if(v.getId() == R.id.img_back){
            onBackPressed();
        }
    }

    private void onClickConfirm(){
        // Inputs are trimmed before every check, so spaces alone count as empty and leading or
        // trailing spaces never reach the saved password. Both empty gives the empty message, both
        // filled goes on to the length and match checks, and exactly one filled falls to the
        // fill-out message.
        if(TextUtils.isEmpty(edtPass.getText().toString().trim()) && TextUtils.isEmpty(edtConfirm.getText().toString().trim())){
            Toast.makeText(this, getResources().getString(R.string.empty), Toast.LENGTH_SHORT).show();
        }else if(!TextUtils.isEmpty(edtPass.getText().toString().trim()) && !TextUtils.isEmpty(edtConfirm.getText().toString().trim())){
            // Length is measured after trimming: "abc1234" (7) is rejected, "abc12345" (8) passes.
            if(edtPass.getText().toString().trim().length() < 8){
                Toast.makeText(this, getResources().getString(R.string.morethan8), Toast.LENGTH_SHORT).show();
            }else if(!edtPass.getText().toString().trim().equals(edtConfirm.getText().toString().trim())) {
                Toast.makeText(this, getResources().getString(R.string.notMatch), Toast.LENGTH_SHORT).show();
            }else{

                //save this to shared
                String pass = edtPass.getText().toString().trim();
                // Stores the password and makes password the only chosen method by clearing the
                // pad-code setup flag and the pad-code and slide choices.
                editor.putString(manager.sharePassword,pass);
                editor.putBoolean(manager.sharePasswordSetuped,true);
                editor.putBoolean(manager.sharePadCodeSetuped,false);
                editor.putBoolean(manager.sharePadCodeChosen, false);
                editor.putBoolean(manager.shareSlideChosen,false);
                editor.putBoolean(manager.sharePasswordChosen,true);
                editor.apply();

                // Sent after apply, which updates the in-memory preferences at once, so a receiver
                // that reads them on this action sees the new values.
                Intent intent = new Intent();
                intent.setAction("changePassword");
                sendBroadcast(intent);
                onBackPressed();
            }
        }else{
            Toast.makeText(this, getResources().getString(R.string.fillout), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Commits the editor whenever the screen stops; after a save this repeats the earlier
        // apply.
        editor.apply();
    }
}
