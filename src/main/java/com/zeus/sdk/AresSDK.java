/*
 * Process-wide holder for the Application, created eagerly as a singleton. getApplication returns
 * null until setApplication runs, and a later call replaces the stored value.
 */
package com.zeus.sdk;

import android.app.Application;

/**
 * Holds the game's Application, set when it attaches.
 */
public class AresSDK {

    private static final AresSDK INSTANCE = new AresSDK();

    private Application application;

    public static AresSDK getInstance() {
        return INSTANCE;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
