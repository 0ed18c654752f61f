package com.netease.ntunisdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the LBS (players nearby) server, on loopback (point the UniSDK prop
 * UNISDK_LBS_URL at url()). POST /v1/neighbor with an X-LBS-TOKEN header (401 without one)
 * records the sender's role at the posted location and answers {"results":[...]}: the other
 * roles it knows within the query's distance in metres (all when none), at most limit of them,
 * each as {"roleid", "location":{"lat","log"}}. put() places a role as if it had posted.
 */
public class LbsServer {
    private final HttpServer server;
    private final Map<String, double[]> roles = new ConcurrentHashMap<>();
    public final AtomicInteger requests = new AtomicInteger();

    public LbsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void put(String roleId, double lat, double log) {
        roles.put(roleId, new double[]{lat, log});
    }

    private void handle(HttpExchange ex) throws IOException {
        requests.incrementAndGet();
        String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
        String token = ex.getRequestHeaders().getFirst("X-LBS-TOKEN");
        if (!ex.getRequestURI().getPath().equals("/v1/neighbor")) {
            reply(ex, 404, "{\"message\":\"not found\"}");
            return;
        }
        if (token == null || token.isEmpty()) {
            reply(ex, 401, "{\"message\":\"no token\"}");
            return;
        }
        Map<String, String> query = new ConcurrentHashMap<>();
        for (String pair : ex.getRequestURI().getQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        try {
            JSONObject req = new JSONObject(body);
            JSONObject at = req.getJSONObject("location").getJSONObject("android");
            String self = req.getJSONObject("user").optString("roleid");
            double lat = at.getDouble("lat");
            double log = at.getDouble("log");
            double distance = Double.parseDouble(query.getOrDefault("distance", "0"));
            int limit = Integer.parseInt(query.getOrDefault("limit", "0"));
            JSONArray results = new JSONArray();
            for (Map.Entry<String, double[]> role : roles.entrySet()) {
                double[] p = role.getValue();
                if (role.getKey().equals(self) || (distance > 0 && metres(lat, log, p[0], p[1]) > distance)
                        || (limit > 0 && results.length() >= limit)) {
                    continue;
                }
                results.put(new JSONObject().put("roleid", role.getKey())
                        .put("location", new JSONObject().put("lat", p[0]).put("log", p[1])));
            }
            put(self, lat, log);
            reply(ex, 200, new JSONObject().put("results", results).toString());
        } catch (Exception e) {
            reply(ex, 400, "{\"message\":\"bad request\"}");
        }
    }

    /** The great-circle distance between two points. */
    private static double metres(double lat1, double log1, double lat2, double log2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLog = Math.toRadians(log2 - log1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLog / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
