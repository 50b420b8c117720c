/*
 * Forwards the host Application's lifecycle callbacks to a list of IApplicationProxy objects that
 * are built by reflection from manifest meta-data. onAttachBaseContext has to run first: it loads
 * the native library, installs MultiDex in the main process, initializes SdkConfig and rebuilds
 * the shared static proxy list. onApplicationCreate then initializes ZeusSDK and PluginManager, in
 * the main process only, before forwarding. Every other callback simply walks the same list in
 * insertion order: entries from ZEUS_APPLICATION_PROXY_NAME first, then the ZEUS_GAME_APPLICATION
 * class.
 */
package com.zeus.core.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.zeus.core.ZeusSDK;
import com.zeus.core.api.base.IApplicationProxy;
import com.zeus.sdk.config.SdkConfig;
import com.zeus.core.plugin.PluginManager;
import com.zeus.core.utils.AppUtils;
import com.zeus.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ApplicationDelegate {

    private static final String TAG = "com.zeus.core.b.a.a";
    private static Application application;
    private static Context context;
    /**
     * Filled only by onAttachBaseContext and read by every forwarding method, so a callback that
     * arrives before attach finds the list empty and does nothing.
     */
    private static List<IApplicationProxy> proxies = new ArrayList<>();

    /**
     * Uses the class's public no-argument constructor. It returns null for an empty name, a class
     * that can't be found, or a class that fails to instantiate, after printing the stack trace,
     * so callers must check for null before adding.
     */
    private static IApplicationProxy createProxy(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        IApplicationProxy proxy = null;
        try {
            Class clazz = Class.forName(className);
            proxy = (IApplicationProxy) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return proxy;
    }

    public static void onLowMemory() {
        for (IApplicationProxy proxy : proxies) {
            proxy.onProxyLowMemory();
        }
    }

    public static void onTrimMemory(int level) {
        for (IApplicationProxy proxy : proxies) {
            proxy.onProxyTrimMemory(level);
        }
    }

    /**
     * Process check example: with package "pkg", process "pkg" initializes the SDK and plugins,
     * while "pkg:remote" or an unknown (empty) name skips that step.
     */
    public static void onApplicationCreate(Application application) {
        String processName = AppUtils.getProcessName(application);
        LogUtils.d(TAG, "[Application onCreate] processName:" + processName);
        ApplicationDelegate.application = application;
        ApplicationDelegate.context = ApplicationDelegate.application.getApplicationContext();
        //只在包名主进程初始化
        if (!TextUtils.isEmpty(processName) && processName.equals(application.getPackageName())) {
            ZeusSDK.getInstance().init(context);
            PluginManager.getInstance().init(context);
        }
        // Proxies get onCreate in every process, not only the main one, unlike the SDK
        // initialization above.
        for (IApplicationProxy proxy : proxies) {
            proxy.onProxyCreate(application);
        }
    }

    /**
     * Must be the first call: SdkConfig and the proxy list that all later callbacks rely on are
     * set up here.
     */
    public static void onAttachBaseContext(Application application, Context base) {
        String processName = AppUtils.getProcessName(application);
        LogUtils.i(TAG,"[attachBaseContext] processName:" + processName);
        System.loadLibrary("ares");
        ApplicationDelegate.application = application;
        ApplicationDelegate.context = ApplicationDelegate.application.getApplicationContext();
        //只在包名主进程安装 MultiDex
        if (!TextUtils.isEmpty(processName) && processName.equals(application.getPackageName())) {
            MultiDex.install(ApplicationDelegate.application);
        }
        // Must come before loadProxies and loadGameApplicationProxy, since both read
        // SdkConfig.getMetaData().
        SdkConfig.init(ApplicationDelegate.application);
        // Clearing first keeps a repeated attach in the same process from adding each proxy twice.
        proxies.clear();
        loadProxies();
        loadGameApplicationProxy();
        for (IApplicationProxy proxy : proxies) {
            proxy.onProxyAttachBaseContext(application, base);
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        for (IApplicationProxy proxy : proxies) {
            proxy.onProxyConfigurationChanged(newConfig);
        }
    }

    public static void onTerminate() {
        for (IApplicationProxy proxy : proxies) {
            proxy.onProxyTerminate();
        }
    }

    /**
     * 加载 meta-data name=ZEUS_GAME_APPLICATION 的代理类
     */
    private static void loadGameApplicationProxy() {
        // Runs after loadProxies, so this proxy is appended last and receives each callback after
        // the comma-listed ones.
        Bundle metaData = SdkConfig.getMetaData();
        if (metaData.containsKey("ZEUS_GAME_APPLICATION")) {
            String className = metaData.getString("ZEUS_GAME_APPLICATION");
            IApplicationProxy proxy = createProxy(className);
            if (proxy != null) {
                LogUtils.d(TAG, "[Add a new application proxy] " + className);
                proxies.add(proxy);
            }
        }
    }

    /**
     * 加载 meta-data name=ZEUS_APPLICATION_PROXY_NAME 中以逗号分隔的代理类
     */
    private static void loadProxies() {
        Bundle metaData = SdkConfig.getMetaData();
        if (metaData.containsKey("ZEUS_APPLICATION_PROXY_NAME")) {
            String className = metaData.getString("ZEUS_APPLICATION_PROXY_NAME");
            if (!TextUtils.isEmpty(className)) {
                // Example: "a.B,,c.D" gives "a.B", "" and "c.D"; the empty entry is skipped.
                // Entries are not trimmed, so a space after a comma becomes part of the class name
                // passed to Class.forName.
                String[] proxyNames = className.split(",");
                for (String proxyName : proxyNames) {
                    if (!TextUtils.isEmpty(proxyName)) {
                        LogUtils.d(TAG, "[Add a new application proxy] " + proxyName);
                        IApplicationProxy proxy = createProxy(proxyName);
                        if (proxy != null) {
                            proxies.add(proxy);
                        }
                    }
                }
            }
        }
    }
}
