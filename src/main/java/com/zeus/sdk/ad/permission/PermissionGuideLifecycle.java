/*
 * Handles the result of the permission request made with code 100001 by the helper in this
 * package. Each permission outcome is reported to analytics under the channel the helper stored.
 * If storage or phone-state access was denied while an activity is available, a non-cancelable
 * guide dialog is shown. The dialog lives in the helper's shared static field, so a later result
 * or the helper's release can cancel it.
 */
package com.zeus.sdk.ad.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.zeus.core.utils.CPDebugLogUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.base.lifecycle.ActivityLifecycleAdapter;

final class PermissionGuideLifecycle extends ActivityLifecycleAdapter {

    /**
     * 处理权限申请结果，存储或电话权限被拒绝时弹出引导框
     */
    @Override
    public void onRequestPermissionResult(int requestCode,
                                          String[] permissions,
                                          int[] grantResults) {
        LogUtils.d(PermissionHelper.TAG, "[onRequestPermissionResult] " + requestCode);
        CPDebugLogUtils.d("[onRequestPermissionResult] " + requestCode);
        // Only results for 100001 are handled, the request code that both request methods in
        // PermissionHelper pass to requestPermissions; any other code is ignored.
        if(requestCode == 100001){
            String errorStr = "";
            // Walks grantResults and reads permissions at the same index, so the two arrays are
            // expected to line up.
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                // Each denied permission is reported as "Disallowed" and each other one as
                // "Allowed".
                if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                    PermissionHelper.reportPermissionAnalytics("Disallowed",PermissionHelper.adChannel,new String[]{permission});
                    Activity activity = AresAdSdk.getInstance().getActivity();
                    if (null != activity) {
                        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                    }
                    // errorStr collects one label per denied permission of interest. Denying both
                    // storage and phone state gives "【存储】【电话】". Denying only other permissions
                    // leaves it empty, and then no dialog appears.
                    if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)){
                        errorStr = errorStr + "【存储】";
                    }
                    if(Manifest.permission.READ_PHONE_STATE.equals(permission)){
                        errorStr = errorStr + "【电话】";
                    }
                }else{
                    PermissionHelper.reportPermissionAnalytics("Allowed",PermissionHelper.adChannel,new String[]{permission});
                }
            }
            Activity activity = AresAdSdk.getInstance().getActivity();
            if(!TextUtils.isEmpty(errorStr) && null != activity){
                // Any dialog left from an earlier result is cancelled first, so only one guide is
                // held at a time.
                if (null != PermissionHelper.guideDialog) {
                    PermissionHelper.guideDialog.cancel();
                    PermissionHelper.guideDialog = null;
                }
                PermissionHelper.reportAnalyticsEvent("ShowGuide",PermissionHelper.adChannel);
                PermissionHelper.guideDialog = new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle("我们需要一些权限")
                        .setMessage("游戏缺少" + errorStr + "权限，游戏可能无法正常存档。请点击\"设置\"-\"应用权限\"-打开所需权限")
                        .setPositiveButton("前往设置", new GoSettingsClickListener(this))
                        .setNegativeButton("忽略", new IgnoreClickListener(this))
                        .setOnCancelListener(new GuideCancelListener(this))
                        .show();
            }
        }

    }

}
