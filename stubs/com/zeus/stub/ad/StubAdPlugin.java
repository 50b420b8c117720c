// Stands in for a channel ad network plugin (IAd): the shared behaviour of the stand-in networks.
package com.zeus.stub.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.IExitAdListener;
import com.zeus.sdk.ad.base.INativeAdListener;
import com.zeus.sdk.ad.base.INativeIconAdListener;
import com.zeus.sdk.ad.base.ISplashAdListener;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.plugin.IAd;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An ad network that has every placement filled until a test or run empties it ({@link #empty},
 * {@link #emptyAll}). A show of a filled placement puts a TextView (the exit ad: a dialog) on
 * screen and reports SHOW_AD; a click on it reports CLICK_AD; closing it reports CLOSE_AD; a show
 * of an empty placement or an unsupported type reports ERROR_AD (code {@link #NO_FILL}) and tells
 * the game's listener. Every call is recorded in {@link #calls}, e.g. "showInterstitialAd
 * interstitial_1". The last plugin created per channel is found with {@link #of(AdChannel)}.
 */
public abstract class StubAdPlugin implements IAd {

    public static final int NO_FILL = 1001;

    private static final Map<AdChannel, StubAdPlugin> INSTANCES = new ConcurrentHashMap<>();

    public final List<String> calls = new CopyOnWriteArrayList<>();

    private final String tag;
    private final AdChannel channel;
    private final Set<AdType> supported;
    private final Set<String> emptied = ConcurrentHashMap.newKeySet();
    private volatile boolean allEmpty;
    private final Map<AdType, View> shown = new EnumMap<>(AdType.class);
    private Dialog exitDialog;
    private int nativeWidth;
    private int nativeHeight;

    protected StubAdPlugin(AdChannel channel, Set<AdType> supported) {
        this.tag = "Stub-" + channel.getValue();
        this.channel = channel;
        this.supported = supported;
        INSTANCES.put(channel, this);
    }

    public static StubAdPlugin of(AdChannel channel) {
        return INSTANCES.get(channel);
    }

    public void empty(String posId) {
        emptied.add(posId);
    }

    public void fill(String posId) {
        emptied.remove(posId);
    }

    public void emptyAll() {
        allEmpty = true;
    }

    /**
     * Fills every placement again.
     */
    public void fillAll() {
        allEmpty = false;
        emptied.clear();
    }

    public boolean isFilled(String posId) {
        return !allEmpty && !emptied.contains(posId);
    }

    /**
     * @return the view of that type on screen, null when none
     */
    public synchronized View shownView(AdType type) {
        return shown.get(type);
    }

    public boolean isExitShowing() {
        return exitDialog != null && exitDialog.isShowing();
    }

    /**
     * Clicks the ad of that type on screen, as the user would.
     */
    public boolean click(AdType type) {
        View view = shownView(type);
        return view != null && view.performClick();
    }

    @Override
    public AdChannel getAdChannel() {
        return channel;
    }

    @Override
    public void init() {
        calls.add("init");
    }

    @Override
    public boolean isSupport(AdType adType) {
        return supported.contains(adType);
    }

    @Override
    public void closeAd(AdType adType) {
        calls.add("closeAd " + adType);
        if (adType == AdType.NONE) {
            for (AdType type : AdType.values()) {
                close(type);
            }
        } else if (adType == AdType.SPLASH || adType == AdType.BANNER) {
            close(adType);
            close(adType == AdType.SPLASH ? AdType.NATIVE_SPLASH : AdType.NATIVE_BANNER);
        } else {
            close(adType);
        }
    }

    @Override
    public void exit() {
        calls.add("exit");
    }

    @Override
    public void dispatchTouchEvent(MotionEvent motionEvent) {
        calls.add("dispatchTouchEvent " + motionEvent.getActionMasked());
    }

    /**
     * A video on screen takes the back press and closes.
     */
    @Override
    public boolean onBackPressed() {
        calls.add("onBackPressed");
        if (shownView(AdType.VIDEO) != null) {
            close(AdType.VIDEO);
            return true;
        }
        return false;
    }

    @Override
    public void showSplashAd(Activity activity, Class<Activity> launchActivity, ViewGroup container, int backgroundResId, String posId, ISplashAdListener listener) {
        calls.add("showSplashAd " + posId);
        if (!show(AdType.SPLASH, activity, container, posId, false, matchParent()) && listener != null) {
            listener.onAdFailed("no fill: " + posId);
        }
    }

    @Override
    public void showNativeSplashAd(Activity activity, Class<Activity> launchActivity, ViewGroup container, int backgroundResId, String posId, ISplashAdListener listener) {
        calls.add("showNativeSplashAd " + posId);
        if (!show(AdType.NATIVE_SPLASH, activity, container, posId, false, matchParent()) && listener != null) {
            listener.onAdFailed("no fill: " + posId);
        }
    }

    @Override
    public void showBannerAd(Activity activity, int gravity, String posId, boolean closeable) {
        calls.add("showBannerAd " + posId);
        show(AdType.BANNER, activity, null, posId, false,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    @Override
    public boolean hasInterstitialAd(Activity activity, String posId) {
        calls.add("hasInterstitialAd " + posId);
        return isSupport(AdType.INTERSTITIAL) && isFilled(posId);
    }

    @Override
    public void showInterstitialAd(Activity activity, String posId, boolean isFullFixed) {
        calls.add("showInterstitialAd " + posId);
        show(AdType.INTERSTITIAL, activity, null, posId, isFullFixed, matchParent());
    }

    @Override
    public void showInterstitialVideoAd(Activity activity, String posId, boolean isFullFixed) {
        calls.add("showInterstitialVideoAd " + posId);
        show(AdType.INTERSTITIAL_VIDEO, activity, null, posId, isFullFixed, matchParent());
    }

    @Override
    public boolean hasNativeAd(Activity activity, String posId) {
        calls.add("hasNativeAd " + posId);
        return isSupport(AdType.NATIVE) && isFilled(posId);
    }

    @Override
    public void setNativeAdSize(int width, int height) {
        nativeWidth = width;
        nativeHeight = height;
    }

    @Override
    public void showNativeAd(Activity activity, ViewGroup container, String posId, boolean isFullFixed, INativeAdListener listener) {
        calls.add("showNativeAd " + posId);
        FrameLayout.LayoutParams params = nativeWidth > 0 && nativeHeight > 0
                ? new FrameLayout.LayoutParams(nativeWidth, nativeHeight) : matchParent();
        if (!show(AdType.NATIVE, activity, container, posId, isFullFixed, params) && listener != null) {
            listener.onAdError(NO_FILL, "no fill: " + posId);
        }
    }

    @Override
    public void hideNativeAd() {
        calls.add("hideNativeAd");
        hide(AdType.NATIVE);
    }

    @Override
    public void showNativeIconAd(Activity activity, ViewGroup container, String posId, boolean isForce, INativeIconAdListener listener) {
        calls.add("showNativeIconAd " + posId);
        FrameLayout.LayoutParams params = container != null ? matchParent()
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        if (!show(AdType.NATIVE_ICON, activity, container, posId, isForce, params) && listener != null) {
            listener.onAdError(NO_FILL, "no fill: " + posId);
        }
    }

    @Override
    public void hideNativeIcon() {
        calls.add("hideNativeIcon");
        hide(AdType.NATIVE_ICON);
    }

    @Override
    public boolean hasVideoAd(Activity activity, String posId) {
        calls.add("hasVideoAd " + posId);
        return isSupport(AdType.VIDEO) && isFilled(posId);
    }

    @Override
    public void showVideoAd(Activity activity, ViewGroup container, String posId, boolean instantly) {
        calls.add("showVideoAd " + posId);
        show(AdType.VIDEO, activity, container, posId, instantly, matchParent());
    }

    /**
     * A dialog: "退出" calls onExit, "取消" onCancel; either closes it.
     */
    @Override
    public void showExitAd(Activity activity, final String posId, final IExitAdListener listener) {
        calls.add("showExitAd " + posId);
        if (activity == null || !isSupport(AdType.EXIT) || !isFilled(posId)) {
            report(AdCallbackType.ERROR_AD, NO_FILL, "no fill", AdType.EXIT, posId, false);
            if (listener != null) {
                listener.onAdFailed("no fill: " + posId);
            }
            return;
        }
        close(AdType.EXIT);
        synchronized (this) {
            exitDialog = new AlertDialog.Builder(activity)
                    .setMessage(channel.getValue() + " exit ad " + posId)
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            close(AdType.EXIT);
                            if (listener != null) {
                                listener.onExit();
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            close(AdType.EXIT);
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    })
                    .show();
        }
        report(AdCallbackType.SHOW_AD, 0, "show", AdType.EXIT, posId, false);
    }

    private static FrameLayout.LayoutParams matchParent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Puts the ad's view into the container, or the activity's content view without one.
     *
     * @return false when nothing could be shown (error reported)
     */
    private boolean show(final AdType type, Activity activity, ViewGroup container, final String posId, final boolean fullFixed, ViewGroup.LayoutParams params) {
        if (activity == null || !isSupport(type) || !isFilled(posId)) {
            report(AdCallbackType.ERROR_AD, NO_FILL, "no fill", type, posId, fullFixed);
            return false;
        }
        close(type);
        ViewGroup parent = container != null ? container : (ViewGroup) activity.findViewById(android.R.id.content);
        TextView view = new TextView(activity);
        view.setText(channel.getValue() + " " + type + " " + posId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(AdCallbackType.CLICK_AD, 0, "click", type, posId, fullFixed);
            }
        });
        view.setTag(posId);
        parent.addView(view, params);
        parent.setVisibility(View.VISIBLE);
        synchronized (this) {
            shown.put(type, view);
        }
        report(AdCallbackType.SHOW_AD, 0, "show", type, posId, fullFixed);
        return true;
    }

    private void hide(AdType type) {
        View view = shownView(type);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void close(AdType type) {
        Object posId = null;
        synchronized (this) {
            if (type == AdType.EXIT) {
                if (exitDialog == null) {
                    return;
                }
                exitDialog.dismiss();
                exitDialog = null;
            } else {
                View view = shown.remove(type);
                if (view == null) {
                    return;
                }
                posId = view.getTag();
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        }
        report(AdCallbackType.CLOSE_AD, 0, "close", type, posId == null ? null : posId.toString(), false);
    }

    private void report(AdCallbackType callbackType, int code, String msg, AdType type, String posId, boolean fullFixed) {
        LogUtils.d(tag, "[" + callbackType + "] " + type + " " + posId);
        ChannelCallbackHelper.getInstance().onAdCallback(channel, callbackType, code, msg, type, posId, fullFixed);
    }

    protected static Set<AdType> allTypes() {
        return EnumSet.allOf(AdType.class);
    }

    protected static Set<AdType> allTypesBut(AdType... types) {
        Set<AdType> set = EnumSet.allOf(AdType.class);
        set.removeAll(Arrays.asList(types));
        return set;
    }
}
