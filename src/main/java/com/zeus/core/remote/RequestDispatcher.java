/*
 * A singleton used in order: setup creates the single worker thread, init binds a Handler to the
 * main looper, and add then queues requests. Before setup, add throws on the null executor, and
 * before init, the delivery step throws on the null handler. Each request runs synchronously on
 * the worker through the header setup, an optional UTF-8 JSON body and the response code, then
 * reads the success or error stream into a string. deliver moves to the main thread to store any
 * ETag and call the matching listener.
 */
package com.zeus.core.remote;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zeus.core.cache.ZeusCache;
import com.zeus.core.utils.IoUtils;
import com.zeus.core.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The request queue: runs each {@link ApiRequest} with HttpURLConnection on one background thread
 * and delivers the outcome on the main thread.
 */
final class RequestDispatcher {

    private static final String TAG = "com.zeus.core.remote.RequestDispatcher";

    /**
     * Code given to the error listener when a request ends without any HTTP reply (bad URL,
     * connect, write or read failure).
     */
    static final int CODE_IO_ERROR = 111;

    /**
     * This applies to the connect and to each read. Because there is one worker, a stalled request
     * delays every request queued behind it.
     */
    private static final int TIMEOUT_MS = 15000;

    private static final RequestDispatcher INSTANCE = new RequestDispatcher();

    private ExecutorService executor;
    private Handler mainHandler;

    static RequestDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * A single worker, so requests run and answer in the order they were added: the entry list
     * queued by RemoteApi.init is in place before later requests are answered. Repeated calls keep
     * the first worker.
     */
    synchronized void setup() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    // The thread is a daemon, so a pending request does not keep the process's JVM
                    // alive on its own.
                    Thread thread = new Thread(runnable, "zeus-request");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    void init(Context context) {
        // Only the context's main looper is used, and the context itself is not kept.
        mainHandler = new Handler(context.getMainLooper());
    }

    void add(final ApiRequest request) {
        // Returns at once, and the request waits in the executor's queue behind any earlier ones.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
    }

    private void perform(final ApiRequest request) {
        LogUtils.d(TAG, "[request] " + request.url);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    // Headers with a null value are left out of the request.
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (request.method == ApiRequest.METHOD_POST) {
                // The body is encoded first so the exact byte count can go to
                // setFixedLengthStreamingMode. A null body posts zero bytes.
                byte[] body = request.body == null ? new byte[0] : request.body.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // This is set after the caller's headers, so it replaces any Content-Type they
                // supplied.
                connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    IoUtils.close(out);
                }
            }
            // For a GET this call sends the request. A connection failure throws here and becomes
            // CODE_IO_ERROR in the catch below.
            int code = connection.getResponseCode();
            // The ETag is read for every status, including 304 and errors, and deliver stores it
            // whenever it is non-empty.
            String etag = connection.getHeaderField("ETag");
            if (code >= 200 && code < 300) {
                deliver(request, true, code, read(connection.getInputStream()), etag);
            } else {
                // getErrorStream can return null when there is no error body, which read turns
                // into an empty string.
                deliver(request, false, code, read(connection.getErrorStream()), etag);
            }
        } catch (Exception e) {
            // An exception from any earlier step ends up here, including one thrown while reading
            // a reply body. For example, an unknown host gives onErrorResponse(111,
            // "java.net.UnknownHostException: ...") with no ETag.
            deliver(request, false, CODE_IO_ERROR, e.toString(), null);
        } finally {
            if (connection != null) {
                // Runs on every path, after the body has already been read fully into memory.
                connection.disconnect();
            }
        }
    }

    /**
     * A reply's ETag is stored under the hash of the request's URL, where ServerApi.loadZeusEntry
     * reads it back for If-None-Match.
     */
    private void deliver(final ApiRequest request, final boolean success, final int code, final String body,
                         final String etag) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The ETag is saved on the main thread before the listener runs, so a listener
                // that reads it back sees the value from this reply.
                if (!TextUtils.isEmpty(etag)) {
                    ZeusCache.getInstance().saveString(String.valueOf(request.url.hashCode()), etag);
                }
                if (success) {
                    request.listener.onResponse(body);
                } else {
                    // Both listeners are called without a null check, so every ApiRequest needs
                    // non-null listeners.
                    request.errorListener.onErrorResponse(code, body);
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        // A null stream reads as an empty body, not as an error.
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until the end of the stream, holds the whole body in memory and
            // decodes it as UTF-8, whatever charset the server declares.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            // The stream is closed even when a read fails, and the IOException still reaches the
            // catch in perform.
            IoUtils.close(in);
        }
    }
}
