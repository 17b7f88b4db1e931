/*
 * Logs each activity lifecycle transition at debug level, with the activity's toString in every
 * message. It keeps no state and has no other effect, so calling its methods in any order, or more
 * than once, is harmless.
 */
package com.cynorio;

import android.app.Activity;
import android.util.Log;

public class ActivityLifecycleObserver {

    /**
     * Using the simple class name as the tag makes every entry from these callbacks easy to
     * filter.
     */
    private static final String TAG = ActivityLifecycleObserver.class.getSimpleName();

    public void onActivityCreated(Activity activity) {
        Log.d(TAG, "created " + activity);
    }

    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "started " + activity);
    }

    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "resumed " + activity);
    }

    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "paused " + activity);
    }

    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "stopped " + activity);
    }

    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "destroyed " + activity);
    }
}
