// Stands in for the hermes self-ad plugin (plugin id 3, created through PluginTools.initPlugin).
package com.zeus.stub.ad;

import com.zeus.sdk.ad.base.AdChannel;

/**
 * Supports every ad type.
 */
public class StubHermesAd extends StubAdPlugin {

    public StubHermesAd() {
        super(AdChannel.HERMES_AD, allTypes());
    }
}
