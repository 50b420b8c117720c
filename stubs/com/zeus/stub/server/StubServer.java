/*
 * Stand-in for the SDK's server (endpoints served at http://127.0.0.1:18765/api/<name>) and, as the
 * JVM's HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18765), for the fixed http hosts
 * the SDK calls: the amap and qq IP-location services, and any other host, which answers 200 so
 * its Date header gives the server time. Every request is recorded. Payment and redeem checks stay in
 * force: an order is unpaid and a code invalid unless the test marked it paid or added it.
 */
package com.zeus.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {
    public static final int PORT = 18765;
    private static final String BASE_URL = "http://127.0.0.1:" + PORT + "/api/";
    private static final String AMAP_HOST = "restapi.amap.com";
    private static final String QQ_HOST = "apis.map.qq.com";

    private static StubServer instance;

    /** Endpoint names, and host names (they hold a dot) for proxied requests. */
    private final Map<String, Handler> handlers = new ConcurrentSkipListMap<>();
    private final Map<String, List<Request>> requests = new ConcurrentHashMap<>();
    private final List<Request> all = new CopyOnWriteArrayList<>();
    private volatile JSONObject location;
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private final Set<String> redeemCodes = ConcurrentHashMap.newKeySet();

    public interface Handler {
        Reply reply(Request request) throws Exception;
    }

    public static final class Request {
        /** Endpoint name, or the host name of a proxied request. */
        public final String name;
        public final String method;
        /** Raw (URL-encoded) query, null when there is none. */
        public final String query;
        public final String body;
        /** First value of each header; keys ignore case. */
        public final Map<String, String> headers;
        /** Status code of the reply, 0 until it is sent. */
        public volatile int status;

        Request(String name, String method, String query, String body, Map<String, String> headers) {
            this.name = name;
            this.method = method;
            this.query = query;
            this.body = body;
            this.headers = Collections.unmodifiableMap(headers);
        }

        /** Decoded query parameter, null when absent. */
        public String param(String key) {
            if (query == null) {
                return null;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (decode(eq < 0 ? pair : pair.substring(0, eq)).equals(key)) {
                    return eq < 0 ? "" : decode(pair.substring(eq + 1));
                }
            }
            return null;
        }
    }

    public static final class Reply {
        final int code;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();

        private Reply(int code, String body) {
            this.code = code;
            this.body = body == null ? "" : body;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public static Reply ok(String body) {
            return new Reply(200, body);
        }

        public static Reply status(int code, String body) {
            return new Reply(code, body);
        }
    }

    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException("stub server cannot start on port " + PORT, e);
            }
        }
        return instance;
    }

    private StubServer() throws Exception {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        server.createContext("/", this::serve);
        setLocation("北京市", "北京市", "110000", 116.4, 39.9);
        installCore();
        ConfigEndpoints.install(this);
        AdEndpoints.install(this);
        // The server thread is a daemon when started from one, so it never keeps the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    public void handle(String name, Handler handler) {
        handlers.put(name, handler);
    }

    public List<Request> requests(String name) {
        List<Request> list = requests.get(name);
        return list == null ? new ArrayList<Request>() : new ArrayList<>(list);
    }

    /** Every recorded request, oldest first. */
    public List<Request> requests() {
        return new ArrayList<>(all);
    }

    public void clear() {
        requests.clear();
        all.clear();
    }

    /** From now on check_pay_result answers this order paid. */
    public void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    /** From now on use_redeem_code accepts this code. */
    public void addRedeemCode(String code) {
        redeemCodes.add(code);
    }

    /** The place both IP-location services report. */
    public void setLocation(String province, String city, String adcode, double longitude, double latitude) {
        JSONObject place = new JSONObject();
        place.put("province", province);
        place.put("city", city);
        place.put("adcode", adcode);
        place.put("lng", longitude);
        place.put("lat", latitude);
        location = place;
    }

    private void installCore() {
        handle("load_zeus_entry", r -> {
            String list = entryList();
            String etag = "\"" + Integer.toHexString(list.hashCode()) + "\"";
            return (etag.equals(r.headers.get("If-None-Match")) ? Reply.status(304, null) : Reply.ok(list))
                    .header("ETag", etag);
        });
        handle("user_login", r -> empty(r.param("checksum")) ? failure()
                : success(object("token", "token-" + r.param("checksum"))));
        handle("check_pay_result", r -> paidOrders.contains(String.valueOf(r.param("orderId")))
                ? success(r.param("orderId")) : failure());
        handle("use_redeem_code", r -> redeemCodes.contains(String.valueOf(r.param("code")))
                ? success(object("code", r.param("code"), "extra", r.param("extra"))) : failure());
        handle("sync_auto_user", r -> success(object("thirdPlat", r.param("thirdPlat"),
                "thirdId", r.param("thirdId"), "autoId", r.param("autoId"))));
        handle("load_user_portrait", r -> success(object("deviceId", deviceId(r), "whitelist", false, "blacklist", false)));
        handle("payment_order", r -> {
            JSONObject order = JSON.parseObject(r.body);
            order.put("zeusOrderId", "zeus-" + Integer.toHexString(r.body.hashCode()));
            return success(order);
        });
        handle("user_auth", r -> success(JSON.parseObject(r.body)));
        for (String upload : new String[]{"upload_device_info", "upload_pay_event", "upload_crack_info", "upload_pay_log",
                "upload_pay_result", "upload_app_info", "upload_pay_amount"}) {
            handle(upload, r -> JSON.parseObject(r.body) != null ? success(null) : failure());
        }
        handle(AMAP_HOST, r -> Reply.ok(amapReply()));
        handle(QQ_HOST, r -> Reply.ok(qqReply()));
    }

    /** Every registered endpoint name as version v1 at its absolute URL. */
    private String entryList() {
        JSONArray entries = new JSONArray();
        for (String name : handlers.keySet()) {
            if (!name.contains(".")) {
                entries.add(object("name", name, "version", "v1", "url", BASE_URL + name));
            }
        }
        return entries.toJSONString();
    }

    /**
     * This reply ignores the query and always reports the place last given to setLocation, while
     * the amap IP-location service locates the IP it is asked about. The rectangle spans 0.5
     * degrees either side, so 116.4, 39.9 gives "115.900000,39.400000;116.900000,40.400000".
     */
    private String amapReply() {
        JSONObject place = location;
        double lng = place.getDoubleValue("lng");
        double lat = place.getDoubleValue("lat");
        return object("status", "1", "info", "OK", "province", place.getString("province"), "city", place.getString("city"),
                "adcode", place.getString("adcode"), "rectangle", String.format(Locale.ROOT, "%.6f,%.6f;%.6f,%.6f",
                        lng - 0.5, lat - 0.5, lng + 0.5, lat + 0.5)).toJSONString();
    }

    private String qqReply() {
        JSONObject place = location;
        JSONObject result = object("ip", "127.0.0.1",
                "location", object("lat", place.getDoubleValue("lat"), "lng", place.getDoubleValue("lng")),
                "ad_info", object("nation", "中国", "province", place.getString("province"), "city", place.getString("city"),
                        "adcode", place.getString("adcode")));
        return object("status", 0, "message", "query ok", "result", result).toJSONString();
    }

    /** The device id field of the Custom-UA header (AresSDK/appKey/package/deviceId/...). */
    private static String deviceId(Request request) {
        String[] parts = String.valueOf(request.headers.get("Custom-UA")).split("/");
        return parts.length > 3 ? parts[3] : null;
    }

    private static Reply success(Object data) {
        JSONObject reply = object("success", true);
        if (data != null) {
            reply.put("data", data);
        }
        return Reply.ok(reply.toJSONString());
    }

    private static Reply failure() {
        return Reply.ok(object("success", false).toJSONString());
    }

    private static JSONObject object(Object... keysAndValues) {
        JSONObject object = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            boolean proxied = host != null && !host.equals("127.0.0.1") && !host.equals("localhost");
            String path = uri.getPath();
            String name = proxied ? host : path.startsWith("/api/") ? path.substring("/api/".length()) : path;
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey(), header.getValue().get(0));
            }
            Request request = new Request(name, exchange.getRequestMethod(), uri.getRawQuery(),
                    read(exchange.getRequestBody()), headers);
            requests.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add(request);
            all.add(request);
            Handler handler = handlers.get(name);
            Reply reply;
            if (handler == null) {
                reply = proxied ? Reply.ok("") : Reply.status(404, "unknown endpoint " + name);
            } else {
                try {
                    reply = handler.reply(request);
                } catch (Exception e) {
                    reply = Reply.status(500, String.valueOf(e));
                }
            }
            request.status = reply.code;
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            for (Map.Entry<String, String> header : reply.headers.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
            exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
        } finally {
            exchange.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
