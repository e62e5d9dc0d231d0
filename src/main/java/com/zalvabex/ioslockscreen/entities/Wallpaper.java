/*
 * One wallpaper entry: an int image handed to Glide as the load source, and a checked flag the
 * adapter uses to mark the chosen item.
 */
package com.zalvabex.ioslockscreen.entities;

public class Wallpaper {
    /**
     * Starts false, so the no-argument and one-argument constructors give unchecked items.
     */
    private  boolean isChecked=false;
    private int image;
    public Wallpaper() {
    }

    public Wallpaper(int image) {
        this.image =image;
    }

    public Wallpaper(boolean isChecked, int image) {
        this.isChecked = isChecked;
        this.image = image;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }


    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
