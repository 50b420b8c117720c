/*
 * Dismisses the guide, clears PermissionHelper's shared dialog reference only if it still points
 * to this dialog, reports the choice, then opens this app's details page in system settings. The
 * owner passed to the constructor is not kept.
 */
package com.zeus.sdk.ad.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.tool.PluginTools;

/**
 * "前往设置" of the permission guide: opens this app's system settings page.
 */
final class GoSettingsClickListener implements DialogInterface.OnClickListener {

    /**
     * @param owner the lifecycle that showed the guide
     */
    GoSettingsClickListener(PermissionGuideLifecycle owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The identity check keeps a newer guide, stored after this one, from being cleared.
        if (PermissionHelper.guideDialog == dialog) {
            PermissionHelper.guideDialog = null;
        }
        PermissionHelper.reportAnalyticsEvent("GoSettings", PermissionHelper.adChannel);
        Activity activity = AresAdSdk.getInstance().getActivity();
        // Falls back to the application context when there is no activity; starting an activity
        // from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        Context context = activity != null ? activity : PluginTools.getApplication();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failure to start settings is only logged, and the dialog stays dismissed.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(PermissionHelper.TAG, "[open app settings failed] " + e);
        }
    }
}
