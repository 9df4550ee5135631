/*
 * Tests remote deactivation against a local TestServer that answers the configuration path. The
 * app fetches its status and caches it; when deactivated it finishes and starts
 * AppDeactivatedScreenActivity. That screen shows the server's HTML and asks again each time it
 * restarts. Helpers point a new AppDriver at the server and decode what the lock screen loaded.
 * The last two tests check FetchAppStatusResponse, the preference-backed cache and AppConfig on
 * their own.
 */
package com.brightcove.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 20: remote deactivation, and the app status rules it rests on. */
@RunWith(KatamaTestRunner.class)
public class DeactivationTest {

    static final String PATH = "/apps/1/configuration";
    static final String DEACTIVATED = "{\"deactivated\": true, \"deactivation_html\": \"<p>Closed</p>\"}";

    /**
     * The address is set after the app has started; the status check only runs ten seconds of idle
     * time later, as the first test shows, so it still sees this address.
     */
    static AppDriver startAgainst(String pServerUrl) {
        AppDriver d = new AppDriver();
        d.app.getAppConfig().setProperty(AppConfig.SERVER_HOST_PORT, pServerUrl);
        return d;
    }

    /**
     * The lock screen loads its HTML as base64 data, so the helper checks the encoding and decodes
     * the payload back to the text the server sent.
     */
    static String shown(AppDeactivatedScreenActivity pScreen) {
        assertEquals("base64", shadowOf(pScreen.mLockScreen).getLastLoadData().encoding);
        return new String(Base64.decode(shadowOf(pScreen.mLockScreen).getLastLoadData().data, Base64.DEFAULT));
    }

    @Test
    public void aDeactivatedAppShowsTheServersHtmlUntilReactivated() throws Exception {
        try (TestServer server = new TestServer().answer(PATH, 200, DEACTIVATED)) {
            AppDriver d = startAgainst(server.url(""));
            // The check fires at 10000 ms of idle time: at 9900 the app is still running, and 100
            // ms later it has finished.
            AppDriver.idleFor(9900);
            assertFalse(d.app.isFinishing());
            AppDriver.idleFor(100);
            assertTrue(d.app.isFinishing());
            // The intent that started the lock screen is fed into a real activity so the screen's
            // own loading can be checked.
            Intent locked = shadowOf(d.app).getNextStartedActivity();
            ActivityController<AppDeactivatedScreenActivity> screen =
                    Robolectric.buildActivity(AppDeactivatedScreenActivity.class, locked).setup();
            assertEquals("<p>Closed</p>", shown(screen.get()));

            // Changing the server's answer and restarting the screen makes it ask again; settle
            // lets the fetch finish before the HTML is read.
            server.answer(PATH, 200, DEACTIVATED.replace("Closed", "Still closed"));
            screen.pause().stop().restart();
            AppDriver.settle();
            assertEquals("<p>Still closed</p>", shown(screen.get()));

            // Once reactivated, the lock screen finishes and starts KatamaDroid again.
            server.answer(PATH, 200, "{\"deactivated\": false, \"deactivation_html\": \"\"}");
            screen.stop().restart();
            AppDriver.settle();
            assertTrue(screen.get().isFinishing());
            assertEquals(KatamaDroid.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void anActiveAppStaysAndIsAskedAgainOnRestart() throws Exception {
        try (TestServer server = new TestServer().answer(PATH, 200, "{\"deactivated\": false, \"deactivation_html\": \"\"}")) {
            AppDriver d = startAgainst(server.url(""));
            AppDriver.idleFor(10000);
            assertFalse(d.app.isFinishing());
            // An active answer is cached too, so the deactivated key is present afterwards.
            assertTrue(d.app.getCacheManager().contains("deactivated"));

            server.answer(PATH, 200, DEACTIVATED);
            // Restarting the main activity triggers a fresh check, which now sees deactivation.
            d.controller.pause().stop().restart();
            AppDriver.settle();
            assertTrue(d.app.isFinishing());
        }
    }

    @Test
    public void withNoAnswerOrABadOneTheCachedStatusStands() throws Exception {
        // Null leaves the path unanswered and the HTML body is not status JSON; either way the
        // cached deactivated status put in below decides, and the lock intent carries its HTML as
        // an extra.
        for (String body : new String[] { null, "<html>Server error</html>" }) {
            try (TestServer server = new TestServer()) {
                if (body != null) {
                    server.answer(PATH, 200, body);
                }
                AppDriver d = startAgainst(server.url(""));
                new FetchAppStatusResponse(DEACTIVATED).putIntoCache(d.app.getCacheManager());
                AppDriver.idleFor(10000);
                assertTrue(d.app.isFinishing());
                assertEquals("<p>Closed</p>", shadowOf(d.app).getNextStartedActivity()
                        .getStringExtra("com.brightcove.android.katama.deactivation_html"));
            }
        }
    }

    @Test
    public void anAppWithoutAValidIdIsNeverDeactivated() throws Exception {
        try (TestServer server = new TestServer().answer(PATH, 200, DEACTIVATED)) {
            AppDriver d = startAgainst(server.url(""));
            new FetchAppStatusResponse(DEACTIVATED).putIntoCache(d.app.getCacheManager());
            // With application id -1 the config is not valid, so nothing is deactivated even
            // though both server and cache say so.
            d.app.getAppConfig().setProperty(AppConfig.APPLICATION_ID, "-1");
            AppDriver.idleFor(10000);
            assertFalse(d.app.isFinishing());
        }
    }

    @Test
    public void statusRulesAndCache() throws Exception {
        // A status needs valid JSON with both keys; one without deactivation_html throws
        // JSONException.
        assertThrows(JSONException.class, () -> new FetchAppStatusResponse("{\"deactivated\": true}"));
        assertThrows(JSONException.class, () -> new FetchAppStatusResponse("not json"));

        CacheManager cache = new SharedPreferencedBackedCache(new AppDriver().app);
        FetchAppStatusResponse empty = new FetchAppStatusResponse().getFromCache(cache);
        // An empty cache reads as active, and the deactivated flag alone is not enough: it counts
        // only once the HTML is stored too.
        assertFalse(empty.isAppDeactivated());
        cache.put("deactivated", true);
        assertFalse(new FetchAppStatusResponse().getFromCache(cache).isAppDeactivated());
        cache.put("deactivation_html", "<p/>");
        assertTrue(new FetchAppStatusResponse().getFromCache(cache).isAppDeactivated());
        // A put under a key other than the two status keys is not kept.
        cache.put("ignored", 5);
        assertFalse(cache.contains("ignored"));
    }

    @Test
    public void configRules() {
        AppConfig config = new AppConfig();
        // A fresh config has no application id and is not valid, and an unknown boolean property
        // reads false.
        assertFalse(config.isAppValid());
        assertFalse(config.getBooleanProperty("missing"));
        final StringBuilder heard = new StringBuilder();
        AppConfig.AppConfigChangeListener listener = (name, value) -> heard.append(name).append('=').append(value).append(';');
        config.registerListener(listener);
        // One listener registered twice still gets a single call per change, and one unregister
        // leaves no listeners.
        config.registerListener(listener);
        config.setProperty(AppConfig.APPLICATION_ID, "7");
        assertTrue(config.isAppValid());
        assertEquals("applicationID=7;", heard.toString());
        config.unregisterListener(listener);
        assertEquals(0, config.numberOfListeners());
    }
}
