/*
 * Keeps one process-wide list of activities that callers add and remove; finishAllActivity
 * finishes each one that is not already finishing, then empties the list.
 */
package com.ralrarix.android.base.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open activities, so that log-out or a refused update can close them all.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // An activity added twice is stored only once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivity() {
        // Loops over a copy, so the list can change while the loop runs without breaking the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared right away, without waiting for each activity's removeActivity call.
        activities.clear();
    }
}
