/*
 * Discovers the ad channel plugins installed in the app and loads them. It then hands them to
 * per-format managers for splash, banner, interstitial, video, native, exit and native icon ads,
 * and routes each public show, check and close call to the matching manager. The constructor runs
 * initPlugins first, which fills the channel map and the hermes and non-hermes lists, and only
 * then creates the managers. Each manager receives the same map object, and five of them also
 * receive the two list objects. destroy closes and exits every plugin, clears the map and then
 * resets or releases each manager.
 */
package com.zeus.sdk.ad.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zeus.sdk.ad.channel.dispatch.BannerAdManager;
import com.zeus.sdk.ad.channel.dispatch.ExitAdManager;
import com.zeus.sdk.ad.channel.dispatch.InterstitialAdManager;
import com.zeus.sdk.ad.channel.dispatch.NativeAdManager;
import com.zeus.sdk.ad.channel.dispatch.NativeIconAdManager;
import com.zeus.sdk.ad.channel.dispatch.SplashAdManager;
import com.zeus.sdk.ad.channel.dispatch.VideoAdManager;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.IExitAdListener;
import com.zeus.sdk.ad.base.INativeAdListener;
import com.zeus.sdk.ad.base.INativeIconAdListener;
import com.zeus.sdk.ad.base.ISplashAdListener;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.plugin.IAd;
import com.zeus.sdk.ad.tool.PluginTools;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManager {

    /**
     * Holds one loaded plugin per channel, keyed by the channel that plugin reports. destroy,
     * resetChannels and scheduleInit read it, and every manager receives this same object.
     */
    Map<AdChannel, IAd> adsByChannel = new HashMap(2);
    private final BannerAdManager bannerManager;
    private final ExitAdManager exitManager;
    private final InterstitialAdManager interstitialManager;
    private final NativeAdManager nativeManager;
    private final NativeIconAdManager nativeIconManager;
    /**
     * Channels other than HERMES_AD, appended in load order by initPlugins.
     */
    private List<AdChannel> nonHermesChannels = new ArrayList(1);
    /**
     * Receives HERMES_AD each time a loaded plugin reports that channel.
     */
    private List<AdChannel> hermesChannels = new ArrayList(1);
    private final SplashAdManager splashManager;
    private final VideoAdManager videoManager;
    /**
     * The plugin ids this class will load: 13 entries, 3 and 10 through 21. Ids outside this list
     * are skipped by collectPluginIds.
     */
    private static List<Integer> channelPluginIds = new ArrayList();

    // 支持的广告渠道插件id
    static {
        channelPluginIds.add(3);
        channelPluginIds.add(10);
        channelPluginIds.add(11);
        channelPluginIds.add(12);
        channelPluginIds.add(13);
        channelPluginIds.add(14);
        channelPluginIds.add(15);
        channelPluginIds.add(16);
        channelPluginIds.add(17);
        channelPluginIds.add(18);
        channelPluginIds.add(19);
        channelPluginIds.add(20);
        channelPluginIds.add(21);
    }

    /**
     * initPlugins must run before the managers are built, because the map and lists passed to them
     * are filled only inside initPlugins.
     */
    public AdManager() {
        initPlugins();
        this.splashManager = new SplashAdManager();
        this.splashManager.setChannels(this.adsByChannel, this.nonHermesChannels, this.hermesChannels);
        this.bannerManager = new BannerAdManager();
        this.bannerManager.initChannels(this.adsByChannel, this.nonHermesChannels, this.hermesChannels);
        this.interstitialManager = new InterstitialAdManager();
        this.interstitialManager.init(this.adsByChannel, this.nonHermesChannels, this.hermesChannels);
        this.videoManager = new VideoAdManager();
        this.videoManager.init(this.adsByChannel, this.nonHermesChannels, this.hermesChannels);
        this.nativeManager = new NativeAdManager();
        this.nativeManager.init(this.adsByChannel, this.nonHermesChannels, this.hermesChannels);
        this.exitManager = new ExitAdManager();
        // The exit and native icon managers are handed only the channel map, not the hermes or
        // non-hermes lists.
        this.exitManager.setChannelAds(this.adsByChannel);
        this.nativeIconManager = new NativeIconAdManager();
        this.nativeIconManager.setChannelAds(this.adsByChannel);
    }


    /**
     * Loads a class by name through the given loader and builds it with its single-Activity
     * constructor, passing a null Activity. The result is cast to IAd. A null loader or any
     * reflective failure prints the stack trace and returns null, so the caller simply skips that
     * plugin.
     */
    private IAd loadPluginClass(ClassLoader classLoader, String fullClassName) {
        if (classLoader != null) {
            try {
                return (IAd) classLoader.loadClass(fullClassName).getConstructor(new Class[]{Activity.class}).newInstance(new Object[]{null});
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Keeps only the ids that appear both in PluginTools.getPlugins() and in channelPluginIds, in
     * the map's iteration order. For example, plugins {3, 5, 13} give [3, 13]. A null or empty map
     * gives an empty list.
     */
    private List<Integer> collectPluginIds() {
        List<Integer> res = new ArrayList();
        Map<Integer, String> pluginMap = PluginTools.getPlugins();
        if (pluginMap != null && pluginMap.size() > 0) {
            // 遍历所有插件id
            for (Map.Entry<Integer, String> e : pluginMap.entrySet()) {
                Integer id = e.getKey();
                if (id != null && channelPluginIds.contains(id)) {
                    res.add(id);
                }
            }
        }
        return res;
    }

    /**
     * Loads every allowed plugin and registers its channel. A plugin that fails to load, and so
     * returns null, is skipped without affecting the others.
     */
    private void initPlugins() {
        List<Integer> pluginIds = collectPluginIds();
        if (pluginIds != null && pluginIds.size() > 0) {
            for (Integer id : pluginIds) {
                IAd iAd = null;
                // Only id 13 uses the class name stored in the plugin map. All other ids go
                // through PluginTools.initPlugin.
                if (id == 13) {
                    // 插件13通过application的ClassLoader加载
                    Map<Integer, String> pluginMap = PluginTools.getPlugins();
                    if (pluginMap != null) {
                        String pluginClass = pluginMap.get(id);
                        if (!TextUtils.isEmpty(pluginClass)) {
                            Application app = PluginTools.getApplication();
                            if (app != null) {
                                iAd = loadPluginClass(app.getClassLoader(), pluginClass);
                            }
                        }
                    }
                } else {
                    iAd = (IAd) PluginTools.initPlugin(id);
                }
                if (iAd != null) {
                    AdChannel channel = iAd.getAdChannel();
                    // init() is called before the plugin is stored. If a second plugin reports the
                    // same channel, it replaces the first one in the map, while the channel is
                    // still appended to the list again.
                    iAd.init();
                    adsByChannel.put(channel, iAd);
                    // HERMES_AD only switches the selector into hermes mode. Any other channel
                    // also sets channel-only mode and passes the channel to
                    // AdChannelSelector.applyChannel.
                    if (channel == AdChannel.HERMES_AD) {
                        this.hermesChannels.add(channel);
                        AdChannelSelector.setHermesOnly(true);
                    } else {
                        this.nonHermesChannels.add(channel);
                        AdChannelSelector.setChannelOnly(true);
                        AdChannelSelector.applyChannel(channel);
                    }
                }
            }
        }
    }

    /**
     * Plugins are closed with AdType.NONE and then exited before the map is cleared. After that
     * the managers are reset or released; the hermes and non-hermes lists are left as they are.
     */
    public void destroy() {
        if (this.adsByChannel != null) {
            for (Map.Entry<AdChannel, IAd> e : this.adsByChannel.entrySet()) {
                IAd item = e.getValue();
                if (item != null) {
                    item.closeAd(AdType.NONE);
                    item.exit();
                }
            }
            this.adsByChannel.clear();
        }
        if (this.splashManager != null) {
            this.splashManager.reset();
        }
        if (this.bannerManager != null) {
            this.bannerManager.release();
        }
        if (this.interstitialManager != null) {
            this.interstitialManager.reset();
        }
        if (this.videoManager != null) {
            this.videoManager.destroy();
        }
        if (this.nativeManager != null) {
            this.nativeManager.reset();
        }
        if (this.exitManager != null) {
            this.exitManager.release();
        }
        if (this.nativeIconManager != null) {
            this.nativeIconManager.release();
        }
    }

    /**
     * The size goes only to the native manager. The native icon manager does not receive it.
     */
    public void setNativeSize(int width, int height) {
        if (this.nativeManager != null) {
            this.nativeManager.setAdSize(width, height);
        }
    }

    /**
     * Defaults closeable to false.
     */
    public void loadBanner(Activity activity, int gravity, String adId) {
        loadBanner(activity, gravity, adId, false);
    }

    public void loadBanner(Activity activity, int gravity, String adId, boolean closeable) {
        if (this.bannerManager != null) {
            this.bannerManager.showBannerAd(activity, gravity, adId, closeable);
        }
    }

    /**
     * Defaults fullHeight to false.
     */
    public void loadNativeAd(Activity activity, ViewGroup container, String adId, INativeAdListener listener) {
        loadNativeAd(activity, container, adId, false, listener);
    }

    /**
     * If no native manager exists, the listener gets an error callback rather than an exception,
     * provided a listener was given.
     */
    public void loadNativeAd(Activity activity, ViewGroup container, String adId, boolean fullHeight, INativeAdListener listener) {
        if (this.nativeManager != null) {
            this.nativeManager.showNativeAd(activity, container, adId, fullHeight, listener);
        } else if (listener != null) {
            listener.onAdError(1502, "ad manager is null");
        }
    }

    /**
     * With no splash manager, a non-null listener is told of the failure through onAdFailed.
     */
    public void loadSplash(Activity activity, Class<Activity> launchActivity, ViewGroup container, int showType, String adId, ISplashAdListener listener) {
        if (this.splashManager != null) {
            this.splashManager.showSplash(activity, launchActivity, container, showType, adId, listener);
        } else if (listener != null) {
            listener.onAdFailed("ad manager is null");
        }
    }

    public void loadExitAd(Activity activity, String adId, IExitAdListener listener) {
        if (this.exitManager != null) {
            this.exitManager.showExitAd(activity, adId, listener);
        }
    }

    /**
     * This positioned variant uses the margin, size and centring values directly instead of a
     * container view.
     */
    public void loadNativeAd(Activity activity, String adId, boolean vcenter, int hMargin, int width, int height, int vMargin, INativeAdListener listener) {
        if (this.nativeManager != null) {
            this.nativeManager.showNativeAdAt(activity, adId, vcenter, hMargin, width, height, vMargin, listener);
        } else if (listener != null) {
            listener.onAdError(1502, "ad manager is null");
        }
    }

    /**
     * This native icon variant reports through onAdError with its own code when the manager is
     * missing.
     */
    public void loadNativeIconAd(Activity activity, String adId, boolean vcenter, int hMargin, int width, int height, int vMargin, INativeIconAdListener listener) {
        if (this.nativeIconManager != null) {
            this.nativeIconManager.showNativeIconAt(activity, adId, vcenter, hMargin, width, height, vMargin, listener);
        } else if (listener != null) {
            listener.onAdError(1702, "ad manager is null");
        }
    }

    public void loadNativeIconAd(Activity activity, String adId, boolean isForce, INativeIconAdListener listener) {
        if (this.nativeIconManager != null) {
            this.nativeIconManager.showNativeIconAd(activity, adId, isForce, listener);
        } else if (listener != null) {
            listener.onAdError(1702, "ad manager is null");
        }
    }

    /**
     * The same event is forwarded to the banner, interstitial and native managers in that order.
     * The splash, video, exit and native icon managers never see it.
     */
    public void dispatchMotionEvent(MotionEvent e){
        if(this.bannerManager != null){
            this.bannerManager.forwardTouchEvent(e);
        }
        if(this.interstitialManager != null){
            this.interstitialManager.dispatchTouchEvent(e);
        }
        if(this.nativeManager != null){
            this.nativeManager.dispatchTouchEvent(e);
        }
    }

    /**
     * Each specific type closes one manager, and grouped types share one: SPLASH and NATIVE_SPLASH
     * both close the splash manager. A null type closes all seven managers. A type with no case,
     * such as AdType.NONE, closes nothing but is still recorded as a CLOSE_AD callback below.
     */
    public void closeAd(AdType adType) {
        if (adType != null) {
            switch (adType) {
                case SPLASH:case NATIVE_SPLASH:
                    if (this.splashManager != null) {
                        this.splashManager.close();
                    }
                    break;
                case BANNER:case NATIVE_BANNER:
                    if (this.bannerManager != null) {
                        this.bannerManager.closeBannerAd();
                    }
                    break;
                case INTERSTITIAL: case NATIVE_INTERSTITIAL:case INTERSTITIAL_VIDEO:
                    if (this.interstitialManager != null) {
                        this.interstitialManager.closeInterstitialAd();
                    }
                    break;
                case NATIVE:
                    if (this.nativeManager != null) {
                        this.nativeManager.closeNativeAd();
                    }
                    break;
                case VIDEO:
                    if (this.videoManager != null) {
                        this.videoManager.closeVideo();
                    }
                    break;
                case NATIVE_ICON:
                    if (this.nativeIconManager != null) {
                        nativeIconManager.closeNativeIcon();
                    }
                    break;
                case EXIT:
                    if (this.exitManager != null) {
                        this.exitManager.closeExitAd();
                    }
                    break;
            }
        } else {
            if (this.splashManager != null) {
                this.splashManager.close();
            }
            if (this.bannerManager != null) {
                this.bannerManager.closeBannerAd();
            }
            if (this.interstitialManager != null) {
                this.interstitialManager.closeInterstitialAd();
            }
            if (this.nativeManager != null) {
                this.nativeManager.closeNativeAd();
            }
            if (this.videoManager != null) {
                this.videoManager.closeVideo();
            }
            if (this.nativeIconManager != null) {
                this.nativeIconManager.closeNativeIcon();
            }
            if (this.exitManager != null) {
                this.exitManager.closeExitAd();
            }
        }
        // With a type, the CLOSE_AD callback is recorded for that type. With null, the type-less
        // overload records it.
        if (adType != null) {
            ChannelCallbackHelper.getInstance().setCurrentCallbackType(adType, AdCallbackType.CLOSE_AD);
        } else {
            ChannelCallbackHelper.getInstance().setCurrentCallbackType(AdCallbackType.CLOSE_AD);
        }
    }

    /**
     * Returns false when there is no native manager. Otherwise it returns the result of
     * prepareNativeAd for this activity and ad id.
     */
    public boolean isNativeAdReady(Activity activity, String adId) {
        boolean ready = false;
        if (this.nativeManager != null) {
            ready = this.nativeManager.prepareNativeAd(activity, adId);
        }
        return ready;
    }

    /**
     * Returns false when there is no interstitial manager. Otherwise it returns the result of
     * prepareInterstitialAd.
     */
    public boolean isInterstitialReady(Activity activity, String placement, boolean showLoading) {
        boolean ready = false;
        if (this.interstitialManager != null) {
            ready = this.interstitialManager.prepareInterstitialAd(activity, placement, showLoading);
        }
        return ready;
    }

    /**
     * Calls hideNativeAd on the native manager and nothing more.
     */
    public void refreshNative() {
        if (this.nativeManager != null) {
            this.nativeManager.hideNativeAd();
        }
    }

    public void showInterstitial(Activity activity, String placement, boolean showLoading) {
        if (this.interstitialManager != null) {
            this.interstitialManager.showInterstitialAd(activity, placement, showLoading);
        }
    }

    /**
     * Returns false when there is no video manager. Otherwise it returns hasVideo for the activity
     * and placement.
     */
    public boolean isVideoReady(Activity activity, String placement) {
        boolean ready = false;
        if (this.videoManager != null) {
            ready = this.videoManager.hasVideo(activity, placement);
        }
        return ready;
    }

    /**
     * Routes to showInterstitialVideoAd, whereas showInterstitial above calls showInterstitialAd.
     */
    public void loadInterstitial(Activity activity, String placement, boolean showLoading) {
        if (this.interstitialManager != null) {
            this.interstitialManager.showInterstitialVideoAd(activity, placement, showLoading);
        }
    }

    public void loadVideo(Activity activity, String placement, boolean showLoading) {
        if (this.videoManager != null) {
            this.videoManager.showVideo(activity, placement, showLoading);
        }
    }

    /**
     * Calls hideNativeIcon, whereas closeAd(NATIVE_ICON) calls closeNativeIcon.
     */
    public void releaseNativeIcon() {
        if (this.nativeIconManager != null) {
            this.nativeIconManager.hideNativeIcon();
        }
    }

    /**
     * 对每个已加载的渠道重新加载配置
     */
    public void resetChannels() {
        // Reloads config only for channels whose plugin loaded. It does nothing if no plugin
        // loaded.
        if (this.adsByChannel != null && this.adsByChannel.size() > 0) {
            for (Map.Entry<AdChannel, IAd> entry : this.adsByChannel.entrySet()) {
                AdChannel adChannel = entry.getKey();
                ChannelConfigLoader.loadConfig(adChannel);
            }
        }
    }

    /**
     * The returned value is whatever videoManager.onBackPressed() gives back, or false when there
     * is no video manager.
     */
    public boolean isVideoAvailable() {
        boolean available = false;
        if (this.videoManager != null) {
            available = this.videoManager.onBackPressed();
        }
        return available;
    }


    /**
     * Nothing is scheduled unless at least one channel plugin loaded.
     */
    public void scheduleInit() {
        if (adsByChannel != null && adsByChannel.size() > 0) {
            // Posts a DelayedInitTask bound to this manager through PluginTools.post, with 3000L
            // as the second argument.
            PluginTools.post(new DelayedInitTask(this), 3000L);
        }
    }
}
