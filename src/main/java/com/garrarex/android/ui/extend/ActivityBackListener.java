package com.garrarex.android.ui.extend;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Back control of the base activities: a tap does what the hardware back key does, so a screen's
 * own onBackPressed applies.
 */
public class ActivityBackListener implements View.OnClickListener {

    /**
     * Held weakly so a view keeping this listener does not keep a destroyed activity alive. A tap
     * after the activity is collected does nothing.
     */
    private final WeakReference<Activity> reference;

    public ActivityBackListener(Activity activity) {
        this.reference = new WeakReference<Activity>(activity);
    }

    @Override
    public void onClick(View v) {
        Activity activity = reference.get();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
