/*
 * Keeps one process-wide registry of plugins that are loaded by reflection from four fixed class
 * names, and passes every host callback on to them. A caller gets the shared instance through
 * getInstance and calls init with a Context to load, initialize and register the plugins. It then
 * forwards activity lifecycle and auth events, and each event reaches only the plugins that
 * implement the matching interface. Plugins are stored in a HashMap keyed by their full class
 * name, so the order in which plugins are visited does not follow the load order. destroy tears
 * down every plugin and empties the map, and a later init starts again from an empty map.
 */
package com.zeus.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zeus.core.api.lifecycle.IActivityLifecycle;
import com.zeus.core.api.plugin.AuthCallback;
import com.zeus.core.api.plugin.IPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 插件管理类
 */
public class PluginManager implements IActivityLifecycle, IPlugin, AuthCallback {
    /**
     * Created lazily by getInstance and stays null until the first call.
     */
    private static PluginManager instance;
    /**
     * Maps each full class name to its loaded plugin; only init adds entries, and init and destroy
     * empty it. HashMap iteration order is unspecified, and every dispatch loop below inherits
     * that order.
     */
    private Map<String, IPlugin> plugins = new HashMap();

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private PluginManager() {

    }

    /**
     * 加载插件
     *
     * @param className   插件完整类名
     * @param classLoader 类加载器实例
     */
    private IPlugin loadPlugin(String className, ClassLoader classLoader) {
        // Returns null instead of throwing: for an empty name, for a class that neither loader
        // finds, and for one that cannot be instantiated or cast.
        if (TextUtils.isEmpty(className)) {
            return null;
        }

        Class<?> clazz = null;

        // The supplied loader is tried first; a ClassNotFoundException leaves clazz null so the
        // fallback below runs.
        if (classLoader != null) {
            try {
                clazz = classLoader.loadClass(className);
            } catch (ClassNotFoundException e) {
                // fall back to Class.forName below
            }
        }

        try {
            // Class.forName uses the loader of this class, so this step covers a null loader or a
            // class the supplied loader could not find.
            if (clazz == null) {
                clazz = Class.forName(className);
            }
        } catch (Exception e) {
            clazz = null;
        }

        if (clazz != null) {
            try {
                // Needs an accessible no-argument constructor; a failing constructor, or a class
                // that is not an IPlugin, ends in the catch and the method returns null.
                return (IPlugin) clazz.newInstance();
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Guards the creation of instance in getInstance.
     */
    private static final Object LOCK = new Object();

    /**
     * 获取插件仓库实例
     */
    public static PluginManager getInstance() {
        // Double-checked: the outer test skips locking once the instance exists, and the inner
        // test keeps two threads that both saw null from each creating a manager.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new PluginManager();
                }
            }
        }

        return instance;
    }

    /**
     * 获取插件实例
     *
     * @param key 插件全名
     * @return 插件实例
     */
    public IPlugin getPlugin(String key) {
        // Returns null for an empty key or while nothing is registered; otherwise the key must be
        // one of the full class names that init uses.
        if (plugins != null && plugins.size() > 0 && !TextUtils.isEmpty(key)) {
            return plugins.get(key);
        }
        return null;
    }

    /**
     * 销毁所有插件
     */
    @Override
    public void destroy() {
        if (plugins != null) {
            Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, IPlugin> entry = iterator.next();
                IPlugin plugin = entry.getValue();
                // Each plugin's destroy runs before the map is cleared, so getPlugin returns null
                // afterwards until init runs again.
                plugin.destroy();
            }

            plugins.clear();
        }
    }

    /**
     * 初始化插件
     *
     * @param context 上下文
     */
    @Override
    public void init(Context context) {
        // Clearing first drops plugins from an earlier init without calling their destroy; with a
        // null context the manager ends up empty.
        plugins.clear();

        if (context == null) {
            return;
        }

        // Fixed load list; a name whose class is absent is skipped silently, so any subset of the
        // four may end up registered.
        String confImpl = "com.zeus.config.Impl";
        String messageImpl = "com.zeus.message.Impl";
        String analyticsImpl = "com.zeus.analytics.Impl";
        String payImpl = "com.magic.pay.Impl";

        // Inside loadPlugin this loader is tried before Class.forName.
        ClassLoader classLoader = context.getClassLoader();

        IPlugin plugin = loadPlugin(confImpl, classLoader);
        // Each plugin is initialized before it is registered, in the order config, message,
        // analytics, pay. An exception from a plugin's init escapes this method, so that plugin
        // and every one after it stay unregistered.
        if (plugin != null) {
            // 初始化配置插件
            plugin.init(context);
            plugins.put(confImpl, plugin);
        }

        plugin = loadPlugin(messageImpl, classLoader);
        if (plugin != null) {
            plugin.init(context);
            plugins.put(messageImpl, plugin);
        }

        plugin = loadPlugin(analyticsImpl, classLoader);
        if (plugin != null) {
            plugin.init(context);
            plugins.put(analyticsImpl, plugin);
        }

        plugin = loadPlugin(payImpl, classLoader);
        if (plugin != null) {
            plugin.init(context);
            plugins.put(payImpl, plugin);
        }
    }

    /**
     * The lifecycle methods below share one pattern: walk the map and pass the call, unchanged, to
     * each plugin that implements IActivityLifecycle, skipping the others.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (plugins != null) {
            Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, IPlugin> entry = iterator.next();
                IPlugin plugin = entry.getValue();

                if (plugin instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) plugin).onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Goes only to plugins implementing AuthCallback, which is separate from the lifecycle
     * interface, so a plugin can receive one set of callbacks without the other.
     */
    @Override
    public void onAuthSuccess() {
        if (plugins != null) {
            Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, IPlugin> entry = iterator.next();
                IPlugin plugin = entry.getValue();

                if (plugin instanceof AuthCallback) {
                    ((AuthCallback) plugin).onAuthSuccess();
                }
            }
        }
    }

    /**
     * Stops at the first plugin that returns true and reports true; later plugins are not asked,
     * and which plugin comes first follows HashMap order. Returns false when no plugin consumes
     * the event or none is registered.
     */
    @Override
    public boolean onBackPressed() {
        if (plugins != null) {
            Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, IPlugin> entry = iterator.next();
                IPlugin plugin = entry.getValue();

                if (plugin instanceof IActivityLifecycle) {
                    if (((IActivityLifecycle) plugin).onBackPressed()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (plugins != null) {
            Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, IPlugin> entry = iterator.next();
                IPlugin plugin = entry.getValue();

                if (plugin instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) plugin).onConfigurationChanged(newConfig);
                }
            }
        }
    }

    @Override
    public void onCreate(Activity activity) {
        if (plugins != null) {
            Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, IPlugin> entry = iterator.next();
                IPlugin plugin = entry.getValue();

                if (plugin instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) plugin).onCreate(activity);
                }
            }
        }
    }

    /**
     * Forwards only the activity's onDestroy; plugins stay registered and their destroy is not
     * called, which is the job of destroy().
     */
    @Override
    public void onDestroy() {
        if (plugins != null) {
            Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, IPlugin> entry = iterator.next();
                IPlugin plugin = entry.getValue();

                if (plugin instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) plugin).onDestroy();
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (plugins != null) {
            Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, IPlugin> entry = iterator.next();
                IPlugin plugin = entry.getValue();

                if (plugin instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) plugin).onNewIntent(intent);
                }
            }
        }
    }

    @Override
    public void onPause() {
        if (plugins != null) {
            Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, IPlugin> entry = iterator.next();
                IPlugin plugin = entry.getValue();

                if (plugin instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) plugin).onPause();
                }
            }
        }
    }

    /**
     * The arrays are passed through as received, so every plugin sees the same instances.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (plugins != null) {
            Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, IPlugin> entry = iterator.next();
                IPlugin plugin = entry.getValue();

                if (plugin instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) plugin).onRequestPermissionResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public void onRestart() {
        if (plugins != null) {
            Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, IPlugin> entry = iterator.next();
                IPlugin plugin = entry.getValue();

                if (plugin instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) plugin).onRestart();
                }
            }
        }
    }

    @Override
    public void onResume() {
        if (plugins != null) {
            Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, IPlugin> entry = iterator.next();
                IPlugin plugin = entry.getValue();

                if (plugin instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) plugin).onResume();
                }
            }
        }
    }

    @Override
    public void onStart() {
        if (plugins != null) {
            Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, IPlugin> entry = iterator.next();
                IPlugin plugin = entry.getValue();

                if (plugin instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) plugin).onStart();
                }
            }
        }
    }

    @Override
    public void onStop() {
        if (plugins != null) {
            Iterator<Map.Entry<String, IPlugin>> iterator = plugins.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, IPlugin> entry = iterator.next();
                IPlugin plugin = entry.getValue();

                if (plugin instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) plugin).onStop();
                }
            }
        }
    }
}
