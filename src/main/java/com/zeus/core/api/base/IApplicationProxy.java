package com.zeus.core.api.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Receives the Application's callbacks through ApplicationDelegate. Implementations are created
 * by class name from the manifest meta-data and need a public no-argument constructor.
 */
public interface IApplicationProxy {

    /**
     * Comes before onProxyCreate, since the Application's attachBaseContext always runs before its
     * onCreate.
     */
    void onProxyAttachBaseContext(Application application, Context base);

    void onProxyCreate(Application application);

    void onProxyConfigurationChanged(Configuration config);

    void onProxyLowMemory();

    void onProxyTrimMemory(int level);

    void onProxyTerminate();
}
