/*
 * Runs each request on a shared background pool, posts the outcome back through a main-thread
 * Handler, and uses a per-instance set of tickets to decide whether that outcome is still wanted.
 * addPOSTJson registers a ticket and post performs the HTTP exchange. The posted Runnable then
 * removes the ticket before calling the listener, and ExitTask empties the set so that outstanding
 * Runnables find nothing and return.
 */
package com.syvalor.milobeyond.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends JSON requests off the main thread and hands each reply body (null on any failure) to the
 * listener on the main thread, with the key given to addPOSTJson. ExitTask drops the requests
 * still pending, so their replies are never delivered; the downloader stays usable afterwards.
 */
public class DataDownloader {

    public interface OnDownloadCompletedListener {
        /**
         * Called on the main thread. result is the reply body, or null when the request failed.
         */
        void onCompleted(Object key, String result);

        String doInBackgroundDebug(Object... params);
    }

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /**
     * Static, so setHTTPDefaultMethod changes the method for every downloader. Each request copies
     * it when it is queued, so a later change leaves already queued requests alone.
     */
    private static String sHttpMethod = "POST";

    /**
     * The cached pool reuses idle threads or starts new ones per request; the threads are daemons,
     * so they never keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "DataDownloader");
            t.setDaemon(true);
            return t;
        }
    });

    private final OnDownloadCompletedListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by the calling thread, which adds tickets, and the main thread, which removes them,
     * so every access locks on the set itself.
     */
    private final Set<Object> mPending = new HashSet<Object>();

    public DataDownloader(OnDownloadCompletedListener listener) {
        mListener = listener;
    }

    public static void setHTTPDefaultMethod(String method) {
        if (method != null && method.length() > 0) {
            sHttpMethod = method;
        }
    }

    /**
     * Sends json to ((RequestData) key).url.
     */
    public void addPOSTJson(final Object key, final String json) {
        // A fresh Object per call, compared by identity, marks the request, so two requests with
        // equal or identical keys are tracked and dropped separately.
        final Object ticket = new Object();
        synchronized (mPending) {
            mPending.add(ticket);
        }
        // A key that is not RequestData gives a null url; post then returns null at once, so the
        // listener still receives a call with a null result.
        final String url = (key instanceof RequestData) ? ((RequestData) key).url : null;
        final String method = sHttpMethod;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final String result = post(url, method, json);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mPending) {
                            // remove returns false once ExitTask has cleared the ticket, so the
                            // reply is dropped; removing it also means each reply is delivered at
                            // most once.
                            if (!mPending.remove(ticket)) {
                                return;
                            }
                        }
                        if (mListener != null) {
                            mListener.onCompleted(key, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops every request still pending: its reply is not delivered. Safe to call at any time,
     * more than once, and from inside onCompleted.
     */
    public void ExitTask() {
        synchronized (mPending) {
            mPending.clear();
        }
    }

    private static String post(String url, String method, String json) {
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Accept", "application/json");
            // GET sends no body even when json is given. The fixed length makes the body go out in
            // one piece rather than chunked.
            if (json != null && !"GET".equals(method)) {
                byte[] body = json.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            // Any status outside 200–299, such as 404 or 500, yields null without reading the
            // error body.
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                // Reads 8 KB at a time until end of stream, so the whole reply is held in memory
                // before it is decoded as UTF-8.
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Every failure, including a 15-second connect timeout or 30 seconds without data,
            // collapses to null, so callers cannot tell the causes apart.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
