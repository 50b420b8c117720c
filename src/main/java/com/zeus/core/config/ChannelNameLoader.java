/*
 * Background job queued by ChannelConfig.loadChannelAsync: when the SDK has an acid, it reloads
 * channelMap, sets channelName to that acid's entry and saves a non-empty name to ZeusCache so
 * later getChannelName calls can fall back to it.
 */
package com.zeus.core.config;

import android.text.TextUtils;

import com.zeus.core.ZeusSDK;
import com.zeus.core.cache.ZeusCache;

final class ChannelNameLoader implements Runnable {
    @Override
    public void run() {
        String acid = ZeusSDK.getInstance().getAcid();
        if (!TextUtils.isEmpty(acid)) {
            ChannelConfig.channelMap = ChannelConfig.loadChannelMap(ZeusSDK.getInstance().getContext(), ChannelConfig.CHANNEL_ID_FILE);
            if (ChannelConfig.channelMap != null) {
                ChannelConfig.channelName = ChannelConfig.channelMap.get(acid);
                if (!TextUtils.isEmpty(ChannelConfig.channelName)) {
                    ZeusCache.getInstance().saveString(ChannelConfig.CACHE_KEY, ChannelConfig.channelName);
                }
            }
        }
    }
}
