/*
 * The constructor fills config's defaults, binds the given loopback port and starts, so handlers
 * run on the server's thread, hence the concurrent lists and volatile counter. Each config answer
 * is a copy with server_time in seconds added; the handler never adds that key to config itself.
 */
package com.netease.mcount;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the analytics server that mcount talks to, on loopback: GET /config answers the
 * config it holds (with its time), POST /client_info and POST /events keep what they are sent.
 */
public class AnalyticsServer {

    private final HttpServer server;
    /** The config served to agents; a test may change it. */
    public final JSONObject config = new JSONObject();
    public final List<JSONObject> events = new CopyOnWriteArrayList<JSONObject>();
    public final List<String> clientInfos = new CopyOnWriteArrayList<String>();
    public volatile int configRequests;

    public AnalyticsServer(int port) throws Exception {
        config.put("enabled", true).put("log_level", "INFO").put("transaction_prefix", "T").put("upload_policy", 50);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mcount/config", exchange -> {
            configRequests++;
            JSONObject answer;
            try {
                answer = new JSONObject(config.toString()).put("server_time", System.currentTimeMillis() / 1000);
            } catch (Exception e) {
                throw new IOException(e);
            }
            reply(exchange, answer.toString());
        });
        server.createContext("/mcount/client_info", exchange -> {
            clientInfos.add(body(exchange));
            reply(exchange, "{}");
        });
        server.createContext("/mcount/events", exchange -> {
            try {
                JSONArray batch = new JSONObject(body(exchange)).getJSONArray("events");
                for (int i = 0; i < batch.length(); i++) {
                    events.add(batch.getJSONObject(i));
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
            reply(exchange, "{}");
        });
        server.start();
    }

    /** The base URL an agent's ConfigManager.server takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mcount";
    }

    public void stop() {
        server.stop(0);
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        AnalyticsServer server = new AnalyticsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8970);
        System.out.println("analytics server at " + server.url());
    }
}
