/*
 * Builds the agent's two server calls on top of one blocking HTTP helper. fetchConfig sends a GET
 * to the server's /config with app_key, plus channel when one is set, and parses the reply into a
 * ConfigSnapshot. postClientInfo POSTs a JSON string to /client_info. The server base comes from
 * the ConfigManager instance for the same appKey and appSecret. Every network, status or parse
 * failure reaches the caller as ConfigException, and EventSender relies on this through request.
 */
package com.netease.mcount;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The agent's requests to the analytics server: its config and the client info.
 */
public class ConfigRequest {

    private final Context context;
    private final String appKey;
    private final String appSecret;

    public ConfigRequest(Context context, String appKey, String appSecret) {
        this.context = context;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public ConfigManager.ConfigSnapshot fetchConfig() throws ConfigException {
        ConfigManager manager = ConfigManager.getInstance(appKey, appSecret);
        // The base is read on each call, so a changed server applies to the next request; a base S
        // gives S/config?app_key=K&channel=C.
        Uri.Builder url = Uri.parse(manager.getServer(context) + "/config").buildUpon()
                .appendQueryParameter("app_key", appKey);
        if (manager.appChannel != null) {
            url.appendQueryParameter("channel", manager.appChannel);
        }
        try {
            // A null body makes request send a GET.
            return ConfigManager.ConfigSnapshot.fromJson(request(url.build().toString(), null));
        } catch (JSONException e) {
            // The parse error is wrapped so that callers handle only ConfigException.
            throw new ConfigException("bad config: " + e.getMessage());
        }
    }

    public void postClientInfo(String clientInfo) throws ConfigException {
        String url = Uri.parse(ConfigManager.getInstance(appKey, appSecret).getServer(context) + "/client_info").buildUpon()
                .appendQueryParameter("app_key", appKey).build().toString();
        // The reply body is ignored; only a failure, thrown as ConfigException, matters here.
        request(url, clientInfo);
    }

    /**
     * GETs the url, or POSTs the body as JSON when there is one, and answers the response body.
     */
    static String request(String url, String body) throws ConfigException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 10 seconds in milliseconds, so a stalled server blocks the calling
            // thread for about that long per phase.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                // The body has to be written before getResponseCode, because that call is what
                // sends the request and reads the status.
                out.close();
            }
            int code = conn.getResponseCode();
            // Any status other than 200 counts as a failure, including other 2xx codes such as
            // 204.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ConfigException(url + " answered " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, so the loop ends on any count that is not
            // positive.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (java.io.IOException e) {
            // MalformedURLException and UnsupportedEncodingException are IOExceptions too, so a
            // bad url also ends up here, carrying the url.
            throw new ConfigException(url + ": " + e);
        } finally {
            if (conn != null) {
                // This runs after success and after every failure, including the non-200 throw
                // above.
                conn.disconnect();
            }
        }
    }

    public static class ConfigException extends Exception {

        public ConfigException(String message) {
            super(message);
        }
    }
}
