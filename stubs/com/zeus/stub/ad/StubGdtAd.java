// Stands in for the GDT ad network plugin (plugin id 10, created through PluginTools.initPlugin).
package com.zeus.stub.ad;

import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;

/**
 * Supports every ad type but native icons and exit ads.
 */
public class StubGdtAd extends StubAdPlugin {

    public StubGdtAd() {
        super(AdChannel.GDT_AD, allTypesBut(AdType.NATIVE_ICON, AdType.EXIT));
    }
}
