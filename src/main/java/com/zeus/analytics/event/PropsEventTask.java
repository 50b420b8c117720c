package com.zeus.analytics.event;

import android.text.TextUtils;

import com.zeus.analytics.channel.AnalyticsDispatcher;
import com.zeus.analytics.entity.PropsInfo;
import com.zeus.analytics.storage.sqlite.ProgressStore;
import com.zeus.core.utils.LogUtils;
import com.zeus.core.utils.StringUtils;

import java.util.List;

/**
 * Sends one props_get or props_consume event per prop, with how many of it are left, and keeps
 * that count in the stored props row (keyed by the prop's name). Props without a valid name or
 * with an amount below 1 are skipped; a blank or invalid category is sent as "unknown".
 */
final class PropsEventTask implements Runnable {

    private final EventReporter reporter;
    private final List<PropsInfo> propsInfo;
    private final PropsInfo.PropsEvent propsEvent;
    private final String propsWay;
    private final String trigger;

    PropsEventTask(EventReporter reporter, List<PropsInfo> propsInfo, PropsInfo.PropsEvent propsEvent,
                   String propsWay, String trigger) {
        this.reporter = reporter;
        this.propsInfo = propsInfo;
        this.propsEvent = propsEvent;
        this.propsWay = propsWay;
        this.trigger = trigger;
    }

    @Override
    public void run() {
        // Anything but GET, including null, counts as a consume.
        boolean get = propsEvent == PropsInfo.PropsEvent.GET;
        for (PropsInfo props : propsInfo) {
            // The amount check also keeps -amount below from overflowing, since Integer.MIN_VALUE
            // is rejected.
            if (props == null || TextUtils.isEmpty(props.getName())
                    || !StringUtils.isNormalStr(props.getName()) || props.getAmount() <= 0) {
                LogUtils.e(EventReporter.TAG, "[invalid props] " + props);
                continue;
            }
            String category = props.getCategory();
            if (TextUtils.isEmpty(category) || !StringUtils.isNormalStr(category)) {
                category = "unknown";
            }
            // The stored count is updated before sending, so the event carries the count after
            // this change.
            int left = updateLeft(props.getName(), get ? props.getAmount() : -props.getAmount());
            AnalyticsDispatcher.getInstance().event(reporter.buildPropsParams(
                    get ? "props_get" : "props_consume", category, props.getName(),
                    props.getAmount(), propsWay, trigger, left));
        }
    }

    /**
     * Adds the change to the stored count (never below 0) and returns the new count; 0 without a
     * store.
     */
    private int updateLeft(String propsId, int change) {
        ProgressStore store = reporter.progressStore;
        if (store == null) {
            return 0;
        }
        com.zeus.analytics.storage.sqlite.entity.PropsInfo row = store.queryPropsInfo(propsId);
        boolean stored = row != null;
        if (!stored) {
            row = new com.zeus.analytics.storage.sqlite.entity.PropsInfo();
            row.setPropsId(propsId);
        }
        // Clamped at 0, so stored 3 and a consume of 5 leave 0, not -2.
        int left = Math.max(0, row.getPropsLeft() + change);
        // The row keeps the size of the last change, not a running total.
        row.setPropsNum(Math.abs(change));
        row.setPropsLeft(left);
        row.setTimestamp(System.currentTimeMillis());
        // An existing row is updated, otherwise a new one is inserted; the prop's name is the key.
        if (stored) {
            store.updatePropsInfo(row);
        } else {
            store.insertPropsInfo(row);
        }
        return left;
    }
}
