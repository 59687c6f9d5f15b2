/*
 * Converts dp to pixels by rounding, reads the pixel size of the activity's default display, and
 * returns the build's model name and Android release strings.
 */
package com.garrarex.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Device helpers: sizes in pixels and the device model and Android version sent with feedback.
 */
public class AndroidUtils {

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Activity activity) {
        return metrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return metrics(activity).heightPixels;
    }

    private static DisplayMetrics metrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Fills the new metrics object from the default display of the activity's window.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static String getDriverModel() {
        return Build.MODEL;
    }

    public static String getDriverVersionName() {
        return Build.VERSION.RELEASE;
    }
}
