/*
 * Wraps View.OnClickListener so that onSingleClick runs only when at least one second has passed
 * since the previous click; quicker clicks are only logged.
 */
package com.garrarex.android.core.event.extend;

import android.util.Log;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long DOUBLE_PRESS_INTERVAL = 1000;
    private static final String TAG = OnSingleClickListener.class.getName();
    private long lastPressTime;

    @Override
    public void onClick(View v) {
        long pressTime = System.currentTimeMillis();

        if (pressTime - lastPressTime >= DOUBLE_PRESS_INTERVAL) {
            onSingleClick(v);
        } else {
            Log.d(TAG, "double click");
        }

        // This is also updated on ignored clicks, so taps under a second apart keep being ignored;
        // clicks at 0, 800 and 1600 ms fire only at 0.
        lastPressTime = pressTime;
    }

    public abstract void onSingleClick(View v);
}
