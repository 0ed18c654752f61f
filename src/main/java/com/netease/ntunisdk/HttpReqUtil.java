/*
 * Each call opens its own HttpURLConnection, posts the body, reads the whole reply into memory as
 * UTF-8 and disconnects in the finally block whatever happens. An error status surfaces as an
 * IOException from getInputStream, as do failures to connect or time-outs.
 */
package com.netease.ntunisdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The LBS plug-in's request to its server: the JSON body is posted with the player's token in the
 * X-LBS-TOKEN header, and the reply body is returned.
 */
public class HttpReqUtil {

    public static String doHttpReq(String url, String token, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            // Connecting and reading each get 10 s; exceeding either throws a
            // SocketTimeoutException, which is an IOException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // A null token sends no header at all.
            if (token != null) {
                conn.setRequestProperty("X-LBS-TOKEN", token);
            }
            try (OutputStream out = conn.getOutputStream()) {
                // body must be non-null; it is sent as UTF-8 bytes.
                out.write(body.getBytes("UTF-8"));
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Reads until read returns -1, buffering the reply 4096 bytes at a time.
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
