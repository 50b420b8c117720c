/*
 * Runnable that writes the new grade into the stored progress first, so the user event built right
 * after it carries that grade.
 */
package com.zeus.analytics.event;

import com.zeus.analytics.channel.AnalyticsDispatcher;
import com.zeus.analytics.entity.VipInfo;

/**
 * Stores the player's new vip grade and sends vip_up or vip_down, which carries it.
 */
final class VipEventTask implements Runnable {

    private final EventReporter reporter;
    private final int vip;
    private final VipInfo.VipEvent vipEvent;

    /**
     * Takes the grade before the event kind, the reverse of LevelEventTask's argument order.
     */
    VipEventTask(EventReporter reporter, int vip, VipInfo.VipEvent vipEvent) {
        this.reporter = reporter;
        this.vip = vip;
        this.vipEvent = vipEvent;
    }

    @Override
    public void run() {
        reporter.updateUserProgress(progress -> progress.setVip(vip));
        // Any value other than VIP_UP, including null, is sent as vip_down.
        String eventName = vipEvent == VipInfo.VipEvent.VIP_UP ? "vip_up" : "vip_down";
        AnalyticsDispatcher.getInstance().event(reporter.buildUserParams(eventName));
    }
}
