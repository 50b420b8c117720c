package com.zeus.core.api;

import com.zeus.config.Impl;
import com.zeus.core.api.plugin.IPlugin;
import com.zeus.core.plugin.PluginManager;

/**
 * Remote config for the SDK's own parts, answered by the config plugin (com.zeus.config.Impl).
 * A key the plugin does not know gives null / false.
 */
public class ZeusConfig {

    private static final ZeusConfig INSTANCE = new ZeusConfig();
    private static final String CONFIG_PLUGIN = "com.zeus.config.Impl";

    /**
     * Volatile so that a platform set on one thread reaches lookups on others. Until it is set,
     * clauses on ad_platform see null.
     */
    private volatile String adPlatform;

    private ZeusConfig() {
    }

    public static ZeusConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        IPlugin plugin = PluginManager.getInstance().getPlugin(CONFIG_PLUGIN);
        // instanceof is false for a null plugin, so a config plugin that is not loaded gives null
        // instead of failing.
        if (plugin instanceof Impl) {
            return ((Impl) plugin).getString(key, adPlatform);
        }
        return null;
    }

    public boolean getBoolean(String key) {
        // Case-insensitive, so "TRUE" counts; null and any other text give false.
        return "true".equalsIgnoreCase(getString(key));
    }

    /**
     * The ad platform that conditions on ad_platform are matched against.
     */
    public void setAdPlatform(String adPlatform) {
        this.adPlatform = adPlatform;
    }
}
