/*
 * Starts one StubServer per class loader and publishes its base URL in the milobeyond.api system
 * property for the app to read. idleUntil drives the main looper while background replies arrive.
 * next checks which activity the app launched and builds it through create, start and resume.
 * shownTexts walks a view tree to collect the texts a user would see, which the tests compare
 * against string resources.
 */
package com.syvalor.milobeyond;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvalor.milobeyond.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Joins the tests to the server replacement: one server a JVM, reached through milobeyond.api before the app's
 * RequestDataFactory is first loaded.
 */
public final class AppTestSupport {

    private static StubServer server;
    private static String api;

    private AppTestSupport() {
    }

    public static synchronized void startServer() {
        if (server == null) {
            try {
                server = new StubServer();
                // Port 0 lets the system pick a free port, and the URL is built from the port that
                // was actually bound.
                int port = server.start(0);
                api = "http://127.0.0.1:" + port + "/api/mobile_app";
            } catch (Exception e) {
                // A failed start becomes unchecked, so tests need no throws clause for it.
                throw new IllegalStateException(e);
            }
        }
        // Each Robolectric sandbox (one per graphics mode, say) loads its own copy of this class and of the app, so
        // it has its own server: the property names the server of the sandbox that runs now.
        System.setProperty("milobeyond.api", api);
    }

    public static StubServer server() {
        return server;
    }

    /** Runs the main looper until the condition holds, letting the downloader's thread answer. */
    public static void idleUntil(Callable<Boolean> condition) {
        // Each call has 10 seconds before the wait fails.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // idle runs the tasks already posted to the main thread; the short sleep below
                // gives the downloader's thread time to post its answer.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting on the app");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls see each
        // launch once, in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        // Building from the captured intent hands its extras to the new activity.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The texts of every shown TextView under the view, in order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so the list holds only visible words, in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
