/*
 * Collects game analytics events (stage, play, login, level, VIP, pay, props, sign, pack, ad,
 * custom, user), turns each into a flat string map and hands it to AnalyticsDispatcher. A single
 * shared instance is set up once with a Context: init loads config, creates the trace id provider
 * and the ProgressStore, configures the dispatcher and reports a desktop launch. Public track
 * methods validate their input and then take one of two paths. Stage, launch, login, level, VIP,
 * pay, props, ad, user id and exit post a task object to ZeusSDK that receives this reporter;
 * sign, pack, custom and AI events build and dispatch on the caller's thread. Every builder starts
 * from buildCommonParams, which returns null until init has created the trace provider and fills
 * user fields from the latest stored progress. The package-private builders and progress helpers
 * are not called within this class itself.
 */
package com.zeus.analytics.event;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.analytics.api.LaunchType;
import com.zeus.analytics.api.ZeusAnalytics;
import com.zeus.analytics.entity.AdEvent;
import com.zeus.analytics.entity.AnalyticsParams;
import com.zeus.analytics.entity.LevelInfo;
import com.zeus.analytics.entity.LoginEventInfo;
import com.zeus.analytics.entity.PackInfo;
import com.zeus.analytics.entity.PayEvent;
import com.zeus.analytics.entity.PropsInfo;
import com.zeus.analytics.entity.SignInfo;
import com.zeus.analytics.entity.VipInfo;
import com.zeus.analytics.channel.AnalyticsDispatcher;
import com.zeus.analytics.config.AnalyticsConfigHelper;
import com.zeus.analytics.storage.sqlite.ProgressStore;
import com.zeus.analytics.storage.sqlite.entity.StageInfo;
import com.zeus.analytics.storage.sqlite.entity.UserProgress;
import com.zeus.analytics.event.trace.provider.DefaultTraceIdProvider;
import com.zeus.analytics.event.trace.provider.TraceIdProvider;
import com.zeus.core.ZeusSDK;
import com.zeus.core.utils.DateUtils;
import com.zeus.core.utils.DeviceUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.core.utils.NetworkUtils;
import com.zeus.core.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One instance per process, reached through getInstance; the constructor is private.
 */
public class EventReporter {

    final static String TAG = "com.zeus.analytics.a.p";

    private static EventReporter instance;
    private static final Object LOCK = new Object();

    /**
     * Set by init and read by buildCommonParams for network type, operator and device id, so maps
     * built before init have no context to read.
     */
    Context context;

    /**
     * True only after init found non-null params; destroy sets it back to false.
     */
    private boolean initialized;
    /**
     * 事件追踪ID 提供者
     */
    private TraceIdProvider traceIdProvider;
    /**
     * 玩家进度存取
     */
    ProgressStore progressStore;

    boolean ready;
    LaunchType launchType;
    boolean closed = false;

    private EventReporter() {
    }

    /**
     * Lazily creates the instance; the second null check inside the lock stops two threads that
     * both saw null from each creating one.
     */
    public static EventReporter getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new EventReporter();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        LogUtils.d(TAG, "[zeus analytics sdk init] ");
        // A call with a new context is a new start: the old store and client are dropped and set up
        // again. A second call with the same context only logs a warning. When the params are null,
        // initialized stays false, so a later call runs the whole setup again and creates a new
        // provider and store, closing the store it replaces.
        if (initialized && context != this.context) {
            destroy();
        }
        this.context = context;
        if (!initialized) {// 重复调用拦截
            AnalyticsConfigHelper.init(context);
            traceIdProvider = new DefaultTraceIdProvider();
            // A store can survive here from an earlier call whose params were null, because
            // initialized stayed false; it is closed so only one store stays open.
            if (progressStore != null) {
                progressStore.close();
            }
            progressStore = new ProgressStore();
            progressStore.init(context);

            // When params are null the dispatcher is not initialised, but traceIdProvider and
            // progressStore are already set, so builders return maps from this point on.
            AnalyticsParams params = AnalyticsConfigHelper.getParams();
            if (params != null) {
                AnalyticsDispatcher.getInstance().init(context, params);
                LogUtils.d(TAG, "[zeus analytics sdk init finish] success.");
                initialized = true;

                // Runs after each successful setup, including one that follows a context change.
                ZeusAnalytics.getInstance().launchEvent(LaunchType.DESKTOP);
                return;
            }
            LogUtils.w(TAG, "[zeus analytics sdk init failed] params is null.");
        } else {
            LogUtils.w(TAG, "[zeus analytics sdk init failed] already init.");
        }
    }

    /**
     * This closes the store and clears the field, so later builders fall back to the default user
     * fields and incrementEventTimes does nothing. A later init() sets everything up again.
     */
    public void destroy() {
        initialized = false;
        if (progressStore != null) {
            progressStore.close();
            progressStore = null;
        }
        // traceIdProvider and context are kept, so buildCommonParams still returns maps rather
        // than null after destroy.
        AnalyticsDispatcher.getInstance().destroy();
    }

    /**
     * Called only from trackLogin on LOGIN_SUCCESS; an empty or null id posts nothing.
     */
    private void postUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            ZeusSDK.getInstance().post(new UserIdTask(this, userId));
        }
    }




    public void trackStageStart(String stageSegment, final int stageId) {
        if (!StringUtils.isNormalStr(stageSegment)) {
            LogUtils.e(TAG, "[invalid stageSegment] " + stageSegment);
            return;
        }
        LogUtils.d(TAG, "[stage start event] " + "stageSegment=" + stageSegment + ","
                + "stageId=" + stageId);
        // A segment that passes isNormalStr is still dropped silently when empty or when stageId
        // is negative; only the check above logs an error.
        if (!TextUtils.isEmpty(stageSegment) && stageId >= 0) {
            ZeusSDK.getInstance().post(new StageStartTask(this, stageSegment, stageId));
        }
    }

    public void trackStageFinish(String stageSegment, final int stageId, final int costSeconds) {
        if (!StringUtils.isNormalStr(stageSegment)) {
            LogUtils.e(TAG, "[invalid stageSegment] " + stageSegment);
            return;
        }
        LogUtils.d(TAG, "[stage finish event] " + "stageSegment=" + stageSegment + ","
                + "stageId=" + stageId);
        // costSeconds must also be non-negative; zero is accepted.
        if (!TextUtils.isEmpty(stageSegment) && stageId >= 0 && costSeconds >= 0) {
            ZeusSDK.getInstance().post(new StageFinishTask(this, stageSegment, stageId, costSeconds));
        }
    }

    public void trackStageFailed(String stageSegment, final int stageId, final int failedType) {
        if (!StringUtils.isNormalStr(stageSegment)) {
            LogUtils.e(TAG, "[invalid stageSegment] " + stageSegment);
            return;
        }
        LogUtils.d(TAG, "[stage failed event] " + "stageSegment=" + stageSegment + ","
                + "stageId=" + stageId);
        // failedType must be non-negative, like stageId; zero is accepted for both.
        if (!TextUtils.isEmpty(stageSegment) && stageId >= 0 && failedType >= 0) {
            ZeusSDK.getInstance().post(new StageFailedTask(this, stageSegment, stageId, failedType));
        }
    }


    public void trackStageExit(String stageSegment, final int stageId, final int exitType) {
        if (!StringUtils.isNormalStr(stageSegment)) {
            LogUtils.e(TAG, "[invalid stageSegment] " + stageSegment);
            return;
        }
        LogUtils.d(TAG, "[stage exit event] " + "stageSegment=" + stageSegment + ","
                + "stageId=" + stageId);
        // exitType must be non-negative; a failing check here posts nothing and logs nothing.
        if (!TextUtils.isEmpty(stageSegment) && stageId >= 0 && exitType >= 0) {
            ZeusSDK.getInstance().post(new StageExitTask(this, stageSegment, stageId, exitType));
        }
    }

    public void trackStageUnlock(String stageSegment, final int stageId) {
        LogUtils.d(TAG, "[unlock stage event] " + "stageSegment=" + stageSegment + ","
                + "stageId=" + stageId);
        // Unlike the other stage methods there is no isNormalStr check, so only an empty segment
        // or a negative id stops the post.
        if (!TextUtils.isEmpty(stageSegment) && stageId >= 0) {
            ZeusSDK.getInstance().post(new StageUnlockTask(this, stageSegment, stageId));
        }
    }

    public void trackExit() {
        LogUtils.d(TAG, "[exit event] ");
        // Posted with no checks and no arguments besides this reporter.
        ZeusSDK.getInstance().post(new ExitTask(this));
    }

    /**
     * 组装玩家闯关信息事件
     *
     * @param stageSegment 关卡章节
     * @param stageId      关卡id
     * @param duration     闯关关卡时长 毫秒
     * @param score        分数
     */
    final Map<String, String> buildStageParams(String eventName, final String stageSegment, final int stageId
            , final long duration, final float score) {
        // Needs init to have run, since the common map is used without a null check.
        Map<String, String> stageEvent = buildCommonParams();
        stageEvent.put("category", "stage");
        stageEvent.put("event_name", eventName);
        stageEvent.put("stage_segment", stageSegment);
        stageEvent.put("stage_id", String.valueOf(stageId));
        // Duration arrives in milliseconds and is sent in whole seconds by integer division: 65999
        // ms becomes "65".
        stageEvent.put("stage_duration", String.valueOf(duration / 1000));
        // A float becomes its Java string form, so a score of 3 is sent as "3.0".
        stageEvent.put("stage_score", String.valueOf(score));
        return stageEvent;
    }

    /**
     * 组装发放/消耗事件
     *
     * @param propsCategory 道具类别
     * @param propsName     道具名称
     * @param propsAmount   获取/消耗道具的数量
     * @param propsWay      获取/消耗道具的方式
     * @param propsTarget   获取/消耗道具的目标
     * @param propsLeft     获取/消耗道具后的剩余数量
     * @return Map
     */
    final Map<String, String> buildPropsParams(String eventName, String propsCategory,
                                               String propsName, int propsAmount,
                                               String propsWay, String propsTarget, int propsLeft) {
        // Like buildStageParams, this uses the common map without a null check and needs init
        // first.
        Map<String, String> propsEvent = buildCommonParams();
        propsEvent.put("category", "props");
        propsEvent.put("event_name", eventName);
        propsEvent.put("props_category", propsCategory);
        propsEvent.put("props_name", propsName);
        propsEvent.put("props_amount", String.valueOf(propsAmount));
        propsEvent.put("props_way", propsWay);
        propsEvent.put("props_target", propsTarget);
        propsEvent.put("props_left", String.valueOf(propsLeft));
        return propsEvent;
    }

    /**
     * 构建 play 类事件，launch 事件附带启动次数、启动来源与是否升级
     */
    Map<String, String> buildPlayParams(String eventName, String startFrom, boolean isUpgrade,
                                                int eventTimes) {
        Map<String, String> playEvent = buildCommonParams();
        playEvent.put("category", "play");
        playEvent.put("event_name", eventName);
        // Only an event named launch carries these three fields; for any other name the extra
        // arguments are ignored.
        if ("launch".equals(eventName)) {
            playEvent.put("event_times", String.valueOf(eventTimes));
            playEvent.put("start_from", startFrom);
            // The upgrade flag is sent as "1" or "0".
            playEvent.put("is_upgrade", String.valueOf(isUpgrade ? 1 : 0));
        }
        return playEvent;
    }

    /**
     * 登陆事件上传
     *
     * @param loginEventInfo LoginEventInfo
     */
    private void postLoginEvent(String eventName, final LoginEventInfo loginEventInfo) {
        // Posts the login task; trackLogin has already turned the login type into eventName.
        ZeusSDK.getInstance().post(new LoginEventTask(this, eventName, loginEventInfo));
    }

    /**
     * 构建充值事件参数
     *
     * @param payEvent  充值事件信息
     */
    Map<String, String> buildPayParams(String eventName, PayEvent payEvent) {
        Map<String, String> payEventMap = buildCommonParams();
        payEventMap.put("category", "pay");
        payEventMap.put("event_name", eventName);
        payEventMap.put("order_id", payEvent.getZeusOrderId());
        String productCategory = payEvent.getProductCategory();
        // An empty or abnormal category becomes unknown, so recharge_category is always present.
        if (TextUtils.isEmpty(productCategory) || !StringUtils.isNormalStr(productCategory)) {
            productCategory = "unknown";
        }
        payEventMap.put("recharge_category", productCategory);
        payEventMap.put("recharge_point", payEvent.getProductId());
        // The amount is price times count times 100, sent as the string of that product: price 6
        // with buyNum 2 gives a value of 1200.
        payEventMap.put("recharge_amount", String.valueOf(payEvent.getPrice() * payEvent.getBuyNum() * 100));
        // eventTimes falls back to 0, and dateLine to the current time, when there is no store or
        // no stored user.
        int eventTimes = 0;
        long dateLine = System.currentTimeMillis();
        if (progressStore != null) {
            UserProgress userProgress = progressStore.queryLatestUser();
            if (userProgress != null) {
                eventTimes = userProgress.getLaunchTimes();
                dateLine = userProgress.getFirstLauncherTime();
            }
        }
        payEventMap.put("event_times", String.valueOf(eventTimes));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        long firstLaunchedTime = ZeusSDK.getInstance().getFirstLaunchedTime();
        // The SDK's first-launch time replaces the stored one only when it is positive and
        // earlier.
        if (firstLaunchedTime > 0 && firstLaunchedTime < dateLine) {
            dateLine = firstLaunchedTime;
        }
        String firstLaunchedDate = simpleDateFormat.format(dateLine);
        String currentDate = simpleDateFormat.format(new Date());
        // The flag is 1 when the earliest known launch has today's yyyyMMdd date in the default
        // locale and time zone. With no stored user and no SDK time, dateLine is now, so the flag
        // is 1.
        payEventMap.put("recharge_first_day", currentDate.equals(firstLaunchedDate) ? "1" : "0");
        if (progressStore != null) {
            StageInfo stageInfo = progressStore.queryLatestStage();
            if (stageInfo != null) {
                String stageSegment = stageInfo.getStageSegment();
                int stageId = stageInfo.getStageId();
                if (!TextUtils.isEmpty(stageSegment) && stageId >= 0) {
                    // The stage is joined as segment_id, so segment w1 with id 3 gives w1_3; the
                    // key is left out when the segment is empty or the id is negative.
                    payEventMap.put("recharge_stage", stageSegment + "_" + stageId);
                }
            }
        }
        // detail is attached only to pay_failed events that have a non-empty detail.
        if ("pay_failed".equals(eventName) && !TextUtils.isEmpty(payEvent.getDetail())) {
            payEventMap.put("detail", payEvent.getDetail());
        }
        return payEventMap;
    }

    /**
     * 构建广告事件
     */
    Map<String, String> buildAdParams(AdEvent adEvent) {
        Map<String, String> event = buildCommonParams();
        event.put("category", "ad");

        // Any ad event type missing from the switch keeps the name unknown.
        String eventName = "unknown";
        switch (adEvent.getAdEvent()) {
            case CHANNEL_REQUEST:
                eventName = "ad_get";
                break;
            case CHANNEL_RETURN:
                eventName = "ad_get_success";
                break;
            case SHOW:
                eventName = "ad_show";
                break;
            case CLICK:
                eventName = "ad_click";
                break;
            case SUCCESS:
                eventName = "ad_success";
                break;
            case CHANNEL_RETURN_FAILED:
                eventName = "ad_get_failed";
                break;
            default:
                break;
        }
        event.put("event_name", eventName);
        event.put("ad_plat", adEvent.getAdPlatform());
        event.put("ad_type", adEvent.getAdType());
        // A null position id or scene is sent as an empty string, so both keys are always present.
        event.put("ad_pos_id", adEvent.getPosId() == null ? "" : adEvent.getPosId());
        event.put("ad_scene", adEvent.getScene() == null ? "" : adEvent.getScene());
        String target = adEvent.getTarget();
        if (!TextUtils.isEmpty(target)) {
            event.put("event_target", target);
        }
        // detail is added only to ad_get_failed events.
        if ("ad_get_failed".equals(eventName)) {
            String detail = adEvent.getDetail();
            if (!TextUtils.isEmpty(detail)) {
                event.put("detail", detail);
            }
        }
        AdEvent.AdCloseBtnPos adCloseBtnPos = adEvent.getCloseBtnPos();
        // The five close-button fields are sent together and only when a close position is set;
        // the flags are "1" or "0".
        if (adCloseBtnPos != null) {
            event.put("ad_close_pos", adCloseBtnPos.getValue());
            event.put("ad_close_delayed", String.valueOf(adEvent.getCloseBtnDelayed()));
            event.put("ad_close_click", adEvent.isCloseBtnClick() ? "1" : "0");
            event.put("ad_special_close", adEvent.isSpecialCloseBtn() ? "1" : "0");
            event.put("ad_screen_click", adEvent.isFullScreenClick() ? "1" : "0");
        }
        return event;
    }

    /**
     * 构建 pack 事件
     */
    private Map<String, String> buildPackParams(PackInfo.PackEvent packEvent, PackInfo packInfo) {
        Map<String, String> packEventParams = buildCommonParams();
        // Returns null before init; trackPack then dispatches nothing.
        if (packEventParams == null) {
            return null;
        }
        packEventParams.put("category", "pack");
        // Any event other than SHOW is named pack_get; trackPack only lets SHOW and GET through.
        packEventParams.put("event_name", packEvent == PackInfo.PackEvent.SHOW ?
                "pack_show" : "pack_get");
        packEventParams.put("pack_category", packInfo.getPackCategory());
        packEventParams.put("pack_id", packInfo.getPackId());
        packEventParams.put("user_behavior", packInfo.isBehavior() ? "1" : "0");
        packEventParams.put("pack_require", packInfo.isRequire() ? "1" : "0");
        return packEventParams;
    }

    /**
     * 签到事件
     */
    private Map<String, String> buildSignParams(SignInfo signInfo) {
        Map<String, String> signParams = buildCommonParams();
        if (signParams == null) {
            return null;
        }
        signParams.put("category", "sign");
        signParams.put("event_name", "sign");
        signParams.put("user_behavior", signInfo.isBehavior() ? "1" : "0");
        int signTimes = signInfo.getSignTimes();
        // A count of zero or less is sent as 1, so a SignInfo with signTimes 0 reports event_times
        // "1".
        if (signTimes <= 0) {
            signTimes = 1;
        }
        signParams.put("event_times", String.valueOf(signTimes));
        String signCategory = signInfo.getSignCategory();
        // sign_category is optional and is left out when empty or abnormal.
        if (!TextUtils.isEmpty(signCategory) && StringUtils.isNormalStr(signCategory)) {
            signParams.put("sign_category", signCategory);
        }
        return signParams;
    }

    private Map<String, String> buildCustomParams(String customEventId) {
        Map<String, String> customEvent = buildCommonParams();
        // Null before init, in which case trackCustom dispatches nothing.
        if (customEvent == null) {
            return null;
        }
        customEvent.put("category", "custom");
        customEvent.put("event_name", customEventId);
        return customEvent;
    }

    /**
     * 构建用户事件
     */
    final Map<String, String> buildUserParams(String event) {
        // Uses the common map without a null check, so init must have run first.
        Map<String, String> customEvent = buildCommonParams();
        customEvent.put("category", "user");
        customEvent.put("event_name", event);
        return customEvent;
    }


    /**
     * Every event map starts from these shared fields, and callers then put category and
     * event_name on top. Callers that reuse a key here, such as stage_segment and stage_id in
     * buildStageParams, replace the stored progress value with their own. Null before init(),
     * which creates the trace provider and keeps the context.
     */
    private Map<String, String> buildCommonParams() {
        if (traceIdProvider == null) {
            return null;
        }
        // Defaults used when there is no store or no stored user: empty user id, "0" for new_user
        // and segment, 0 for level, vip and stage id.
        String userId = "", newRole = "0";
        int level = 0, vip = 0;
        String stageSegment = "0";
        int stageId = 0;
        if (progressStore != null) {
            UserProgress userProgress = progressStore.queryLatestUser();
            if (userProgress != null) {
                userId = userProgress.getUserId();
                level = userProgress.getLevel();
                vip = userProgress.getVip();
                stageSegment = userProgress.getUnlockStageSegment();
                stageId = userProgress.getUnlockStageId();
                // new_user is 1 only when the stored first launch time is positive and DateUtils
                // maps it to the same date as now; a zero time keeps it 0.
                long createRoleTime = userProgress.getFirstLauncherTime();
                if (createRoleTime > 0 && DateUtils.getDateOfYearMonthDay(System.currentTimeMillis())
                        == DateUtils.getDateOfYearMonthDay(createRoleTime)) {
                    newRole = "1";
                }
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("trace_id", traceIdProvider.createTraceId());
        // occur_time is in whole Unix seconds: 1700000000123 ms becomes "1700000000".
        params.put("occur_time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("app_key", ZeusSDK.getInstance().getAppKey());
        String analyticsChannelName = ZeusSDK.getInstance().getAnalyticsChannelName();
        // Empty channel, manufacturer and model values are replaced with unknown, so these keys
        // never carry an empty string.
        if (TextUtils.isEmpty(analyticsChannelName)) {
            analyticsChannelName = "unknown";
        }
        params.put("channel", analyticsChannelName);
        params.put("version", ZeusSDK.getInstance().getAppVersionName());
        params.put("network_type", NetworkUtils.getNetworkType(context));
        params.put("operator", NetworkUtils.getOperatorType(context));
        params.put("device_id", DeviceUtils.getAndroidId(context));
        String manufacturer = DeviceUtils.getManufacture();
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = "unknown";
        }
        params.put("manufacture", manufacturer);
        String model = DeviceUtils.getModel();
        if (TextUtils.isEmpty(model)) {
            model = "unknown";
        }
        params.put("model", model);
        params.put("os", DeviceUtils.getOSVersion());
        params.put("user_id", userId);
        params.put("new_user", newRole);
        params.put("level", String.valueOf(level));
        params.put("vip", String.valueOf(vip));
        params.put("stage_segment", stageSegment);
        params.put("stage_id", String.valueOf(stageId));
        params.put("pay_amount", String.valueOf(ZeusSDK.getInstance().getPayAmount()));
        return params;
    }

    /**
     * Raises the stored launch count by one, creating a first record with count 1 when none is
     * stored. It does nothing without a store and, unlike updateUserProgress, does not set the
     * timestamp.
     */
    final void incrementEventTimes() {
        if (progressStore != null) {
            UserProgress userProgress = progressStore.queryLatestUser();
            if (userProgress == null) {
                userProgress = new UserProgress();
                userProgress.setLaunchTimes(1);
                progressStore.insertUserInfo(userProgress);
            } else {
                userProgress.setLaunchTimes(userProgress.getLaunchTimes() + 1);
                progressStore.updateUserInfo(userProgress);
            }
        }
    }

    /**
     * Hands the latest stored progress (a new one when none is stored) to the change, stamps it and
     * writes it back. Nothing happens when the store is null.
     */
    final void updateUserProgress(ProgressChange change) {
        // The field is read once, so the null check and the calls below use the same store even if
        // destroy clears the field meanwhile.
        ProgressStore store = progressStore;
        if (store != null) {
            UserProgress userProgress = store.queryLatestUser();
            // Whether a record existed is decided before the change runs, so the change cannot
            // switch the write between update and insert.
            boolean stored = userProgress != null;
            if (!stored) {
                userProgress = new UserProgress();
            }
            change.apply(userProgress);
            userProgress.setTimestamp(System.currentTimeMillis());
            if (stored) {
                store.updateUserInfo(userProgress);
            } else {
                store.insertUserInfo(userProgress);
            }
        }
    }

    /**
     * Edits a UserProgress in place; updateUserProgress then stamps it and writes it back.
     */
    interface ProgressChange {
        void apply(UserProgress userProgress);
    }

    /**
     * Milliseconds since the stage was last started; 0 when no start is stored.
     */
    final long stageDuration(String stageSegment, int stageId) {
        ProgressStore store = progressStore;
        StageInfo stageInfo = store == null ? null : store.queryStageInfo(stageSegment, stageId);
        // A start stored at 10000 ms with the clock at 70000 ms gives 60000, which
        // buildStageParams would send as 60 seconds.
        return stageInfo == null ? 0 : System.currentTimeMillis() - stageInfo.getTimestamp();
    }


    /**
     * 启动分析
     *
     * @param launchType LaunchType
     */
    public void trackLaunch(LaunchType launchType) {
        LogUtils.d(TAG, "[launch event] " + launchType);
        // A null type is logged but posts nothing.
        if (launchType != null) {
            ZeusSDK.getInstance().post(new LaunchTask(this, launchType));
        }
    }

    /**
     * 玩家登陆事件分析
     *
     * @param loginEventInfo 玩家登陆事件实体
     */
    public void trackLogin(LoginEventInfo loginEventInfo) {
        LogUtils.d(TAG, "[login event] " + loginEventInfo);
        if (loginEventInfo != null) {
            String eventName = null;
            switch (loginEventInfo.getLoginEvent()) {
                case LOGIN:
                    eventName = "login";
                    break;
                case LOGIN_SUCCESS:
                    // Only a successful login posts the user id, and it is posted before the login
                    // event itself.
                    postUserId(loginEventInfo.getUserId());
                    eventName = "login_success";
                    break;
                case LOGIN_FAILED:
                    eventName = "login_failed";
                    break;
                case LOGOUT:
                    eventName = "logout";
                    break;
                case LOGIN_CHANNEL_SUCCESS:
                    eventName = "login_channel_success";
                    break;
                case LOGIN_CHANNEL_FAILED:
                    eventName = "login_channel_failed";
                    break;
            }
            // A login type missing from the switch leaves eventName null, and nothing is posted.
            if (eventName != null) {
                postLoginEvent(eventName, loginEventInfo);
            }
        }
    }

    /**
     * 玩家等级分析
     *
     * @param levelEvent 玩家等级事件
     * @param levelInfo  玩家等级信息
     */
    public void trackLevel(LevelInfo.LevelEvent levelEvent, LevelInfo levelInfo) {
        // Only LEVEL_UP and LEVEL_DOWN pass, so a null event is rejected as well; level 0 is
        // accepted below.
        if (levelEvent != LevelInfo.LevelEvent.LEVEL_UP && levelEvent != LevelInfo.LevelEvent.LEVEL_DOWN) {
            LogUtils.e(TAG, "[invalid levelEvent] " + levelEvent);
            return;
        }
        if (levelInfo == null) {
            LogUtils.e(TAG, "[LevelInfo is null] ");
            return;
        }
        int level = levelInfo.getLevel();
        if (level < 0) {
            LogUtils.e(TAG, "[invalid level] " + level);
            return;
        }
        ZeusSDK.getInstance().post(new LevelEventTask(this, levelEvent, level));
    }

    /**
     * 玩家VIP等级分析
     *
     * @param vipEvent 玩家VIP等级事件
     * @param vipInfo  VipInfo
     */
    public void trackVip(VipInfo.VipEvent vipEvent, VipInfo vipInfo) {
        // Only VIP_UP and VIP_DOWN pass; null is rejected, and vip 0 is accepted below.
        if (vipEvent != VipInfo.VipEvent.VIP_UP && vipEvent != VipInfo.VipEvent.VIP_DOWN) {
            LogUtils.e(TAG, "[invalid vipEvent] " + vipEvent);
            return;
        }
        if (vipInfo == null) {
            LogUtils.e(TAG, "[vipInfo is null] ");
            return;
        }
        int vip = vipInfo.getVip();
        if (vip < 0) {
            LogUtils.e(TAG, "[invalid vip] " + vip);
            return;
        }
        ZeusSDK.getInstance().post(new VipEventTask(this, vip, vipEvent));
    }

    /**
     * 玩家充值分析
     *
     * @param payEvent 玩家充值事件
     */
    public void trackPay(PayEvent payEvent) {
        LogUtils.d(TAG, "[Pay Event Info] " + payEvent);
        // Beyond the null check, nothing in the event is validated before posting.
        if (payEvent != null) {
            ZeusSDK.getInstance().post(new PayEventTask(this, payEvent));
        }
    }

    /**
     * 道具分析
     */
    public void trackProps(PropsInfo.PropsEvent propsEvent, List<PropsInfo> propsInfo,
                           String propsWay, String trigger) {
        if (propsEvent != PropsInfo.PropsEvent.GET && propsEvent != PropsInfo.PropsEvent.CONSUME) {
            LogUtils.e(TAG, "[invalid PropsEvent] " + propsEvent);
            return;
        }
        // A null or empty list is rejected; the list's elements are not checked here.
        if (propsInfo == null || propsInfo.size() <= 0) {
            LogUtils.e(TAG, "[propsInfo list is empty] " + propsInfo);
            return;
        }
        if (!StringUtils.isNormalStr(propsWay)) {
            LogUtils.e(TAG, "[invalid propsWay] " + propsWay);
            return;
        }
        if (!StringUtils.isNormalStr(trigger)) {
            LogUtils.e(TAG, "[invalid trigger] " + trigger);
            return;
        }
        // Reached only when the event type, the list, propsWay and trigger have all passed.
        ZeusSDK.getInstance().post(new PropsEventTask(this, propsInfo, propsEvent, propsWay, trigger));
    }


    /**
     * 签到分析
     *
     * @param signInfo 签到实体
     */
    public void trackSign(SignInfo signInfo) {
        if (signInfo != null) {
            // Built and dispatched directly rather than posted; before init the map is null and
            // nothing is sent or logged.
            Map<String, String> eventData = buildSignParams(signInfo);
            if (eventData != null) {
                AnalyticsDispatcher.getInstance().event(eventData);
                LogUtils.d(TAG, "[Sign Event] " + signInfo);
            }
        }
    }

    /**
     * pack 事件分析
     *
     * @param packInfo pack 信息
     */
    public void trackPack(PackInfo.PackEvent packEvent, PackInfo packInfo) {
        if (packEvent != null && packInfo != null) {
            boolean validEvent = packEvent == PackInfo.PackEvent.SHOW || packEvent == PackInfo.PackEvent.GET;
            if (!validEvent) {
                LogUtils.e(TAG, "[invalid pack event] " + packEvent);
                return;
            }
            String packCategory = packInfo.getPackCategory();
            // An empty category is replaced with unknown and, at the write-back below, stored into
            // the caller's PackInfo.
            if (TextUtils.isEmpty(packCategory)) {
                packCategory = "unknown";
            }
            String packId = packInfo.getPackId();
            // A missing or abnormal pack id rejects the event, unlike the category, which has a
            // fallback.
            if (TextUtils.isEmpty(packId) || !StringUtils.isNormalStr(packId)) {
                LogUtils.e(TAG, "[invalid packId] " + packId);
                return;
            }
            boolean packCategoryValid = StringUtils.isNormalStr(packCategory);
            if (!packCategoryValid) {
                LogUtils.e(TAG, "[invalid packCategory] " + packCategory);
                return;
            }
            packInfo.setPackCategory(packCategory);
            Map<String, String> buildEvent = buildPackParams(packEvent, packInfo);
            if (buildEvent != null) {
                AnalyticsDispatcher.getInstance().event(buildEvent);
                LogUtils.d(TAG, "[Pack Event] " + packEvent);
            }
        } else {
            LogUtils.e(TAG, "[PackInfo.PackEvent and  PackInfo can not be null] ");
        }
    }

    /**
     * 广告分析
     */
    public void trackAd(AdEvent adEvent) {
        LogUtils.d(TAG, "[ad event] " + adEvent);
        if (adEvent == null) {
            return;
        }
        // Platform, type and event kind are required; a missing position id or scene is allowed
        // and sent as an empty string.
        if (TextUtils.isEmpty(adEvent.getAdPlatform()) || TextUtils.isEmpty(adEvent.getAdType())
                || adEvent.getAdEvent() == null) {
            return;
        }
        ZeusSDK.getInstance().post(new AdEventTask(this, adEvent));
    }

    /**
     * 自定义事件分析
     *
     * @param eventId 自定义事件ID
     */
    public void trackCustom(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            LogUtils.e(TAG, "[invalid eventId] " + eventId);
            return;
        }
        // An empty id has already been rejected, so this check handles only non-empty ids that
        // fail isNormalStr.
        boolean validEvent = StringUtils.isNormalStr(eventId);
        if (!validEvent) {
            LogUtils.e(TAG, "[invalid eventId] " + eventId);
            return;
        }
        Map<String, String> buildEvent = buildCustomParams(eventId);
        if (buildEvent != null) {
            AnalyticsDispatcher.getInstance().event(buildEvent);
            LogUtils.d(TAG, "[Custom Event] " + eventId);
        }
    }

    public void trackAiEvent(Map<String, String> map) {
        if (map != null && map.size() > 0) {
            // Puts app_key into the caller's own map, replacing any value there, and sends it
            // without the common fields or an init check.
            map.put("app_key", ZeusSDK.getInstance().getAppKey());
            AnalyticsDispatcher.getInstance().aiEvent(map);
        }
    }

}
