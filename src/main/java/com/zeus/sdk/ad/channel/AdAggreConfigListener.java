/*
 * Receives the result of a request for the ad aggregation config list. A non-null list is logged
 * as JSON, cached as a string and then handed to AdChannelSelector. A failure is only logged.
 */
package com.zeus.sdk.ad.channel;

import com.alibaba.fastjson.JSON;
import com.zeus.core.cache.ZeusCache;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.ad.request.ResultCallback;
import com.zeus.sdk.ad.module.AdAggre;

import java.util.List;

final class AdAggreConfigListener implements ResultCallback<List<AdAggre>> {

    @Override
    public void onSuccess(List<AdAggre> ads) {
        // A null list is dropped without logging or caching, so the previously cached config stays
        // in place.
        if (ads != null) {
            String aggreStr = JSON.toJSONString(ads);
            LogUtils.d(AdChannelSelector.TAG, "[load ad aggre success] " + aggreStr);
            // The cache is written before AdChannelSelector.loadAggreConfig runs, so the JSON is
            // stored even if that call fails.
            ZeusCache.getInstance().saveString("ads_aggre_config", aggreStr);
            AdChannelSelector.loadAggreConfig(ads);
        }
    }

    @Override
    public void onFailed(int code, String error) {
        LogUtils.w(AdChannelSelector.TAG, "[load ad aggre failed] code=" + code + " ,msg=" + error);
    }
}
