/*
 * Forwards analytics calls to one channel plugin chosen at runtime. init asks ZeusSDK for a plugin
 * class name, builds that class by reflection through its no-argument constructor, and keeps the
 * result in channelPlugin. Every IAnalytics call is then passed to that plugin, or logged as a
 * warning while no plugin is held. The class is a lazily created singleton, so all callers share
 * the one plugin field, and init must run before any event can reach a channel.
 */
package com.zeus.analytics.channel;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.analytics.api.AnalyticsChannel;
import com.zeus.analytics.api.plugin.IAnalytics;
import com.zeus.analytics.entity.AnalyticsParams;
import com.zeus.core.ZeusSDK;
import com.zeus.core.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

/**
 *
 * 渠道埋点分发器
 *
 */
public class AnalyticsDispatcher implements IAnalytics {

    private static final String LOG_TAG = "com.zeus.analytics.a.d.a";

    private static final Object LOCK = new Object();
    private static AnalyticsDispatcher instance;
    private IAnalytics channelPlugin;

    private AnalyticsDispatcher() {
    }

    /**
     * Double-checked creation: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both passed the outer check from each creating an
     * instance.
     */
    public static IAnalytics getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AnalyticsDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null, after printing the stack trace, in four cases: the class is missing, it has no
     * public no-argument constructor, its constructor throws, or the object it builds does not
     * implement IAnalytics.
     */
    private IAnalytics createPlugin(String pluginClass) {
        try {
            Class cls = Class.forName(pluginClass);
            Object obj = cls.getConstructor().newInstance();
            if (obj instanceof IAnalytics) {
                return (IAnalytics) obj;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void loadChannelPlugin() {
        String pluginClass = ZeusSDK.getInstance().getPlugin(6);
        // When the class name is empty the field is left as it was, so a plugin loaded by an
        // earlier init stays in use.
        if (!TextUtils.isEmpty(pluginClass)) {
            channelPlugin = createPlugin(pluginClass);
        }
    }

    @Override
    public void init(Context context, AnalyticsParams analyticsParams) {
        loadChannelPlugin();
        if (channelPlugin != null) {
            LogUtils.d(LOG_TAG, "[channel analytics sdk init] " + channelPlugin.getAnalyticsChannel());
            channelPlugin.init(context, analyticsParams);
        } else {
            LogUtils.w(LOG_TAG, "[channel analytics plugin is null] ");
        }
    }

    @Override
    public void event(Map<String, String> data) {
        if (channelPlugin != null) {
            channelPlugin.event(data);
        } else {
            LogUtils.w(LOG_TAG, "[channel analytics plugin is null] ");
        }
    }

    @Override
    public void event(List<Map<String, String>> data) {
        if (channelPlugin != null) {
            channelPlugin.event(data);
        } else {
            LogUtils.w(LOG_TAG, "[channel analytics plugin is null] ");
        }
    }

    @Override
    public void aiEvent(Map<String, String> data) {
        if (channelPlugin != null) {
            channelPlugin.aiEvent(data);
        } else {
            LogUtils.w(LOG_TAG, "[channel analytics plugin is null] ");
        }
    }

    @Override
    public void destroy() {
        // Because the field is cleared after destroy, later calls only log warnings until init
        // loads a plugin again.
        if (channelPlugin != null) {
            channelPlugin.destroy();
            channelPlugin = null;
        } else {
            LogUtils.w(LOG_TAG, "[channel analytics plugin is null] ");
        }
    }

    @Override
    public AnalyticsChannel getAnalyticsChannel() {
        if (channelPlugin != null) {
            return channelPlugin.getAnalyticsChannel();
        } else {
            return AnalyticsChannel.NONE;
        }
    }
}
