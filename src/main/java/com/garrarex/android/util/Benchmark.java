package com.garrarex.android.util;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs how long a piece of work took: start(tag) before it, end(tag) after it.
 */
public class Benchmark {

    private static final String TAG = Benchmark.class.getSimpleName();
    /**
     * One map is shared by all threads, which is why both methods are synchronized.
     */
    private static final Map<String, Long> starts = new HashMap<>();

    public static synchronized void start(String tag) {
        // Starting a tag again restarts its timer.
        starts.put(tag, SystemClock.elapsedRealtime());
    }

    public static synchronized void end(String tag) {
        // Each start is reported at most once. end without a start logs nothing.
        Long start = starts.remove(tag);
        if (start != null) {
            Log.d(TAG, tag + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
