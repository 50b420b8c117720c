package com.zeus.sdk.ad.plugin;

import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where plugins and managers report ad callbacks. Each report is passed to every inner listener
 * (one per listener class, so the interstitial, native and video managers all get it), and the
 * last callback type of each ad type is kept.
 */
public class ChannelCallbackHelper {

    private static final String TAG = "ChannelCallbackHelper";

    private static final ChannelCallbackHelper INSTANCE = new ChannelCallbackHelper();

    /**
     * Copy-on-write lets the loops below iterate a snapshot while listeners are removed or added,
     * without ConcurrentModificationException.
     */
    private final List<ChannelAdListener> innerListeners = new CopyOnWriteArrayList<>();

    private final Map<AdType, AdCallbackType> currentCallbackTypes = new ConcurrentHashMap<>();

    private ChannelCallbackHelper() {
    }

    public static ChannelCallbackHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the listener; one added earlier of the same class (an older manager's) is dropped.
     */
    public void setAdInnerCallbackListener(ChannelAdListener listener) {
        if (listener == null) {
            return;
        }
        for (ChannelAdListener old : innerListeners) {
            // Exact class match: a subclass counts as a different listener and both are kept.
            if (old.getClass() == listener.getClass()) {
                innerListeners.remove(old);
            }
        }
        innerListeners.add(listener);
    }

    /**
     * A close reported for an ad type that is already closed is dropped.
     */
    public void onAdCallback(AdChannel adChannel, AdCallbackType callbackType, int code, String msg, AdType adType, String adId, boolean isFullFixed) {
        // Logged before the checks, so dropped reports still appear in the log.
        LogUtils.d(TAG, "[ad callback] " + adChannel + "," + adType + "," + callbackType + "," + adId + ",code=" + code + ",msg=" + msg);
        if (callbackType == null || adType == null) {
            return;
        }
        // Only a repeated close is dropped. Other repeated types still reach the listeners.
        if (callbackType == AdCallbackType.CLOSE_AD && getCurrentCallbackType(adType) == AdCallbackType.CLOSE_AD) {
            return;
        }
        // Stored before the listeners run, so a listener reading getCurrentCallbackType sees this
        // report.
        currentCallbackTypes.put(adType, callbackType);
        for (ChannelAdListener listener : innerListeners) {
            listener.onAdCallback(adChannel, adType, callbackType, adId, isFullFixed);
        }
    }

    public void setCurrentCallbackType(AdType adType, AdCallbackType callbackType) {
        if (adType != null && callbackType != null) {
            currentCallbackTypes.put(adType, callbackType);
        }
    }

    /**
     * Sets the callback type of every ad type.
     */
    public void setCurrentCallbackType(AdCallbackType callbackType) {
        // For example, setting CLOSE_AD here makes the next reported close of any type get
        // dropped.
        for (AdType adType : AdType.values()) {
            setCurrentCallbackType(adType, callbackType);
        }
    }

    /**
     * @return the last callback type of that ad type, null before any
     */
    public AdCallbackType getCurrentCallbackType(AdType adType) {
        return adType == null ? null : currentCallbackTypes.get(adType);
    }
}
