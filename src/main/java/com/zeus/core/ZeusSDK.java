package com.zeus.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zeus.core.config.ChannelConfig;
import com.zeus.core.device.DeviceInfoReporter;
import com.zeus.core.location.LocationHelper;
import com.zeus.core.network.NetworkStateListener;
import com.zeus.core.remote.RemoteApi;
import com.zeus.core.risk.PayAmountTracker;
import com.zeus.core.utils.AppUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.config.SdkConfig;

/**
 * The core facade: keeps the context, starts the core parts and answers from SdkConfig,
 * PayAmountTracker and AppUtils.
 */
public class ZeusSDK {

    private static final String TAG = "ZeusSDK";
    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final ZeusSDK INSTANCE = new ZeusSDK();

    /**
     * Null until init. Getters that pass it to SdkConfig or AppUtils get null before then.
     */
    private Context context;
    private Handler handler;
    private final NetworkStateListener networkStateListener = new NetworkStateListener();

    public static ZeusSDK getInstance() {
        return INSTANCE;
    }

    /**
     * RemoteApi comes first: the others send through it.
     */
    public void init(Context context) {
        // Set first, so the parts started below can reach the context through getInstance.
        this.context = context;
        LogUtils.i(TAG, "[init] appKey=" + getAppKey() + ",channel=" + getChannelName() + ",test=" + isTestEnv());
        RemoteApi.init(context);
        ChannelConfig.loadChannelAsync();
        // Started once per init; calling init again starts it again.
        networkStateListener.startListening();
        DeviceInfoReporter.reportDeviceInfo();
        LocationHelper.refreshLocation();
        PayAmountTracker.uploadPayAmount();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Runs the task on the main thread.
     */
    public void post(Runnable task) {
        // Created under the lock so that concurrent first calls make only one handler. The main
        // looper makes every task run on the main thread, whatever the caller's thread.
        synchronized (this) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        handler.post(task);
    }

    /**
     * The channel id from the APK's channel entry, as text.
     */
    public String getAcid() {
        // The id as decimal text, e.g. 1001 becomes "1001".
        return String.valueOf(SdkConfig.getChannelId(context));
    }

    /**
     * Stand-in for the SDK's own decryption, which is not part of this project: the text passes
     * through unchanged (see Decryptor).
     */
    public String decryption(String data, KeyType keyType) {
        return data;
    }

    public String getAppKey() {
        return SdkConfig.getAppKey();
    }

    public String getChannelName() {
        return SdkConfig.getChannelName();
    }

    public String getAnalyticsChannelName() {
        // Maps getAcid through ChannelConfig, which init only starts loading in the background.
        return ChannelConfig.getChannelName(getAcid());
    }

    public boolean isTestEnv() {
        return SdkConfig.isTestMode();
    }

    public boolean isOfflineGame() {
        return SdkConfig.isOfflineGame(context);
    }

    /**
     * Whether the SDK's own (hermes) ads are added.
     */
    public boolean isAddHermesAd() {
        return SdkConfig.isSelfAdEnabled();
    }

    /**
     * The class name of the plugin with this id in the plugin table, or null.
     */
    public String getPlugin(int id) {
        // A lookup by boxed id; an id that is not in the table gives null.
        return SdkConfig.getIdNameMap().get(id);
    }

    public long getFirstLaunchedTime() {
        return AppUtils.getFirstInstallTime(context);
    }

    public String getAppVersionName() {
        return AppUtils.getAppVersionName(context);
    }

    public int getPayAmount() {
        return PayAmountTracker.getPayAmount();
    }
}
