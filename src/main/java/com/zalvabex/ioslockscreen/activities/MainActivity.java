/*
 * Settings screen for a custom lock screen: it restores an on/off switch from shared preferences,
 * and toggling the switch starts or stops one of two lock services, chosen by Android version,
 * once the app is allowed to draw overlays. Other rows open the wallpaper screen, the system
 * password setup, a text colour picker, or the lock-type flow, which first goes through a
 * current-pass check when a passcode or password is already set. The preference fields are created
 * in init, so init must run before restoreAppState and before any click handler reads
 * sharedPreferences, editor or manager. Changes reach other components only through stored
 * preferences and broadcasts.
 */
package com.zalvabex.ioslockscreen.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jaredrummler.android.colorpicker.ColorPickerView;
import com.zalvabex.ioslockscreen.R;
import com.zalvabex.ioslockscreen.SharePreferencesManager;
import com.zalvabex.ioslockscreen.services.LockServiceO;
import com.zalvabex.ioslockscreen.services.LockServiceWindowManager;
import com.zalvabex.ioslockscreen.utils.Ads;
import com.zer.android.newsdk.ZAndroidSDK;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the overlay-permission settings screen; onActivityResult matches on it to
     * go on and start the lock service.
     */
    private int REQUEST_OVERLAY_CODE = 111;
    private TextView txtWallpaper, txtLockType, txtTurnOffSystemLock, txtChangeColor;
    private ImageView imgBackground, imgArrowChangeColor, imgChangeColor;
    private ImageView img_turn_on, imgArrowOffSysLock, imgOffSysLock, imgArrowChooseLock, imgArrWall, imgWall, imgChooseLock;
    /**
     * In-memory copy of the stored switch state; restoreAppState loads it and each switch tap
     * flips it before saving it.
     */
    private Boolean appStatus = false;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private SharePreferencesManager manager;
    private RelativeLayout ads;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Asks for phone-state access only when it is not yet granted; the answer arrives in
        // onRequestPermissionsResult.
        RequestPhonePermission();
        init();
        // Must come after init, which creates sharedPreferences, manager and the switch view that
        // this reads and updates.
        restoreAppState();
        onClickTurnOn();
        ads = findViewById(R.id.ads);

        Ads.loadInterstitial(this);

        // The banner container is hidden when loading fails and shown once an ad loads or opens.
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

        ZAndroidSDK.init(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Request code matched in onRequestPermissionsResult; it has the same value as
     * REQUEST_OVERLAY_CODE, but the two results arrive through different callbacks.
     */
    private final int PERMISSION_READ_STATE = 111;

    private void RequestPhonePermission() {

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE},
                    PERMISSION_READ_STATE);
        }
    }

    private void restoreAppState() {
        // Defaults to off when nothing has been stored yet, so a fresh install shows switch_off.
        appStatus = sharedPreferences.getBoolean(manager.appStatus, false);
        if (appStatus) {
            img_turn_on.setImageResource(R.drawable.switch_on);
        } else {
            img_turn_on.setImageResource(R.drawable.switch_off);
        }
    }

    private void init() {
        imgBackground = findViewById(R.id.imgBackground);
        Glide.with(this).load(R.drawable.bg).into(imgBackground);
        txtWallpaper = findViewById(R.id.txtWallpaper);
        txtLockType = findViewById(R.id.txtLockType);
        txtTurnOffSystemLock = findViewById(R.id.txtTurnOffSystemLock);
        txtChangeColor = findViewById(R.id.txtChangeColor);
        imgChangeColor = findViewById(R.id.imgChangeColor);
        imgArrowChangeColor = findViewById(R.id.imgArrowChangeColor);
        img_turn_on = findViewById(R.id.sw_turn_on);
        imgArrowOffSysLock = findViewById(R.id.imgArrowOffSysLock);
        imgOffSysLock = findViewById(R.id.imgOffSysLock);
        imgArrowChooseLock = findViewById(R.id.imgArrowChooseLock);
        imgArrWall = findViewById(R.id.imgArrWall);
        imgWall = findViewById(R.id.imgWall);
        imgChooseLock = findViewById(R.id.imgChooseLock);


        txtLockType.setOnClickListener(this);
        txtWallpaper.setOnClickListener(this);
        txtTurnOffSystemLock.setOnClickListener(this);
        txtChangeColor.setOnClickListener(this);
        imgArrowChangeColor.setOnClickListener(this);
        imgChangeColor.setOnClickListener(this);
        imgChooseLock.setOnClickListener(this);
        imgArrowChooseLock.setOnClickListener(this);
        imgWall.setOnClickListener(this);
        imgArrWall.setOnClickListener(this);
        imgArrowOffSysLock.setOnClickListener(this);
        imgOffSysLock.setOnClickListener(this);

        manager = new SharePreferencesManager();
        // Both activities here open the file named by manager.shareManager, so the backup-pass
        // screen writes to the same store this screen reads.
        sharedPreferences = getSharedPreferences(manager.shareManager, MODE_PRIVATE);
        editor = sharedPreferences.edit();


    }


    @Override
    public void onClick(View view) {
        // Each row is made of a label, an icon and an arrow, so all three ids fall through to the
        // same action.
        switch (view.getId()) {
            case R.id.txtChangeColor:
            case R.id.imgArrowChangeColor:
            case R.id.imgChangeColor:
                PickTextColor();
                break;
            case R.id.txtLockType:
            case R.id.imgArrowChooseLock:
            case R.id.imgChooseLock:
                checkCurrentPass();
                break;
            case R.id.imgArrowOffSysLock:
            case R.id.imgOffSysLock:
            case R.id.txtTurnOffSystemLock:
                // Opens the system screen for setting a device password, where the user can change
                // or remove the system lock.
                Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                startActivity(intent);
                break;
            case R.id.txtWallpaper:
            case R.id.imgArrWall:
            case R.id.imgWall:
                Intent intent1 = new Intent(this, WallpaperActivity.class);
                startActivity(intent1);

                break;
            default:
                break;
        }
    }

    @SuppressLint("ResourceType")
    private void PickTextColor() {
        // Starts the picker at the saved text colour, or at white if no colour has been saved.
        final int defaultColor = sharedPreferences.getInt(manager.shareTextColor, getResources().getColor(R.color.white));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        // Inflated with a null parent because the dialog supplies its own container through
        // setView.
        View dialogView = inflater.inflate(R.layout.layout_color_pick, null);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        final TextView cancelView = dialogView.findViewById(R.id.txtCancel);
        final TextView selectView = dialogView.findViewById(R.id.txtSelect);
        final ColorPickerView colorPickerView = dialogView.findViewById(R.id.colorPicker);
        colorPickerView.setColor(defaultColor);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The colour is saved before the changeTextColor broadcast, so a receiver that
                // reads preferences sees the new value; Cancel leaves the stored colour unchanged.
                editor.putInt(manager.shareTextColor, colorPickerView.getColor());
                editor.apply();
                Intent intent = new Intent();
                intent.setAction("changeTextColor");
                sendBroadcast(intent);
                alertDialog.dismiss();
            }
        });
    }

    private void onClickTurnOn() {
        img_turn_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is flipped and saved before the permission check, so if the overlay
                // settings screen is opened instead, onActivityResult has to undo it when
                // permission is denied.
                appStatus = !appStatus;
                editor.putBoolean(manager.appStatus, appStatus);
                editor.apply();

                if (appStatus) {
                    img_turn_on.setImageResource(R.drawable.switch_on);
                    //request overlay permission before start service
                    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Settings.canDrawOverlays(getApplicationContext())) {
                        // Android O and later use LockServiceO, and earlier versions use
                        // LockServiceWindowManager; the stop branch below makes the same choice,
                        // so the service that is stopped matches the one that was started.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startService(new Intent(MainActivity.this, LockServiceO.class));
                        } else {
                            startService(new Intent(MainActivity.this, LockServiceWindowManager.class));
                        }
                        editor.putBoolean(manager.appStatus, true);
                        editor.apply();
                    } else {
                        // Without permission, this sends the user to this app's overlay settings
                        // page; the service is started later in onActivityResult if the user
                        // grants it.
                        Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(i, REQUEST_OVERLAY_CODE);
                    }
                } else {
                    img_turn_on.setImageResource(R.drawable.switch_off);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        stopService(new Intent(MainActivity.this, LockServiceO.class));
                    } else {
                        stopService(new Intent(MainActivity.this, LockServiceWindowManager.class));
                    }
                    editor.putBoolean(manager.appStatus, false);
                    editor.apply();
                }

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK check guards Settings.canDrawOverlays, which exists only from API 23
        // (Marshmallow).
        if (requestCode == REQUEST_OVERLAY_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    startService(new Intent(MainActivity.this, LockServiceWindowManager.class));
                } else {
                    startService(new Intent(MainActivity.this, LockServiceO.class));
                }
                Toast.makeText(MainActivity.this, getResources().getString(R.string.granted), Toast.LENGTH_SHORT).show();
            } else {
                // Permission was denied, so the switch-on done in the tap handler is undone in
                // memory, in storage and on screen.
                appStatus = false;
                editor.putBoolean(manager.appStatus, false);
                editor.apply();
                img_turn_on.setImageResource(R.drawable.switch_off);
                Toast.makeText(MainActivity.this, getResources().getString(R.string.deny), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Applies any edits still pending on the shared editor when the screen is destroyed.
        editor.apply();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void checkCurrentPass() {
        // The passcode takes precedence: if both flags are true, the user is checked against the
        // passcode.
        boolean passcodeSetuped = sharedPreferences.getBoolean(manager.sharePadCodeSetuped, false);
        boolean passwordSetuped = sharedPreferences.getBoolean(manager.sharePasswordSetuped, false);
        if (passcodeSetuped) {
            // The currentPass extra carries which kind of secret is set, either "passcode" or
            // "password".
            Intent intent1 = new Intent(MainActivity.this, CheckCurrentPassActivity.class);
            intent1.putExtra("currentPass", "passcode");
            startActivity(intent1);
        } else if (passwordSetuped) {
            Intent intent1 = new Intent(MainActivity.this, CheckCurrentPassActivity.class);
            intent1.putExtra("currentPass", "password");
            startActivity(intent1);
        } else {
            // With neither flag set, the user goes straight to choosing a lock type without a
            // verification step.
            startActivity(new Intent(getApplicationContext(), ChooseLockTypeActivity.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_READ_STATE:
                // An empty grantResults array, which Android returns when the request is
                // interrupted, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.granted), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.deny), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;

        }
    }
}
