/*
 * Resolves a channel name for an acid from an asset file whose contents are decrypted,
 * Base64-decoded and parsed as a JSON object of id-to-name pairs. loadChannelAsync hands the
 * loading to a background task, which fills the shared volatile channelMap and channelName.
 * getChannelName reads those fields and, if they give nothing, falls back to the name earlier
 * saved in ZeusCache under CACHE_KEY, so a call made before the background load finishes sees only
 * the cached name.
 */
package com.zeus.core.config;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.KeyType;
import com.zeus.core.ZeusSDK;
import com.zeus.core.cache.ZeusCache;
import com.zeus.core.network.task.TaskExecutor;
import com.zeus.core.utils.Base64Utils;
import com.zeus.core.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ChannelConfig {
    static volatile Map<String, String> channelMap;
    static volatile String channelName;
    static final String CACHE_KEY = "core_iapppay_extra_channel_name";
    static final String CHANNEL_ID_FILE = "ares_iapppay_channel_id.properties";

    /**
     * Once channelName holds a non-empty value it is returned on every later call, whatever acid
     * is passed; a result that is still empty is looked up again on the next call.
     */
    public static String getChannelName(String acid) {
        if (TextUtils.isEmpty(channelName)) {
            if (channelMap != null) {
                channelName = channelMap.get(acid);
            }
            if (TextUtils.isEmpty(channelName)) {
                channelName = ZeusCache.getInstance().getString(CACHE_KEY);
            }
        }
        return channelName;
    }


    static Map<String, String> loadChannelMap(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        // Only the one known asset name is read; any other name yields null without touching the
        // assets.
        if (!CHANNEL_ID_FILE.equals(fileName)) {
            return null;
        }
        InputStream inputStream = null;
        ByteArrayOutputStream bos = null;
        try {
            inputStream = context.getAssets().open(fileName);
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int len = inputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                bos.write(buffer, 0, len);
            }
            bos.flush();
            String text = new String(bos.toByteArray(), "UTF-8");
            if (TextUtils.isEmpty(text)) {
                IoUtils.close(bos);
                IoUtils.close(inputStream);
                return null;
            }
            // The raw text is first decrypted with the SDK's TYPE_B key, then Base64-decoded, and
            // the resulting bytes are read as UTF-8 JSON.
            String jsonText = new String(Base64Utils.decode(ZeusSDK.getInstance().decryption(text, KeyType.TYPE_B)), "UTF-8");
            if (TextUtils.isEmpty(jsonText)) {
                IoUtils.close(bos);
                IoUtils.close(inputStream);
                return null;
            }
            JSONObject jsonMap = JSON.parseObject(jsonText);
            if (jsonMap == null) {
                IoUtils.close(bos);
                IoUtils.close(inputStream);
                return null;
            }
            Map<String, String> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : jsonMap.entrySet()) {
                String channelId = entry.getKey();
                // A value that is not a string throws ClassCastException, which the catch below
                // turns into a null result for the whole file; pairs with an empty id or name are
                // skipped.
                String channelName = (String) entry.getValue();
                if (!(TextUtils.isEmpty(channelId) || TextUtils.isEmpty(channelName))) {
                    map.put(channelId, channelName);
                }
            }
            IoUtils.close(bos);
            IoUtils.close(inputStream);
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            IoUtils.close(bos);
            IoUtils.close(inputStream);
            return null;
        } catch (Throwable th) {
            IoUtils.close(bos);
            IoUtils.close(inputStream);
            throw th;
        }
    }

    public static void loadChannelAsync() {
        TaskExecutor.getInstance().execute(new ChannelNameLoader());
    }
}
