/*
 * Keeps one shared reference to the activity most recently created or resumed, updated by the
 * lifecycle callbacks once the application registers this instance. getCurrentActivity reads that
 * reference, and it is null before any activity starts or after the tracked activity is destroyed.
 */
package cn.quarera.zhiyuanhx;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks the activity in front, registered by the application at start.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    private Activity current;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    /**
     * The activity resumed last.
     */
    public Activity getCurrentActivity() {
        return current;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the death of the tracked activity clears it, so destroying a background activity
        // leaves the front one in place.
        if (current == activity) {
            current = null;
        }
    }
}
