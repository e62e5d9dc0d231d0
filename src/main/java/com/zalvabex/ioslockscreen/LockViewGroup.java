/*
 * LinearLayout subclass that adds nothing beyond a constructor taking only a Context.
 */
package com.zalvabex.ioslockscreen;

import android.content.Context;
import android.widget.LinearLayout;

public class LockViewGroup extends LinearLayout
{

    public LockViewGroup(Context context) {
        super(context);
    }
}
