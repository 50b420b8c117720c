/*
 * Requests missing Android runtime permissions for ad channels, checks whether permissions are
 * held, and reports per-permission analytics events. requestAdPermissions stores the channel in a
 * static field, which the result callback in PermissionGuideLifecycle later reads when reporting
 * and when showing its guide dialog. registerActivityCallback must run for that callback to be
 * installed, and release cancels any shown dialog and drops the listener. Every request uses code
 * 100001, the only code the callback handles. Checks run only on API 23 and above; below that,
 * requests do nothing and checks report success.
 */
package com.zeus.sdk.ad.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zeus.core.utils.CPDebugLogUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.AresAnalyticsAgent;
import com.zeus.sdk.ad.ActivityCallbackHelper;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.core.api.lifecycle.IActivityLifecycle;
import com.zeus.sdk.ad.tool.PluginTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionHelper {

    static final String TAG = "com.zeus.sdk.ad.a.a.e.f";

    /**
     * Shared with PermissionGuideLifecycle, which creates and replaces the guide dialog; release
     * cancels it.
     */
    static AlertDialog     guideDialog;
    /**
     * Holds the last channel passed to requestAdPermissions. It becomes null after
     * requestPermissions, which turns off both the "Request" report and the callback's
     * per-permission reports.
     */
    static AdChannel adChannel;

    /**
     * Becomes null after release, so a registerActivityCallback call after release passes null to
     * the callback helper.
     */
    private static IActivityLifecycle lifecycleListener = new PermissionGuideLifecycle();

    public static void requestAdPermissions(Activity activity, String[] requestedPermissions,AdChannel adChannel) {
        Map<Integer, String> plugins = PluginTools.getPlugins();
        // When plugins 13 and 18 are both present and the channel is GDT_AD, the method returns
        // before storing the channel, so adChannel keeps its previous value.
        if(null != plugins && plugins.size() > 1 && plugins.containsKey(13) && plugins.containsKey(18) && adChannel == AdChannel.GDT_AD){
            //插件13与18同时存在且为广点通渠道时，不申请权限
            return;
        }
        // Stored before the null checks, so even a call with a null activity or array updates the
        // channel the result callback uses.
        PermissionHelper.adChannel = adChannel;
        if(null == activity || null == requestedPermissions){
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> missingPermissions = new ArrayList<>();
                for (String permission : requestedPermissions) {
                    int state = activity.checkSelfPermission(permission);
                    int compatState = ContextCompat.checkSelfPermission(activity, permission);
                    // A permission counts as missing if either the activity check or the
                    // ContextCompat check reports it as not granted.
                    if (state != PackageManager.PERMISSION_GRANTED || compatState != PackageManager.PERMISSION_GRANTED) {
                        missingPermissions.add(permission);
                    }
                }
                if (missingPermissions.size() > 0) {
                    LogUtils.d(TAG, "[request permission] " + missingPermissions);
                    CPDebugLogUtils.d("[request permission] " + missingPermissions);
                    String [] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);

                    // The result arrives later in
                    // PermissionGuideLifecycle.onRequestPermissionResult. The "Request" event is
                    // reported right after this call, one event per missing permission.
                    activity.requestPermissions(permissions, 100001);
                    if(null != PermissionHelper.adChannel){
                        reportPermissionAnalytics("Request",PermissionHelper.adChannel,permissions);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when nothing needs asking: all permissions are already granted, the API is
     * below 23, or an exception was thrown. It returns false for null arguments or after launching
     * a request. Unlike requestAdPermissions, it uses only the activity's own check and leaves the
     * stored channel untouched.
     */
    public static boolean requestMissingPermissions(Activity activity, String[] requestedPermissions) {
        if(null == activity || null == requestedPermissions){
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> missingPermissions = new ArrayList<>();
                for (String permission : requestedPermissions) {
                    int state = activity.checkSelfPermission(permission);
                    if (state != PackageManager.PERMISSION_GRANTED) {
                        missingPermissions.add(permission);
                    }
                }
                if (missingPermissions.size() > 0) {
                    LogUtils.d(TAG, "[request permission] " + missingPermissions);
                    CPDebugLogUtils.d("[request permission] " + missingPermissions);
                    String [] permissions = new String[missingPermissions.size()];
                    // toArray fills the presized array in place, so permissions holds the missing
                    // names for the report below.
                    activity.requestPermissions(missingPermissions.toArray(permissions), 100001);
                    if(null != adChannel){
                        reportPermissionAnalytics("Request",adChannel,permissions);
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * Returns false for null arguments or at the first permission not granted. An empty array, an
     * API below 23, or an exception gives true.
     */
    public static boolean checkPermissions(Context context,String[] requestedPermissions){
        LogUtils.d(TAG, "[check permission] ");
        CPDebugLogUtils.d("[check permission] ");
        if( null == context|| null == requestedPermissions){
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String permission : requestedPermissions) {
                    int state = context.checkSelfPermission(permission);
                    if (state != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * Passing a null channel clears the stored channel, so the results of this request are not
     * reported to analytics.
     */
    public static void requestPermissions(Activity activity, String[] requestedPermissions) {
        requestAdPermissions(activity,requestedPermissions,null);
    }

    /**
     * Sends one Ad_Permission_Analytics event whose single entry maps eventKey to a short channel
     * name; the result callback uses it for "ShowGuide". An empty key or a null or NONE channel
     * sends nothing, and a channel with no case sends an empty name.
     */
    static void reportAnalyticsEvent(String eventKey,AdChannel adChannel){
        if(TextUtils.isEmpty(eventKey) || null == adChannel || adChannel == AdChannel.NONE){
            return;
        }
        String adName = "";
        switch (adChannel){
            case TT_AD :{
                adName += "TT";
                break;
            }
            case GDT_AD:{
                adName += "GDT";
                break;
            }
            case OPPO_AD:{
                adName += "OPPO";
                break;
            }
            case VIVO_AD:{
                adName += "VIVO";
                break;
            }
            case SHENQI_AD:{
                adName += "SHENQI";
                break;
            }
            case XIAOMI_AD:{
                adName += "MI";
                break;
            }
            case M4399_AD:{
                adName += "M4399";
                break;
            }
            case UC_AD:{
                adName += "UC";
                break;
            }
            case YUMI_AD:{
                adName += "YUMI";
                break;
            }
            case LEDOU_AD:{
                adName += "LEDOU";
                break;
            }
            case HUAWEI_AD :{
                adName += "HUAWEI_";
                break;
            }
            default:{
                break;
            }
        }
        Map<String,String> keyValueMap = new HashMap<String,String>(1);
        keyValueMap.put(eventKey,adName);
        LogUtils.d(TAG,"[ad permission analytics] id=Ad_Permission_Analytics,"+eventKey+","+adName);
        CPDebugLogUtils.d("[ad permission analytics] id=Ad_Permission_Analytics,"+eventKey+","+adName);
        AresAnalyticsAgent.onEventValue("Ad_Permission_Analytics",keyValueMap,1);
    }

    /**
     * Sends one event per permission, each mapping eventKey to the channel prefix plus the
     * permission's last dotted segment. For example, GDT_AD with
     * android.permission.READ_PHONE_STATE gives "GDT_READ_PHONE_STATE". An empty key, a null or
     * NONE channel, or a null or empty array sends nothing.
     */
    static void reportPermissionAnalytics(String eventKey,AdChannel adChannel,String[] permissions){
        if(TextUtils.isEmpty(eventKey) || null == adChannel || adChannel == AdChannel.NONE || null == permissions || permissions.length <= 0){
            return;
        }
        String adName = "";
        switch (adChannel){
            case TT_AD :{
                adName += "TT_";
                break;
            }
            case GDT_AD:{
                adName += "GDT_";
                break;
            }
            case OPPO_AD:{
                adName += "OPPO_";
                break;
            }
            case VIVO_AD:{
                adName += "VIVO_";
                break;
            }
            case SHENQI_AD:{
                adName += "SHENQI_";
                break;
            }
            case XIAOMI_AD:{
                adName += "MI_";
                break;
            }
            case M4399_AD:{
                adName += "M4399_";
                break;
            }
            case UC_AD:{
                adName += "UC_";
                break;
            }
            case YUMI_AD:{
                adName += "YUMI_";
                break;
            }
            case LEDOU_AD:{
                adName += "LEDOU_";
                break;
            }
            case HUAWEI_AD :{
                adName += "HUAWEI_";
                break;
            }
            default:{
                break;
            }
        }

        // An exception, such as one raised by a null entry in the array, ends the loop, so the
        // permissions after it are not reported.
        try {
            for(String permission : permissions){
                if(permission.contains(".")){
                    int lastPointCharIndex = permission.lastIndexOf(".");
                    if(lastPointCharIndex != -1){
                        permission = permission.substring(lastPointCharIndex+1);
                    }
                }
                Map<String,String> keyValueMap = new HashMap<String,String>(1);
                String name = adName+permission;
                keyValueMap.put(eventKey,name);
                LogUtils.d(TAG,"[ad permission analytics] id=Ad_Permission_Analytics,"+eventKey+","+name);
                CPDebugLogUtils.d("[ad permission analytics] id=Ad_Permission_Analytics,"+eventKey+","+name);
                AresAnalyticsAgent.onEventValue("Ad_Permission_Analytics",keyValueMap,1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Also drops the listener, so a registerActivityCallback call afterwards would install null;
     * registration has to happen before release.
     */
    public static void release(){
        if(null != guideDialog){
            guideDialog.cancel();
            guideDialog = null;
        }
        lifecycleListener = null;
    }

    public static void registerActivityCallback(){
        ActivityCallbackHelper.getInstance().setActivityCallback(lifecycleListener);
    }

}
