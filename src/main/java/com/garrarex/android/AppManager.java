package com.garrarex.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the live activities, in the order they were created; BaseActivity adds itself in
 * onCreate and removes itself in onDestroy.
 */
public class AppManager {

    private static AppManager instance;

    /**
     * Creation order: the last entry is the top screen, which currentActivity and previousActivity
     * rely on.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The top activity, null when none is alive. */
    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** The activity under the top one, null when there is none. */
    public Activity previousActivity() {
        return activities.size() < 2 ? null : activities.get(activities.size() - 2);
    }

    /** The most recent live instance of the class, null when none is alive. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T getActivity(Class<T> cls) {
        // Searched from the top down, so the newest instance wins; the class must match exactly,
        // and subclasses do not count.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass().equals(cls)) {
                return (T) activities.get(i);
            }
        }
        return null;
    }

    /** Finishes every live instance of the class. */
    public void finishActivity(Class<? extends Activity> cls) {
        // Loops over a copy, so screens leaving the list while being finished cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }
}
