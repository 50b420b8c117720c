/*
 * Watches connectivity broadcasts on the SDK context. When the network goes from unavailable to
 * available, it starts authorization for an offline game that is neither authorized nor currently
 * authorizing. The instance keeps the registered receiver, the context it was registered on, and
 * the last availability seen by the inner receiver.
 */
package com.zeus.core.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zeus.core.ZeusSDK;
import com.zeus.core.network.account.AuthHeaders;
import com.zeus.core.utils.LogUtils;
import com.zeus.core.utils.NetworkUtils;

/**
 * Desc: 网络状态监听器
 */
public class NetworkStateListener {
    private static final String TAG = "com.zeus.core.b.c";

    private NetworkChangeReceiver receiver;
    private Context receiverContext;
    /**
     * Starts as true, so only a transition from off to on that is observed after registration can
     * trigger authorization, not the first broadcast.
     */
    private boolean lastNetworkAvailable = true;

    /**
     * Registers one receiver with the SDK's context; while it is registered there, a further call
     * does nothing. The field holds a receiver only while it is registered.
     */
    public void startListening() {
        LogUtils.d(TAG, "[network state listener] register");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        Context context = ZeusSDK.getInstance().getContext();
        // When the SDK context has changed since registration, a new receiver replaces the field
        // and is registered on the new context.
        if (context != null && (receiver == null || context != receiverContext)) {
            receiver = new NetworkChangeReceiver();
            receiverContext = context;
            context.registerReceiver(receiver, intentFilter);
        }
    }

    public void stopListening() {
        LogUtils.d(TAG, "[network state listener] unregister");
        // Unregisters from the current SDK context rather than receiverContext. If that context is
        // null, the receiver is kept so that a later call can retry.
        if (receiver != null) {
            Context context = ZeusSDK.getInstance().getContext();
            if (context != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    /**
     * An inner, non-static class so that it can read and update the outer instance's
     * lastNetworkAvailable.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                LogUtils.d(TAG, "[network state change] ");
                boolean currentNetworkAvailable = NetworkUtils.isNetworkAvailable(ZeusSDK.getInstance().getContext());
                LogUtils.d(TAG, "[network state is available] " + currentNetworkAvailable);
                // All five must hold, for example previous false, current true, not authorized,
                // offline game and not authorizing; the authorizing check stops repeated
                // broadcasts from starting a second authorization.
                if (!lastNetworkAvailable
                        && currentNetworkAvailable
                        && !AuthHeaders.isAuthorized()
                        && ZeusSDK.getInstance().isOfflineGame()
                        && !AuthHeaders.isAuthorizing()) {
                    AuthHeaders.authorize();
                }
                // Updated on every connectivity broadcast, whether or not authorization was
                // started.
                lastNetworkAvailable = currentNetworkAvailable;
            }
        }
    }
}
