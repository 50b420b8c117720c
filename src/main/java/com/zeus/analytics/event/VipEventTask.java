package com.zeus.analytics.event;

import com.zeus.analytics.channel.AnalyticsDispatcher;
import com.zeus.analytics.entity.VipInfo;
import com.zeus.analytics.storage.sqlite.ProgressStore;
import com.zeus.analytics.storage.sqlite.entity.UserProgress;

/**
 * Stores the player's new vip grade and sends vip_up or vip_down, which carries it.
 */
final class VipEventTask implements Runnable {

    private final EventReporter reporter;
    private final int vip;
    private final VipInfo.VipEvent vipEvent;

    VipEventTask(EventReporter reporter, int vip, VipInfo.VipEvent vipEvent) {
        this.reporter = reporter;
        this.vip = vip;
        this.vipEvent = vipEvent;
    }

    @Override
    public void run() {
        ProgressStore store = reporter.progressStore;
        if (store != null) {
            UserProgress progress = store.queryLatestUser();
            boolean stored = progress != null;
            if (!stored) {
                progress = new UserProgress();
            }
            progress.setVip(vip);
            progress.setTimestamp(System.currentTimeMillis());
            if (stored) {
                store.updateUserInfo(progress);
            } else {
                store.insertUserInfo(progress);
            }
        }
        String eventName = vipEvent == VipInfo.VipEvent.VIP_UP ? "vip_up" : "vip_down";
        AnalyticsDispatcher.getInstance().event(reporter.buildUserParams(eventName));
    }
}
