/*
 * Gives a game a single entry point for its analytics events through a lazily created singleton.
 * Each method passes its arguments, unchanged, to the matching track method of EventReporter's
 * shared instance. Nothing here validates arguments or keeps state of its own, so this layer needs
 * no particular call order.
 */
package com.zeus.analytics.api;

import com.zeus.analytics.entity.AdEvent;
import com.zeus.analytics.entity.LevelInfo;
import com.zeus.analytics.entity.LoginEventInfo;
import com.zeus.analytics.entity.PackInfo;
import com.zeus.analytics.entity.PayEvent;
import com.zeus.analytics.entity.PropsInfo;
import com.zeus.analytics.entity.SignInfo;
import com.zeus.analytics.entity.VipInfo;
import com.zeus.analytics.event.EventReporter;

import java.util.List;
import java.util.Map;

/**
 * The analytics API a game calls. Each method hands its event to EventReporter, which checks it
 * and sends it to the channel analytics plugin.
 */
public class ZeusAnalytics {

    /**
     * Guards only the first creation of the instance.
     */
    private static final Object LOCK = new Object();
    /**
     * Set once by getInstance and never cleared afterwards.
     */
    private static ZeusAnalytics instance;

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private ZeusAnalytics() {
    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops a second thread that also saw null from building another object after the
     * first releases the lock.
     */
    public static ZeusAnalytics getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ZeusAnalytics();
                }
            }
        }
        return instance;
    }

    /**
     * A null launch type is not rejected at this point and goes on as given.
     */
    public void launchEvent(LaunchType launchType) {
        EventReporter.getInstance().trackLaunch(launchType);
    }

    public void exitEvent() {
        EventReporter.getInstance().trackExit();
    }

    public void stageStartEvent(String stageSegment, int stageId) {
        EventReporter.getInstance().trackStageStart(stageSegment, stageId);
    }

    /**
     * @param costSeconds time spent on the stage, in seconds
     */
    public void stageFinishEvent(String stageSegment, int stageId, int costSeconds) {
        // costSeconds is forwarded as a whole number of seconds, with no unit conversion here.
        EventReporter.getInstance().trackStageFinish(stageSegment, stageId, costSeconds);
    }

    public void stageFailedEvent(String stageSegment, int stageId, int failedType) {
        EventReporter.getInstance().trackStageFailed(stageSegment, stageId, failedType);
    }

    public void stageExitEvent(String stageSegment, int stageId, int exitType) {
        EventReporter.getInstance().trackStageExit(stageSegment, stageId, exitType);
    }

    public void stageUnlockEvent(String stageSegment, int stageId) {
        EventReporter.getInstance().trackStageUnlock(stageSegment, stageId);
    }

    public void loginEvent(LoginEventInfo loginEventInfo) {
        EventReporter.getInstance().trackLogin(loginEventInfo);
    }

    /**
     * The direction and the new level arrive as separate arguments, because LevelInfo itself only
     * holds the level.
     */
    public void levelEvent(LevelInfo.LevelEvent levelEvent, LevelInfo levelInfo) {
        EventReporter.getInstance().trackLevel(levelEvent, levelInfo);
    }

    /**
     * As with levels, the direction comes separately from VipInfo, which holds only the grade.
     */
    public void vipEvent(VipInfo.VipEvent vipEvent, VipInfo vipInfo) {
        EventReporter.getInstance().trackVip(vipEvent, vipInfo);
    }

    public void payEvent(PayEvent payEvent) {
        EventReporter.getInstance().trackPay(payEvent);
    }

    /**
     * The whole list goes over in one call, together with how the props were got or used and what
     * triggered it.
     */
    public void propsEvent(PropsInfo.PropsEvent propsEvent, List<PropsInfo> propsInfo,
                           String propsWay, String trigger) {
        EventReporter.getInstance().trackProps(propsEvent, propsInfo, propsWay, trigger);
    }

    public void signEvent(SignInfo signInfo) {
        EventReporter.getInstance().trackSign(signInfo);
    }

    public void packEvent(PackInfo.PackEvent packEvent, PackInfo packInfo) {
        EventReporter.getInstance().trackPack(packEvent, packInfo);
    }

    public void adEvent(AdEvent adEvent) {
        EventReporter.getInstance().trackAd(adEvent);
    }

    public void customEvent(String eventId) {
        EventReporter.getInstance().trackCustom(eventId);
    }

    /**
     * Takes a ready-made key/value map instead of an entity, so the keys are whatever the caller
     * puts in.
     */
    public void aiEvent(Map<String, String> data) {
        EventReporter.getInstance().trackAiEvent(data);
    }
}
