// Stands in for the TT ad network plugin (plugin id 13, loaded through the application class loader).
package com.zeus.stub.ad;

import android.Manifest;
import android.app.Activity;

import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.permission.PermissionHelper;

/**
 * Supports every ad type. On init it asks, through PermissionHelper, for the phone and storage
 * permissions it lacks, as the real network does.
 */
public class StubTtAd extends StubAdPlugin {

    public StubTtAd(Activity activity) {
        super(AdChannel.TT_AD, allTypes());
    }

    @Override
    public void init() {
        super.init();
        Activity activity = AresAdSdk.getInstance().getActivity();
        if (activity != null) {
            PermissionHelper.registerActivityCallback();
            PermissionHelper.requestAdPermissions(activity, new String[]{
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, AdChannel.TT_AD);
        }
    }
}
