package com.netease.ntunisdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the pay-limit (minors' spending) server, on loopback (point the UniSDK prop
 * UNISDK_PAY_LIMIT_URL at url()). POST /pay_limit_v2 checks the body's roleid: a role it was
 * given is refused (code 403, data.message the tips it was given, "" for none), any other is
 * allowed (code 200). It pays nothing.
 */
public class PayLimitServer {
    private final HttpServer server;
    private final String tips;
    private final Set<String> refused = ConcurrentHashMap.newKeySet();

    public PayLimitServer(String tips, String... refusedRoleIds) throws IOException {
        this.tips = tips;
        refused.addAll(Arrays.asList(refusedRoleIds));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pay_limit_v2", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay_limit_v2";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
            boolean allowed = !refused.contains(req.optString("roleid"));
            reply = new JSONObject().put("code", allowed ? 200 : 403).put("subcode", 0)
                    .put("status", allowed ? "ok" : "limited")
                    .put("data", new JSONObject().put("message", allowed ? "" : tips)).toString();
        } catch (Exception e) {
            reply = "{\"code\":400,\"status\":\"bad request\"}";
        }
        byte[] bytes = reply.getBytes("UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
