/*
 * The constructor seeds the completed uids, binds a free loopback port and sends every path to
 * handle, whose checks run in order. /store and the POST update need no token, so a profile
 * completes without authorization. Every other path answers 401 without a bearer token.
 */
package com.netease.funtap.info;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the funtap profile server, on loopback (point Const.domain at url()). It keeps
 * which uids completed their profile: /api/v1/user/profile/{uid}/check answers
 * {"data":{"is_complete":0|1}} to a request with a bearer token (401 without one);
 * /user/profile/{uid}/update shows a plain form whose POST completes the profile and goes on to
 * the store page /store?os=android.
 */
public class FuntapProfileServer {
    private final HttpServer server;
    private final Set<String> complete = ConcurrentHashMap.newKeySet();

    public FuntapProfileServer(String... completeUids) throws IOException {
        complete.addAll(Arrays.asList(completeUids));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] parts = path.split("/");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        boolean authorized = auth != null && auth.startsWith("Bearer ") && auth.length() > 7;
        if (path.equals("/store")) {
            reply(ex, 200, "<html><body>Profile saved</body></html>");
        } else if (path.matches("/user/profile/[^/]+/update") && "POST".equals(ex.getRequestMethod())) {
            ex.getRequestBody().readAllBytes();
            complete.add(parts[3]);
            ex.getResponseHeaders().add("Location", "/store?os=android");
            reply(ex, 302, "");
        } else if (!authorized) {
            reply(ex, 401, "{\"message\":\"unauthorized\"}");
        } else if (path.matches("/api/v1/user/profile/[^/]+/check")) {
            reply(ex, 200, "{\"data\":{\"is_complete\":" + (complete.contains(parts[5]) ? 1 : 0) + "}}");
        } else if (path.matches("/user/profile/[^/]+/update")) {
            reply(ex, 200, "<html><body><form method=\"post\">Name <input name=\"name\"/>"
                    + "<input type=\"submit\" value=\"Save\"/></form></body></html>");
        } else {
            reply(ex, 404, "{\"message\":\"not found\"}");
        }
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
