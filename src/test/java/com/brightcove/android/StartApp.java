package com.brightcove.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Base64;
import android.view.Menu;
import android.webkit.WebView;

import com.brightcove.android.katama.KatamaDroidApp;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

/**
 * The start: launches KatamaDroidApp in Robolectric as the launcher would, lets the app's clock
 * run past the splash and the first app-status check, and prints what the app then shows. Run it
 * with the README's start command; the plain test run leaves it out.
 */
@RunWith(KatamaTestRunner.class)
public class StartApp {

    /** Lets background tasks finish and runs what they post, until the app is quiet. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            CountDownLatch drained = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
            drained.await(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        KatamaDroid app = Robolectric.buildActivity(KatamaDroidApp.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        settle();

        Intent next = shadowOf(app).getNextStartedActivity();
        if (app.isFinishing() && next != null) {
            WebView lock = Robolectric.buildActivity(AppDeactivatedScreenActivity.class, next)
                    .setup().get().mLockScreen;
            String html = shadowOf(lock).getLastLoadData().data;
            System.out.println("Screen: application deactivated");
            System.out.println("HTML: " + new String(Base64.decode(html, Base64.DEFAULT), "UTF-8"));
            return;
        }
        System.out.println("Home view: " + shadowOf(app.getViewStack().getCurrentView().mWebView).getLastLoadedUrl());
        Menu menu = new RoboMenu(app);
        app.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
    }
}
