package com.zeus.sdk.ad.channel;

/**
 * Started by AdManager.scheduleInit once plugins are loaded: loads the aggregation config, first
 * from the cache and then from the server, and the ad config of each loaded channel.
 */
class DelayedInitTask implements Runnable {

    private final AdManager adManager;

    DelayedInitTask(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void run() {
        // The cached config is loaded first, so a config is in place before the server one is
        // requested.
        AdChannelSelector.loadAggreFromCache();
        AdChannelSelector.loadAdAggre();
        adManager.resetChannels();
    }
}
