/*
 * An immutable bundle that RequestDispatcher runs. It holds the method, the URL, an optional body
 * and headers, and two listeners, of which the dispatcher calls exactly one.
 */
package com.zeus.core.remote;

import java.util.Map;

/**
 * One queued HTTP request and the listeners its outcome goes to.
 */
final class ApiRequest {

    /**
     * Only METHOD_POST changes what the dispatcher does. Any other value is sent as a plain
     * request without a body.
     */
    static final int METHOD_GET = 0;
    static final int METHOD_POST = 1;

    final int method;
    final String url;
    final String body;
    final Map<String, String> headers;
    final ResponseListener listener;
    final ResponseErrorListener errorListener;

    ApiRequest(int method, String url, String body, Map<String, String> headers,
               ResponseListener listener, ResponseErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.headers = headers;
        this.listener = listener;
        this.errorListener = errorListener;
    }
}
