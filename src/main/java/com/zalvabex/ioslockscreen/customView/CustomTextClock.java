/*
 * A TextClock whose text uses the Futura Bold asset font, applied after each superclass
 * constructor so every creation path gets it.
 */
package com.zalvabex.ioslockscreen.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextClock;

public class CustomTextClock extends TextClock {
    /**
     * Runs after super() and before the constructor body, when the context is already available.
     */
    Typeface futura_bold = Typeface.createFromAsset(getContext().getAssets(), "font/futura_bold.ttf");

    public CustomTextClock(Context context) {
        super(context);
        setTypeface(futura_bold);
    }

    public CustomTextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(futura_bold);
    }

    public CustomTextClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(futura_bold);
    }

    /**
     * The four-argument superclass constructor is not on every API level, and here the lint
     * warning is silenced instead of being declared.
     */
    @SuppressLint("NewApi")
    public CustomTextClock(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setTypeface(futura_bold);
    }
}
