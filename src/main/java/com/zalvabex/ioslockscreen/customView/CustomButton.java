/*
 * A Button that draws its text in Futura Bold, loaded from the app's assets. Every constructor
 * applies the font, so it is set whether the view is built in code or inflated from XML with any
 * style arguments.
 */
package com.zalvabex.ioslockscreen.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressLint("AppCompatCustomView")
public class CustomButton extends Button {
    /**
     * Field initializers run after the superclass constructor returns and before each constructor
     * body, so getContext() is already set here; each instance loads its own Typeface.
     */
    Typeface futura_bold = Typeface.createFromAsset(getContext().getAssets(), "font/futura_bold.ttf");

    public CustomButton(Context context) {
        super(context);
        setTypeface(futura_bold);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(futura_bold);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(futura_bold);
    }

    /**
     * The platform offers this four-argument superclass constructor only from Lollipop on.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setTypeface(futura_bold);

    }
}
