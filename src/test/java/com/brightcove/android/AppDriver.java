package com.brightcove.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Base64;

import com.brightcove.android.katama.KatamaDroidApp;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/**
 * Test helper: starts the app as its users run it, and plays a page's side of the bridge, sending
 * commands through androidCommandQueue and reading the app's javascript: answers back.
 */
public class AppDriver {

    /**
     * Group 1 is the Base64 data, absent for an event without data. Group 2 is the function, and
     * group 3 is the callback id or event name.
     */
    static final Pattern JS = Pattern.compile(
            "javascript:(?:var temp = '([^']*)';)?bc\\.device\\.(callbackHandle|trigger)\\('?([^',]*)'?(?:, temp)?\\);");

    /** The app of the test before, paused so its push filter lets go of the next test's messages. */
    private static ActivityController<KatamaDroidApp> sLast;

    public final ActivityController<KatamaDroidApp> controller;
    public final KatamaDroid app;

    public AppDriver() {
        this(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public AppDriver(Intent pIntent) {
        try {
            // Pausing the app of the test before makes its push filter let go, so it can't take
            // this test's messages. A first test has none to pause.
            sLast.pause();
        } catch (RuntimeException e) {
            // None before, or it has ended already.
        }
        controller = Robolectric.buildActivity(KatamaDroidApp.class, pIntent);
        app = controller.setup().get();
        sLast = controller;
        settle();
    }

    /** Lets background tasks finish and runs what they post, until the app is quiet. */
    public static void settle() {
        try {
            // The marker runs only after the earlier background tasks, and idling then runs what
            // they posted. Three rounds cover main-thread work that starts more background work.
            for (int i = 0; i < 3; i++) {
                CountDownLatch drained = new CountDownLatch(1);
                AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
                drained.await(30, TimeUnit.SECONDS);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idleFor(long pMillis) {
        // Moves the clock so delayed posts run, then lets what they start finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pMillis));
        settle();
    }

    public KatamaWebView web(int pView) {
        return app.getViewStack().getChildView(pView).mWebView;
    }

    /** Every URL loaded into the view since the last command sent to it. */
    public List<String> loaded(int pView) {
        return ((RecordingWebView) Shadow.extract(web(pView))).urls;
    }

    public void send(int pView, String pCommand) {
        // Clearing first means answer() and event() see only what this command caused.
        loaded(pView).clear();
        ((PluginManager.PluginManagerWrapper) shadowOf(web(pView))
                .getJavascriptInterface("androidCommandQueue")).enqueue(pCommand);
        settle();
    }

    /** Sends the command in JSON form, with the callback ids "ok" and "error". */
    public void send(int pView, String pCommand, String pParameters) {
        // The command name goes in unescaped, so it must not contain quotes. pParameters must be
        // JSON already.
        send(pView, "{\"command\": \"" + pCommand + "\", \"successCallbackID\": \"ok\","
                + " \"errorCallbackID\": \"error\", \"parameters\": " + pParameters + "}");
    }

    public void ready(int pView) {
        send(pView, "SetViewIsReady", "{}");
    }

    /** The data of the last answer on the callback id, null when there is none. */
    public JSONObject answer(int pView, String pCallbackId) {
        return last(pView, "callbackHandle", pCallbackId);
    }

    /** The data of the last event of that name (empty without data), null when there is none. */
    public JSONObject event(int pView, String pName) {
        return last(pView, "trigger", pName);
    }

    private JSONObject last(int pView, String pFunction, String pName) {
        List<String> urls = loaded(pView);
        // Scans from the end, so the latest matching answer wins.
        for (int i = urls.size() - 1; i >= 0; i--) {
            Matcher m = JS.matcher(urls.get(i));
            if (m.matches() && m.group(2).equals(pFunction) && m.group(3).equals(pName)) {
                try {
                    // The data is Base64 of ASCII JSON; a load without data reads as an empty
                    // object.
                    return new JSONObject(m.group(1) == null ? "{}" : new String(
                            Base64.decode(m.group(1), Base64.DEFAULT), StandardCharsets.US_ASCII));
                } catch (Exception e) {
                    // A load that matches but won't parse fails the test and shows the URL.
                    throw new AssertionError(urls.get(i), e);
                }
            }
        }
        return null;
    }
}
