package com.garrarex.android.util;

import android.content.Context;

/**
 * Screen helpers (for the calendar widget).
 */
public class ScreenUtil {

    public static int dip2px(Context context, int dip) {
        // Rounds to the nearest pixel, like AndroidUtils.dpToPx.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
