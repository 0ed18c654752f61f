package com.netease.ntunisdk.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in (UniSDK host): a named queue that sends its items one after another over HTTP on its
 * own thread and hands each reply to the item's callback; a synchronous item is sent on the
 * caller's thread.
 */
public class HTTPQueue {
    private static final Map<String, HTTPQueue> queues = new HashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static class QueueItem {
        public String method = "GET";
        public String url;
        public boolean bSync;
        public int leftRetry;
        public String transParam;
        public HTTPCallback callback;
        private String body;
        private Map<String, String> headers = new HashMap<>();

        public void setBody(String body) {
            this.body = body;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    public static synchronized HTTPQueue getInstance(String name) {
        HTTPQueue queue = queues.get(name);
        if (queue == null) {
            queue = new HTTPQueue();
            queues.put(name, queue);
        }
        return queue;
    }

    public void addItem(final QueueItem item) {
        if (item.bSync) {
            send(item);
        } else {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    send(item);
                }
            });
        }
    }

    private static void send(QueueItem item) {
        String result = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(item.url).openConnection();
            conn.setRequestMethod(item.method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            for (Map.Entry<String, String> header : item.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (item.body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(item.body.getBytes("UTF-8"));
                }
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                result = bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (item.callback != null && item.callback.processResult(result, item.url) && item.leftRetry > 0) {
            item.leftRetry--;
            send(item);
        }
    }
}
