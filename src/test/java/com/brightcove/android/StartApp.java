package com.brightcove.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.Menu;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches KatamaDroidApp in Robolectric as the launcher would, lets the app's clock
 * run past the splash and the first app-status check, and prints what the app then shows (a toast
 * when it has no manifest). Run it with the README's start command; the plain test run leaves it
 * out.
 */
@RunWith(KatamaTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        KatamaDroid app = new AppDriver().app;
        // 11000 ms runs the app's clock past the splash and the first app-status check.
        AppDriver.idleFor(11000);

        Intent next = shadowOf(app).getNextStartedActivity();
        // A finishing app that started another activity is shown as deactivated. The lock screen's
        // HTML is loaded as Base64 and decoded here for printing.
        if (app.isFinishing() && next != null) {
            WebView lock = Robolectric.buildActivity(AppDeactivatedScreenActivity.class, next)
                    .setup().get().mLockScreen;
            String html = shadowOf(lock).getLastLoadData().data;
            System.out.println("Screen: application deactivated");
            System.out.println("HTML: " + new String(Base64.decode(html, Base64.DEFAULT), "UTF-8"));
            return;
        }
        // With no ViewStack no manifest was loaded, so the toast is printed instead.
        if (app.getViewStack() == null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        } else {
            System.out.println("Home view: " + shadowOf(app.getViewStack().getCurrentView().mWebView).getLastLoadedUrl());
        }
        // The menu is built even without a manifest, when it stays empty.
        Menu menu = new RoboMenu(app);
        app.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
    }
}
