package me.dm7.barcodescanner.core;

import android.content.Context;

/**
 * Stand-in for the dm7 barcode scanner's display helper: the current orientation.
 */
public class DisplayUtils {

    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
