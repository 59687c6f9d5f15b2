package com.garrarex.android.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Repeating timers: setInterval runs a task every interval ms (first after one interval) on a
 * timer thread, so a task that touches views posts to the main thread itself; killTimer stops the
 * timer of that task.
 */
public class TimerUtil {

    private static final Map<Runnable, Timer> timers = new HashMap<>();

    public static synchronized void setInterval(final Runnable task, int interval) {
        // Setting a task again replaces its timer. Without this, the old timer would keep running
        // with no map entry left to cancel it.
        killTimer(task);
        // A daemon thread, so a live timer never keeps the process from exiting.
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, interval, interval);
        timers.put(task, timer);
    }

    public static synchronized void killTimer(Runnable task) {
        Timer timer = timers.remove(task);
        if (timer != null) {
            timer.cancel();
        }
    }
}
