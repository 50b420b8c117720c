package com.zeus.sdk.ad.permission;

import android.content.DialogInterface;

/**
 * "忽略" of the permission guide.
 */
final class IgnoreClickListener implements DialogInterface.OnClickListener {

    /**
     * @param owner the lifecycle that showed the guide
     */
    IgnoreClickListener(PermissionGuideLifecycle owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Cleared only if this dialog is still the current guide.
        if (PermissionHelper.guideDialog == dialog) {
            PermissionHelper.guideDialog = null;
        }
        PermissionHelper.reportAnalyticsEvent("IgnoreGuide", PermissionHelper.adChannel);
    }
}
