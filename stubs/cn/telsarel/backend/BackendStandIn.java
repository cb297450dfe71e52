// Stand-in for the SDK's backend server, which can't be reached from here: a small HTTP server on
// this machine answering /sdk/getaid, /sdk/init, /sdk/getnewplayurl and /sdk/log from what it
// receives (code 100000 on success, 100001 on refusal) and keeping every request it received.
package cn.telsarel.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import cn.telsarel.sdk.util.Md5Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendStandIn {
    public static final int OK = 100000;
    public static final int REFUSED = 100001;

    /** One request as it arrived: header names in lower case; params from the query and the form body. */
    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, String> params = new LinkedHashMap<>();

        Received(String method, String path) {
            this.method = method;
            this.path = path;
        }

        @Override
        public String toString() {
            return method + " " + path + " headers=" + headers + " params=" + params;
        }
    }

    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();

    private BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** Starts on the port, or on a free one for 0. */
    public static BackendStandIn start(int port) throws IOException {
        return new BackendStandIn(port);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** What arrived at the path, oldest first. */
    public synchronized List<Received> getReceived(String path) {
        List<Received> list = new ArrayList<>();
        for (Received request : received) {
            if (request.path.equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Received request = new Received(exchange.getRequestMethod(), uri.getPath());
        for (String name : exchange.getRequestHeaders().keySet()) {
            request.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
        }
        parseParams(uri.getRawQuery(), request.params);
        parseParams(readBody(exchange.getRequestBody()), request.params);
        synchronized (this) {
            received.add(request);
        }
        JSONObject reply = new JSONObject();
        String refusal = null;
        String appKey = request.headers.get("appkey");
        String data = request.headers.get("data");
        if ("/sdk/getaid".equals(request.path)) {
            if (isEmpty(appKey)) {
                refusal = "appkey missing";
            } else {
                String androidId = request.params.containsKey("androidId") ? request.params.get("androidId") : "";
                String aid = Md5Utils.md5("aid:" + appKey + ":" + androidId);
                reply.put("data", object("aid", aid, "sub", Md5Utils.md5("sub:" + aid)));
            }
        } else if ("/sdk/init".equals(request.path)) {
            if (isEmpty(appKey)) {
                refusal = "appkey missing";
            } else if (data == null || data.split(";", -1).length != 15) {
                refusal = "data must hold fifteen fields";
            }
        } else if ("/sdk/getnewplayurl".equals(request.path)) {
            String videoId = request.params.get("video_id");
            String oldUrl = request.params.get("old_play_url");
            if (isEmpty(videoId)) {
                refusal = "video_id missing";
            } else {
                String path = isEmpty(oldUrl) ? "/video/" + videoId + ".mp4" : URI.create(oldUrl).getPath();
                long expires = System.currentTimeMillis() / 1000 + 3600;
                reply.put("data", object("new_play_url", getBaseUrl() + path + "?Expires=" + expires));
            }
        } else if ("/sdk/log".equals(request.path)) {
            try {
                if (JSON.parseObject(data) == null) {
                    refusal = "data missing";
                }
            } catch (RuntimeException e) {
                refusal = "data is not JSON";
            }
        } else {
            refusal = "unknown path";
        }
        reply.put("code", refusal == null ? OK : REFUSED);
        if (refusal != null) {
            reply.put("msg", refusal);
        }
        byte[] bytes = reply.toJSONString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JSONObject object(String... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put(pairs[i], pairs[i + 1]);
        }
        return json;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }

    private static void parseParams(String encoded, Map<String, String> params) throws IOException {
        if (isEmpty(encoded)) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Runs on the port given, 8080 by default, until stopped. */
    public static void main(String[] args) throws IOException {
        BackendStandIn backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in listening on " + backend.getBaseUrl());
    }
}
