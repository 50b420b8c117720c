/*
 * Keeps a running recharge total in ZeusCache and derives a risk level from a cached user
 * portrait. addPayAmount scales each positive amount, adds it to the stored total and writes the
 * result back. getRiskLevel loads the portrait once and maps its flags to a level. uploadPayAmount
 * hands an upload task to ServerApi, but only when a context exists and a network is available.
 */
package com.zeus.core.risk;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.core.ZeusSDK;
import com.zeus.core.cache.ZeusCache;
import com.zeus.core.remote.ServerApi;
import com.zeus.core.utils.NetworkUtils;

/**
 * 累计充值金额
 */
public class PayAmountTracker {

    static final String TAG = "com.zeus.core.b.h.b";

    /**
     * Loaded once from the encrypted cache and then kept for the life of the process.
     */
    static UserPortrait userPortrait;
    /**
     * Returned unchanged while no portrait is available, so it stays NORMAL until one loads.
     */
    static RiskLevel riskLevel = RiskLevel.NORMAL;

    /**
     * 充值金额累加
     *
     * @param amount 充值金额
     */
    public static void addPayAmount(int amount) {
        // Zero and negative amounts are ignored. In production, and in the test environment for
        // unmatched channels, the amount is multiplied by 100: 6 becomes 600, and with a stored
        // 1200 the total saved is 1800. In the test environment one channel always adds 100, and
        // two others add the amount unscaled.
        if (amount > 0) {
            if (ZeusSDK.getInstance().isTestEnv()) {
                String channelName = ZeusSDK.getInstance().getChannelName();
                if ("huawei".equals(channelName)) {
                    amount = 100;
                } else if ("oppo".equals(channelName)
                        || "meitu".equals(channelName)) {
                    //不处理
                } else {
                    amount = amount * 100;
                }
            } else {
                amount = amount * 100;
            }
            // A sum that overflows to a negative value is not stored, because savePayAmount skips
            // non-positive values.
            savePayAmount(amount + getPayAmount());
        }
    }

    /**
     * 获取本地累计充值金额
     */
    public static int getPayAmount() {
        return ZeusCache.getInstance().getInt("core_pay_amount");
    }

    /**
     * 保存累计充值金额
     *
     * @param amount  金额
     */
    public static void savePayAmount(int amount) {
        if (amount > 0) {
            ZeusCache.getInstance().saveInt("core_pay_amount", amount);
        }
    }

    /**
     * 根据本地用户缓存数据获取用户风险等级
     */
    public static RiskLevel getRiskLevel() {
        if (userPortrait == null) {
            String userPortraitInfo = ZeusCache.getInstance().getStringEncryption("core_user_portrait_info");
            if (!TextUtils.isEmpty(userPortraitInfo)) {
                userPortrait = UserPortrait.fromJson(JSON.parseObject(userPortraitInfo));
            }
        }

        if (userPortrait != null) {
            // Whitelist wins when both flags are set.
            riskLevel = userPortrait.isWhitelist() ? RiskLevel.WHITELIST : (userPortrait.isBlacklist() ? RiskLevel.BLACKLIST : RiskLevel.NORMAL);
        }

        return riskLevel;
    }

    /**
     * 上报累计充值金额
     */
    public static void uploadPayAmount() {
        Context context = ZeusSDK.getInstance().getContext();
        if (context != null && NetworkUtils.isNetworkAvailable(context)) {
            ServerApi.loadZeusEntry(new AmountUploadTask());
        }
    }
}
