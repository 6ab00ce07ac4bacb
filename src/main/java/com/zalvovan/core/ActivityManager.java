package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the game's activity, which the activity sets on creation before the session starts.
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();

    private volatile Activity activity;

    public static ActivityManager getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The activity's application context, or null while no activity is set.
     */
    public Context getApplicationContext() {
        Activity current = activity;
        return current == null ? null : current.getApplicationContext();
    }
}
