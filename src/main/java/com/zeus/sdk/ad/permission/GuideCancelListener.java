package com.zeus.sdk.ad.permission;

import android.content.DialogInterface;

/**
 * The guide is not cancelable by the user; this runs when PermissionHelper.release or a newer
 * guide cancels it. Dialogs deliver the cancel later, so only this dialog's reference is cleared.
 */
final class GuideCancelListener implements DialogInterface.OnCancelListener {

    /**
     * @param owner the lifecycle that showed the guide
     */
    GuideCancelListener(PermissionGuideLifecycle owner) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The cancel can arrive after a newer guide is stored, so the reference is cleared only
        // when it matches.
        if (PermissionHelper.guideDialog == dialog) {
            PermissionHelper.guideDialog = null;
        }
        // Reported for every cancel, including one caused by release.
        PermissionHelper.reportAnalyticsEvent("CancelGuide", PermissionHelper.adChannel);
    }
}
