package com.zeus.core.api.plugin;

import android.content.Context;

/**
 * A plugin that PluginManager loads by class name; needs a public no-argument constructor.
 */
public interface IPlugin {

    void init(Context context);

    /**
     * Counterpart of init, for ending what the plugin started there.
     */
    void destroy();
}
