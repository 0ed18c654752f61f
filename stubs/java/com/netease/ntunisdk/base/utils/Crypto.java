package com.netease.ntunisdk.base.utils;

import java.net.URL;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Stand-in (UniSDK host): request signing with HMAC-SHA256, as lower-case hex. */
public class Crypto {
    public static String hmacSHA256Signature(String key, String src) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(src.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** What a request signs: its method, its URL's path and query, and its body. */
    public static String getSignSrc(String method, String url, String body) throws Exception {
        URL u = new URL(url);
        String query = u.getQuery() == null ? "" : "?" + u.getQuery();
        return method.toUpperCase() + u.getPath() + query + (body == null ? "" : body);
    }
}
