/*
 * Shows a list of wallpapers as images, with a chosen-mark overlay on each item whose checked flag
 * is set. The list is kept by reference and changed in place, so the caller sees the new selection
 * too. Clicking an image clears every item's checked flag and marks the clicked one. It then
 * reports that position through the onItemClick callback and rebinds every row so the overlay
 * follows the click.
 */
package com.zalvabex.ioslockscreen.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvabex.ioslockscreen.R;
import com.zalvabex.ioslockscreen.entities.Wallpaper;
import com.zalvabex.ioslockscreen.interfaces.onItemClick;

import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.MyViewHolder> {
    /**
     * Looks up the three child views of item_wallpaper once per row, so binding only sets their
     * contents.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgWallpaper,imgChosenWall;
        View viewChosen;
        public MyViewHolder(@NonNull View view) {
            super(view);
            imgWallpaper =view.findViewById(R.id.imgWallpaper);
            imgChosenWall=view.findViewById(R.id.imgChosenWall);
            viewChosen=view.findViewById(R.id.viewChosen);
        }
    }
/**
 * Holds only the most recently inflated row; each onCreateViewHolder call overwrites it.
 */
View itemView;
    onItemClick onItemClick;
    List<Wallpaper> wallpaperList;
    Context context;

    public WallpaperAdapter(List<Wallpaper> wallpaperList, Context context, onItemClick onClick) {
        this.wallpaperList = wallpaperList;
        this.context = context;
        onItemClick = onClick;
    }

    @NonNull
    @Override
    public WallpaperAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
         // attachToRoot is false because RecyclerView attaches the returned row itself.
         itemView = LayoutInflater.from(context).inflate(R.layout.item_wallpaper, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        Wallpaper wallpaper = wallpaperList.get(position);
        Glide.with(context).load(wallpaper.getImage()).into(myViewHolder.imgWallpaper);
        // Both overlay views follow the item's checked flag, and GONE also removes them from
        // layout when it is unchecked.
        myViewHolder.imgChosenWall.setVisibility(wallpaperList.get(position).isChecked() ? View.VISIBLE : View.GONE);
        myViewHolder.viewChosen.setVisibility(wallpaperList.get(position).isChecked() ? View.VISIBLE : View.GONE);
        myViewHolder.imgWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag before setting one leaves exactly one item checked: tapping
                // index 2 while index 0 was checked leaves only index 2 set.
                for (int i = 0; i < wallpaperList.size(); i++) {
                    wallpaperList.get(i).setChecked(false);
                }
                wallpaperList.get(position).setChecked(true);
                // The callback runs after the flags change and before the redraw, so a listener
                // reading the list already sees the new choice.
                onItemClick.OnClick(position);
                // A full refresh is used because the previously checked row can be anywhere in the
                // list and must rebind to hide its overlay.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return wallpaperList.size();
    }
}
