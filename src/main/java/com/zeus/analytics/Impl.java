package com.zeus.analytics;

import android.content.Context;

import com.zeus.analytics.event.EventReporter;
import com.zeus.core.api.plugin.IPlugin;

/**
 * The analytics plugin PluginManager loads by name: it starts and stops EventReporter.
 */
public class Impl implements IPlugin {

    @Override
    public void init(Context context) {
        // Both methods act on the one shared EventReporter, so destroy stops what init started.
        EventReporter.getInstance().init(context);
    }

    @Override
    public void destroy() {
        EventReporter.getInstance().destroy();
    }
}
