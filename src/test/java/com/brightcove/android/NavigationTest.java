/*
 * Drives KatamaDroid through AppDriver to check the options menu built from the manifest's views,
 * and view switching from the menu or from NavigateToView and GoBack. It also covers the ViewStack
 * history, OpenURI and the back key. Most tests use the starting manifest, whose views the
 * assertions expect to be Home (with a 32-pixel icon) and News (news.html, no icon).
 */
package com.brightcove.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** Jobs 2 and 14: the native navigation menu and the navigation commands. */
@RunWith(KatamaTestRunner.class)
public class NavigationTest {

    @Test
    public void theMenuListsTheViewsAndShowsTheChosenOne() {
        AppDriver d = new AppDriver();
        d.ready(0);
        Menu menu = new RoboMenu(d.app);
        assertTrue(d.app.onCreateOptionsMenu(menu));
        assertEquals(2, menu.size());
        assertEquals("Home", menu.getItem(0).getTitle());
        assertEquals("News", menu.getItem(1).getTitle());
        // Only Home has an icon, and its intrinsic width is expected to be 32.
        assertEquals(32, menu.getItem(0).getIcon().getIntrinsicWidth());
        assertNull(menu.getItem(1).getIcon());

        // Clearing view 0's recorded loads before the click leaves only what switching away sent,
        // a single viewblur trigger.
        d.loaded(0).clear();
        ((RoboMenuItem) menu.getItem(1)).click();
        d.ready(1);
        ViewGroup main = (ViewGroup) d.app.findViewById(R.id.app_main_view);
        // The chosen view's layout replaces the old one as the sole child of the main view.
        assertSame(d.app.getViewStack().getChildView(1).getLinearLayout(), main.getChildAt(0));
        assertEquals(1, main.getChildCount());
        assertEquals(Arrays.asList("javascript:bc.device.trigger('viewblur');"), d.loaded(0));
        assertNotNull(d.event(1, "viewfocus"));
    }

    @Test
    public void noMenuForOneViewOrWithNativeNavigationOff() {
        AppDriver d = new AppDriver();
        // A hand-built manifest with one view gives no menu: onCreateOptionsMenu returns false.
        AppManifest one = new AppManifest("file:///android_asset/manifest.json", "n", "d", "1");
        one.addView(new AppManifest.View("Home", "home.html", null));
        d.app.setManifest(one);
        assertFalse(d.app.onCreateOptionsMenu(new RoboMenu(d.app)));

        AppManifest off = new AppManifest("file:///android_asset/manifest.json", "n", "d", "1");
        off.addView(new AppManifest.View("Home", "home.html", null));
        off.addView(new AppManifest.View("News", "news.html", null));
        // Two views with native navigation turned off also give no menu.
        off.setNativeNavigationEnabled(false);
        d.app.setManifest(off);
        assertFalse(d.app.onCreateOptionsMenu(new RoboMenu(d.app)));
    }

    @Test
    public void navigatesToViewsAndBack() throws Exception {
        AppDriver d = new AppDriver();
        // NavigateToView moves to the view with that URI; after ready(1) the view has had its hash
        // set to the fragmentID.
        d.send(0, "NavigateToView", "{\"uri\": \"news.html\", \"fragmentID\": \"top\"}");
        assertEquals(1, d.app.getCurrentViewIndex());
        d.ready(1);
        assertTrue(d.loaded(1).contains("javascript:window.location.hash='#top';"));

        // An unknown URI leaves the current view unchanged.
        d.send(1, "NavigateToView", "{\"uri\": \"unknown.html\"}");
        assertEquals(1, d.app.getCurrentViewIndex());

        // GoBack returns to the previous view and answers with result "Good!". Going back from the
        // first view finishes the activity.
        d.send(1, "GoBack", "{}");
        assertEquals(0, d.app.getCurrentViewIndex());
        assertEquals("Good!", d.answer(1, "ok").getString("result"));
        d.send(0, "GoBack", "{}");
        assertTrue(d.app.isFinishing());
    }

    @Test
    public void goingToTheShownViewAddsNoHistory() {
        AppDriver d = new AppDriver();
        ViewStack stack = d.app.getViewStack();
        // Going forward to the view already shown adds no entry: 1, 1, 0 gives a history of 0, 1,
        // 0.
        stack.goForwardTo(1);
        stack.goForwardTo(1);
        stack.goForwardTo(0);
        assertEquals(Arrays.asList(0, 1, 0), stack.mHistory);
        // Two goBack calls pop the history to 0, 1 and then to 0, ending on view 0 without
        // finishing the activity.
        stack.goBack();
        stack.goBack();
        assertEquals(0, stack.getCurrentViewIndex());
        assertFalse(d.app.isFinishing());
    }

    @Test
    public void opensUrisInTheModalWebViewOrTheBrowser() {
        AppDriver d = new AppDriver();
        // With modalWebBrowser true, the URI opens in ModalWebViewActivity, carrying the
        // activity's requested orientation as request_orientation; -2 is only getIntExtra's
        // fallback.
        d.send(0, "OpenURI", "{\"uri\": \"http://example.com/a\", \"modalWebBrowser\": true}");
        Intent modal = shadowOf(d.app).getNextStartedActivity();
        assertEquals(ModalWebViewActivity.class.getName(), modal.getComponent().getClassName());
        assertEquals("http://example.com/a", modal.getDataString());
        assertEquals(d.app.getRequestedOrientation(), modal.getIntExtra("request_orientation", -2));

        // Without the flag, the URI goes out as an ACTION_VIEW intent.
        d.send(0, "OpenURI", "{\"uri\": \"http://example.com/b\"}");
        Intent browser = shadowOf(d.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/b", browser.getDataString());
    }

    @Test
    public void theBackKeyTellsTheCurrentView() {
        AppDriver d = new AppDriver();
        d.ready(0);
        // The back key is consumed (true) and passed to the current view as a backbuttonpressed
        // event.
        assertTrue(d.app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNotNull(d.event(0, "backbuttonpressed"));
    }
}
