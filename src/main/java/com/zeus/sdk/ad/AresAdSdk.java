package com.zeus.sdk.ad;

import android.app.Activity;

import com.zeus.core.api.ZeusConfig;
import com.zeus.core.risk.PayAmountTracker;
import com.zeus.core.utils.NumberUtils;

import java.lang.ref.WeakReference;

/**
 * State the ad code shares: the host's current activity and the amounts of the no-ad purchase
 * rule, both in PayAmountTracker's unit (a payment of 6 counts as 600).
 */
public class AresAdSdk {

    private static final AresAdSdk INSTANCE = new AresAdSdk();

    /**
     * A weak reference, so holding it doesn't keep the activity from being garbage collected.
     */
    private WeakReference<Activity> activity;

    private AresAdSdk() {
    }

    public static AresAdSdk getInstance() {
        return INSTANCE;
    }

    /**
     * @return the host activity last created, null before any or after it was destroyed
     */
    public Activity getActivity() {
        return activity == null ? null : activity.get();
    }

    /**
     * Package-private; ActivityCallbackHelper sets it on create and clears it on destroy.
     */
    void setActivity(Activity activity) {
        this.activity = activity == null ? null : new WeakReference<>(activity);
    }

    /**
     * @return the amount paid that stops normal ads (remote config "no_ad_amount"), 0 when unset
     */
    public float getNoAdAmount() {
        String amount = ZeusConfig.getInstance().getString("no_ad_amount");
        // Missing or non-numeric values give 0, and "600" means a payment of 6.
        return NumberUtils.isFloat(amount) ? Float.valueOf(amount) : 0;
    }

    public float getPayAmount() {
        return PayAmountTracker.getPayAmount();
    }
}
