/*
 * Lets an item click through only after a pause of at least one second since the previous click on
 * the same listener.
 */
package com.garrarex.android.core.event.extend;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener that drops a click arriving less than one second after the previous one,
 * like OnSingleClickListener.
 */
public abstract class OnItemSingleClickListener implements AdapterView.OnItemClickListener {

    private static final long DOUBLE_PRESS_INTERVAL = 1000;
    private static final String TAG = OnItemSingleClickListener.class.getName();
    private long lastPressTime;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long pressTime = System.currentTimeMillis();
        if (pressTime - lastPressTime >= DOUBLE_PRESS_INTERVAL) {
            onSingleClick(parent, view, position, id);
        } else {
            Log.d(TAG, "double click");
        }
        // Updated on dropped clicks too: with clicks at 0, 600 and 1300 ms only the first passes,
        // since 1300 is measured from 600.
        lastPressTime = pressTime;
    }

    public abstract void onSingleClick(AdapterView<?> parent, View view, int position, long id);
}
