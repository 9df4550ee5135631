/*
 * Drives the app through AppDriver under Robolectric to check what happens around its web views.
 * It covers how a view's web client routes link schemes to other activities, how the modal web
 * view loads a URL and acts on its menu, and how a full-screen custom view takes over the screen
 * and gives it back. It also checks how refreshing reloads a view and how lifecycle listeners hear
 * foreground changes. Each test builds its own AppDriver, then reads results back from Robolectric
 * shadows of the app, the web view and the intents it started.
 */
package com.brightcove.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.brightcove.android.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** Jobs 17, 18, 21 and 22: links in a view, the modal web view, HTML5 video, the public calls. */
@RunWith(KatamaTestRunner.class)
public class AroundViewsTest {

    @Test
    public void linksInAViewOpenTheMatchingApp() {
        AppDriver d = new AppDriver();
        WebView web = d.web(0);
        // The client is read back from the view's shadow and cast, so the test calls the same
        // routing method the web view would call when a link is followed.
        KatamaWebClient client = (KatamaWebClient) shadowOf(web).getWebViewClient();

        // Returning true means the web view does not load the mailto link; a send intent is
        // started instead, with the recipient taken from the address and the subject and body from
        // the query parameters subject=Hi and body=There.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:a@b.com?subject=Hi&body=There"));
        Intent mail = shadowOf(d.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "a@b.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("There", mail.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(client.shouldOverrideUrlLoading(web, "tel:555"));
        Intent dial = shadowOf(d.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555", dial.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "HTTPS://market.android.com/details?id=x"));
        assertEquals("market://details?id=x", shadowOf(d.app).getNextStartedActivity().getDataString());

        // Any other http link opens ModalWebViewActivity with the URL as the intent's data.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/page"));
        Intent modal = shadowOf(d.app).getNextStartedActivity();
        assertEquals(ModalWebViewActivity.class.getName(), modal.getComponent().getClassName());
        assertEquals("http://example.com/page", modal.getDataString());

        // about:blank is returned false so the view loads it itself, and no activity is started
        // for it.
        assertFalse(client.shouldOverrideUrlLoading(web, "about:blank"));
        assertNull(shadowOf(d.app).getNextStartedActivity());
    }

    @Test
    public void theModalWebViewShowsTheUrlAndItsMenuActs() {
        AppDriver d = new AppDriver();
        // View 0 is readied before the modal opens; the modalwebbrowserclosed events checked at
        // the end are read back from it.
        d.ready(0);
        Intent intent = IntentUtil.createIntentForModalWebView(d.app, "http://example.com/a",
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // setup() takes the activity through create, start and resume, so the intent's URL is
        // already loaded and its orientation already requested when the asserts run.
        ActivityController<ModalWebViewActivity> controller = Robolectric.buildActivity(ModalWebViewActivity.class, intent).setup();
        ModalWebViewActivity modal = controller.get();
        assertEquals("http://example.com/a", shadowOf(modal.mWeb).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, modal.getRequestedOrientation());

        Menu menu = new RoboMenu(modal);
        modal.onCreateOptionsMenu(menu);
        // The test acts on five ids from the menu: go_back, go_forward, refresh_webview,
        // open_in_browser and done_for_now.
        assertEquals(5, menu.size());
        modal.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.go_back).isEnabled());
        // A link inside the modal is loaded in the same web view and reported as handled, so the
        // last loaded URL moves from a to b.
        assertTrue(shadowOf(modal.mWeb).getWebViewClient().shouldOverrideUrlLoading(modal.mWeb, "http://example.com/b"));
        assertEquals("http://example.com/b", shadowOf(modal.mWeb).getLastLoadedUrl());
        // Two history entries, a then b, leave the view able to go back but not forward, and
        // onPrepareOptionsMenu mirrors that in the items' enabled state.
        shadowOf(modal.mWeb).pushEntryToHistory("http://example.com/a");
        shadowOf(modal.mWeb).pushEntryToHistory("http://example.com/b");
        modal.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.go_back).isEnabled());
        assertFalse(menu.findItem(R.id.go_forward).isEnabled());
        // Each item maps to one web view call, so the shadow counts exactly one reload, one back
        // and one forward.
        modal.onOptionsItemSelected(menu.findItem(R.id.refresh_webview));
        modal.onOptionsItemSelected(menu.findItem(R.id.go_back));
        modal.onOptionsItemSelected(menu.findItem(R.id.go_forward));
        assertEquals(1, shadowOf(modal.mWeb).getReloadInvocations());
        assertEquals(1, shadowOf(modal.mWeb).getGoBackInvocations());
        assertEquals(1, shadowOf(modal.mWeb).getGoForwardInvocations());

        // Opening in the browser starts a view intent for the current URL b, finishes the modal
        // and sends modalwebbrowserclosed to view 0.
        modal.onOptionsItemSelected(menu.findItem(R.id.open_in_browser));
        Intent browser = shadowOf(modal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/b", browser.getDataString());
        assertTrue(modal.isFinishing());
        assertNotNull(d.event(0, "modalwebbrowserclosed"));

        // A second modal checks done_for_now; view 0's loaded list is cleared first so the event
        // found afterwards can only come from this close, and the first menu still works because
        // items are found by id.
        modal = Robolectric.buildActivity(ModalWebViewActivity.class, intent).setup().get();
        d.loaded(0).clear();
        modal.onOptionsItemSelected(menu.findItem(R.id.done_for_now));
        assertTrue(modal.isFinishing());
        assertNotNull(d.event(0, "modalwebbrowserclosed"));
    }

    @Test
    public void aFullScreenVideoReplacesTheViewsUntilItEnds() {
        AppDriver d = new AppDriver();
        // The chrome client supplies a progress bar while video loads and a default poster 64
        // pixels wide.
        WebChromeClient chrome = shadowOf(d.web(0)).getWebChromeClient();
        assertTrue(chrome.getVideoLoadingProgressView() instanceof ProgressBar);
        Bitmap poster = chrome.getDefaultVideoPoster();
        assertEquals(64, poster.getWidth());

        // The callback records each dismissal by the app, so after all four endings the list must
        // hold four entries.
        final List<String> hidden = new ArrayList<String>();
        WebChromeClient.CustomViewCallback callback = () -> hidden.add("hidden");
        // The four endings are the back key, an error reported through onError, the activity going
        // to the background and back, and the chrome client's own onHideCustomView.
        Runnable[] endings = { () -> d.app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)),
                () -> d.app.onError(null, 1, 0), () -> d.controller.pause().stop().restart().resume(), chrome::onHideCustomView };
        for (Runnable ending : endings) {
            // Each round builds a frame holding a focused VideoView; the app must keep that same
            // VideoView in mVideoView.
            FrameLayout frame = new FrameLayout(d.app);
            VideoView video = new VideoView(d.app);
            frame.addView(video);
            video.setFocusable(true);
            video.requestFocus();
            chrome.onShowCustomView(frame, callback);
            // While the video is shown, the main view is gone from the layout and the options menu
            // is refused.
            assertTrue(d.app.getVideoPlayerDisplayed());
            assertSame(video, d.app.mVideoView);
            assertNull(d.app.findViewById(R.id.app_main_view));
            assertFalse(d.app.onPrepareOptionsMenu(new RoboMenu(d.app)));

            // After any ending the player flag is cleared and the main view is back, so the next
            // round starts from the normal screen.
            ending.run();
            assertFalse(d.app.getVideoPlayerDisplayed());
            assertNotNull(d.app.findViewById(R.id.app_main_view));
        }
        assertEquals(4, hidden.size());
    }

    @Test
    public void refreshingReloadsTheCurrentViewWithAClearedCache() {
        AppDriver d = new AppDriver();
        d.ready(0);
        // Clearing what view 0 has loaded so far means any viewfocus found later can only come
        // from the refresh.
        d.loaded(0).clear();
        d.app.refreshCurrentView();
        assertTrue(shadowOf(d.web(0)).wasClearCacheCalled());
        assertEquals(1, shadowOf(d.web(0)).getReloadInvocations());
        // The refresh clears the cache and reloads once, but holds back viewfocus until the view
        // reports ready again.
        assertNull(d.event(0, "viewfocus"));
        d.ready(0);
        assertNotNull(d.event(0, "viewfocus"));
    }

    @Test
    public void listenersHearTheAppComeToTheForegroundAndLeaveIt() {
        AppDriver d = new AppDriver();
        final List<String> heard = new ArrayList<String>();
        KatamaApplication.AppLifeCycleEventListener listener = new KatamaApplication.AppLifeCycleEventListener() {
            public void onApplicationStart() {
                heard.add("start");
            }
            public void onApplicationStop() {
                heard.add("stop");
            }
        };
        // The same listener is registered twice, yet going to the background and back yields one
        // stop then one start, so a repeat registration adds no second call.
        d.app.getKatamaApplication().registerLifeCycleEventListener(listener);
        d.app.getKatamaApplication().registerLifeCycleEventListener(listener);
        d.controller.pause().stop().restart();
        assertEquals(List.of("stop", "start"), heard);
    }
}
