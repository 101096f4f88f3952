/*
 * Runs DataDownloader against a local HTTP server and checks that each completion reaches the
 * listener with the key it was queued under. The server echoes the method, Content-Type and body
 * for /api/mobile_app, and answers /broken with a 500. Each answer increments the answered
 * counter. The listener collects deliveries in keys and results, always in pairs at the same
 * index. waitFor keeps idling the Robolectric main looper while it polls, so that callbacks queued
 * there can run before the asserts.
 */
package com.syvalor.milobeyond.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DataDownloaderTest {

    private HttpServer server;
    private String base;
    /**
     * Incremented on the server's handler thread and read on the test thread, hence atomic; it
     * shows a request was answered even when no delivery follows.
     */
    private final AtomicInteger answered = new AtomicInteger();
    private final List<Object> keys = new ArrayList<Object>();
    private final List<String> results = new ArrayList<String>();

    private final DataDownloader downloader = new DataDownloader(new DataDownloader.OnDownloadCompletedListener() {
        @Override
        public void onCompleted(Object key, String result) {
            keys.add(key);
            results.add(result);
        }

        @Override
        public String doInBackgroundDebug(Object... params) {
            return null;
        }
    });

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; base is then built from the port that was
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/mobile_app", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                String body = read(ex.getRequestBody());
                String reply = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type")
                        + " " + body;
                answer(ex, 200, reply);
            }
        });
        server.createContext("/broken", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                read(ex.getRequestBody());
                answer(ex, 500, "oops");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void deliversReplyAndFailureWithTheirKeys() {
        RequestData ok = new RequestData(base + "/api/mobile_app", "{\"action\":\"sign_in\"}", 1);
        RequestData broken = new RequestData(base + "/broken", "{}", 3);
        // The second request is queued only after the first has been delivered, so index 0 is
        // always ok and index 1 is always broken.
        downloader.addPOSTJson(ok, ok.params);
        waitFor(1);
        downloader.addPOSTJson(broken, broken.params);
        waitFor(2);

        assertSame(ok, keys.get(0));
        // The echo shows the request went out as a POST with the JSON content type and with the
        // params string unchanged as its body.
        assertEquals("POST application/json; charset=utf-8 {\"action\":\"sign_in\"}", results.get(0));
        assertSame(broken, keys.get(1));
        // A 500 answer is expected to reach the listener as a null result, still paired with its
        // own key.
        assertNull(results.get(1));
    }

    @Test
    public void exitedRequestIsNotDeliveredAndDownloaderStaysUsable() {
        RequestData dropped = new RequestData(base + "/api/mobile_app", "1", 1);
        RequestData kept = new RequestData(base + "/api/mobile_app", "2", 2);
        downloader.addPOSTJson(dropped, dropped.params);
        // Called twice in a row; the test expects neither call to stop the later request from
        // being delivered.
        downloader.ExitTask();
        downloader.ExitTask();
        downloader.addPOSTJson(kept, kept.params);
        waitFor(1);
        long end = System.currentTimeMillis() + 500;
        // Keeps idling until two requests have been answered and also at least 500 ms have passed,
        // so any late delivery of the dropped request would arrive before the asserts.
        while (answered.get() < 2 || System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }

        // Only the kept request may have been delivered; a delivery of the dropped one would make
        // the size 2.
        assertEquals(1, results.size());
        assertSame(kept, keys.get(0));
    }

    private void waitFor(int deliveries) {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 10 ms for up to 10 seconds; on timeout the assert below fails and reports
        // the count that was reached.
        while (results.size() < deliveries && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertEquals(deliveries, results.size());
    }

    private void answer(HttpExchange ex, int code, String reply) throws java.io.IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        // The length is the byte count rather than the character count, so a reply with non-ASCII
        // characters is still framed correctly.
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
        // Counted only after the body is closed, so a counted answer has been fully sent.
        answered.incrementAndGet();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int n;
        // Reads until the end of the stream in 1024-byte chunks and decodes everything as UTF-8 at
        // once, so a character split across two chunks still decodes correctly.
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
