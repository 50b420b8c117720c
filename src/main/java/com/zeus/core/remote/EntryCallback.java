/*
 * Receives the entry-config response. On success it parses the payload into RemoteApi's endpoint
 * cache and saves the raw text; on failure it only logs.
 */
package com.zeus.core.remote;

import com.zeus.core.cache.ZeusCache;
import com.zeus.core.callback.RequestCallback;
import com.zeus.core.utils.LogUtils;

final class EntryCallback implements RequestCallback {

    @Override
    public void onSuccess(String data) {
        RemoteApi.parseEntries(data);
        // Saved under this key so resolveEndpoint can reparse it whenever the in-memory cache is
        // empty.
        ZeusCache.getInstance().saveString("core_entry_data", data);
    }

    @Override
    public void onFailed(int code, String msg) {
        LogUtils.w(RemoteApi.TAG, "[load entry failed] code=" + code + ",msg=" + msg);
    }
}
