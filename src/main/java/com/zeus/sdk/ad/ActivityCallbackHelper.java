/*
 * Sits between the host activity's lifecycle and one replaceable listener. onCreate and onDestroy
 * first update AresAdSdk's activity reference. Each callback then goes to whatever listener is set
 * at that moment. With no listener the calls are dropped, and onBackPressed reports false.
 */
package com.zeus.sdk.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.zeus.core.api.lifecycle.IActivityLifecycle;

/**
 * Receives the host activity's callbacks for the ad code: keeps the current activity for
 * AresAdSdk and passes every callback to the listener set by setActivityCallback.
 */
public class ActivityCallbackHelper implements IActivityLifecycle {

    private static final ActivityCallbackHelper INSTANCE = new ActivityCallbackHelper();

    /**
     * volatile, so a listener set on one thread is seen by lifecycle calls on another. Each method
     * reads it once into a local, so a concurrent setActivityCallback(null) between check and call
     * cannot cause a NullPointerException.
     */
    private volatile IActivityLifecycle activityCallback;

    private ActivityCallbackHelper() {
    }

    public static ActivityCallbackHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @param callback the listener; null removes it
     */
    public void setActivityCallback(IActivityLifecycle callback) {
        // Only one listener is kept. Setting a new one replaces the old, which then receives no
        // further callbacks.
        this.activityCallback = callback;
    }

    @Override
    public void onCreate(Activity activity) {
        // The activity is stored before the listener runs, so a listener calling
        // AresAdSdk.getActivity inside onCreate already gets this activity.
        AresAdSdk.getInstance().setActivity(activity);
        IActivityLifecycle callback = activityCallback;
        if (callback != null) {
            callback.onCreate(activity);
        }
    }

    @Override
    public void onStart() {
        IActivityLifecycle callback = activityCallback;
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void onRestart() {
        IActivityLifecycle callback = activityCallback;
        if (callback != null) {
            callback.onRestart();
        }
    }

    @Override
    public void onResume() {
        IActivityLifecycle callback = activityCallback;
        if (callback != null) {
            callback.onResume();
        }
    }

    @Override
    public void onPause() {
        IActivityLifecycle callback = activityCallback;
        if (callback != null) {
            callback.onPause();
        }
    }

    @Override
    public void onStop() {
        IActivityLifecycle callback = activityCallback;
        if (callback != null) {
            callback.onStop();
        }
    }

    @Override
    public void onDestroy() {
        // The reference is cleared before the listener's onDestroy, so during it
        // AresAdSdk.getActivity returns null. Any onDestroy clears it, even one that follows the
        // creation of a newer activity.
        AresAdSdk.getInstance().setActivity(null);
        IActivityLifecycle callback = activityCallback;
        if (callback != null) {
            callback.onDestroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        IActivityLifecycle callback = activityCallback;
        if (callback != null) {
            callback.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IActivityLifecycle callback = activityCallback;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        IActivityLifecycle callback = activityCallback;
        if (callback != null) {
            callback.onConfigurationChanged(config);
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        IActivityLifecycle callback = activityCallback;
        if (callback != null) {
            callback.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onBackPressed() {
        IActivityLifecycle callback = activityCallback;
        // Returns false when no listener is set or the listener declines the back press.
        return callback != null && callback.onBackPressed();
    }
}
