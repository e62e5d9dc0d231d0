/*
 * Shows fourteen built-in wallpapers in a three-column grid and marks the saved choice. When one
 * is tapped, it saves the item's position and drawable and broadcasts "changeStaticWall". onCreate
 * must call init first, because init creates the list and the adapter. InitWallpaper then fills
 * that list, and restoreWallSelected runs last because it indexes into it.
 */
package com.zalvabex.ioslockscreen.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvabex.ioslockscreen.R;
import com.zalvabex.ioslockscreen.SharePreferencesManager;
import com.zalvabex.ioslockscreen.adapters.WallpaperAdapter;
import com.zalvabex.ioslockscreen.entities.Wallpaper;
import com.zalvabex.ioslockscreen.interfaces.onItemClick;
import com.zalvabex.ioslockscreen.utils.Ads;

import java.util.ArrayList;
import java.util.List;

public class WallpaperActivity extends AppCompatActivity {
    private RecyclerView rvWallpaper;

    private WallpaperAdapter wallpaperAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * The same list object is given to the adapter, so items added later appear once
     * notifyDataSetChanged is called.
     */
    private List<Wallpaper> listWalls;

    private ImageView imgPicker, img_back;
    private SharedPreferences sharedPreferences;
    private SharePreferencesManager manager;
    private SharedPreferences.Editor editor;

    private RelativeLayout ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        init();
        InitWallpaper();
        restoreWallSelected();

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

    private void InitWallpaper() {
        // This order sets the positions stored in preferences: wall7 is position 0 and wall1 is
        // position 6.
        listWalls.add(new Wallpaper(R.drawable.wall7));
        listWalls.add(new Wallpaper(R.drawable.wall2));
        listWalls.add(new Wallpaper(R.drawable.wall3));
        listWalls.add(new Wallpaper(R.drawable.wall4));
        listWalls.add(new Wallpaper(R.drawable.wall5));
        listWalls.add(new Wallpaper(R.drawable.wall6));
        listWalls.add(new Wallpaper(R.drawable.wall1));
        listWalls.add(new Wallpaper(R.drawable.wall8));
        listWalls.add(new Wallpaper(R.drawable.wall9));
        listWalls.add(new Wallpaper(R.drawable.wall10));
        listWalls.add(new Wallpaper(R.drawable.wall11));
        listWalls.add(new Wallpaper(R.drawable.wall12));
        listWalls.add(new Wallpaper(R.drawable.wall13));
        listWalls.add(new Wallpaper(R.drawable.wall14));
        wallpaperAdapter.notifyDataSetChanged();
    }

    private void init(){
        manager = new SharePreferencesManager();
        sharedPreferences = getSharedPreferences(manager.shareManager,MODE_PRIVATE);
        editor = sharedPreferences.edit();

        img_back = findViewById(R.id.img_back);
        rvWallpaper = findViewById(R.id.rvWallpaper);
        listWalls = new ArrayList<>();
        // Three columns per row, so 14 items fill five rows, the last holding two.
        gridLayoutManager = new GridLayoutManager(this,3);
        rvWallpaper.setLayoutManager(gridLayoutManager);
        wallpaperAdapter = new WallpaperAdapter(listWalls, this, new onItemClick() {
            @Override
            public void OnClick(int position) {
                // Both the grid position, used later to restore the mark, and the drawable
                // resource id are saved. apply runs before the broadcast, so in-memory reads made
                // on that action see the new values.
                editor.putInt(manager.shareWallSelected,position);
                editor.putInt(manager.shareStaticWall, listWalls.get(position).getImage());
                editor.apply();
                Intent intent = new Intent();
                intent.setAction("changeStaticWall");
                sendBroadcast(intent);
            }
        });

        rvWallpaper.setAdapter(wallpaperAdapter);
        // Tells the RecyclerView that changes to its content do not change its own size.
        rvWallpaper.setHasFixedSize(true);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void restoreWallSelected(){
        // Defaults to 0, the first wallpaper, when nothing was saved; a stored position must lie
        // in 0 to 13 or get throws.
        int pos = sharedPreferences.getInt(manager.shareWallSelected,0);
        // When shareUriSelected is true the saved grid item is explicitly unmarked; otherwise it
        // is marked as chosen.
        if(sharedPreferences.getBoolean(manager.shareUriSelected, false)){
            listWalls.get(pos).setChecked(false);
        }else {
            listWalls.get(pos).setChecked(true);
        }
        wallpaperAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Commits the editor whenever the screen stops.
        editor.apply();
    }
}
