package com.rallerex.storage.util;

import android.app.Activity;
import android.os.Build;

/**
 * Colours the status bar of a screen.
 */
public class StatusBarUtil {

    /**
     * Sets the status bar to the given colour (an ARGB value, not a resource id). Before Lollipop
     * the bar keeps its colour.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
