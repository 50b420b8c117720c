/*
 * An Application subclass that forwards each platform lifecycle callback to the matching static
 * method of ApplicationDelegate, always after calling the superclass. attachBaseContext also
 * registers this Application with AresSDK before the delegate runs, so the SDK holds it from the
 * earliest callback the process gets.
 */
package com.zeus.core.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.zeus.sdk.AresSDK;

/**
 * The game's Application, named in the manifest: forwards its callbacks to ApplicationDelegate.
 */
public class ZeusApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This comes before the delegate call, so the Application is already registered with
        // AresSDK when any delegate or proxy code runs.
        AresSDK.getInstance().setApplication(this);
        ApplicationDelegate.onAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationDelegate.onApplicationCreate(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ApplicationDelegate.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ApplicationDelegate.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ApplicationDelegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ApplicationDelegate.onTerminate();
    }
}
