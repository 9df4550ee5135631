/*
 * Checks the first start of KatamaDroid: the configuration read at start, the portrait
 * orientation, and the home view in the main layout. It also checks the globals the page receives
 * before its first URL, the plugins loaded at start, and the loading screen's timing. Further
 * tests cover a start without any manifest, firstRun and sessionStart reaching only the first
 * view, and context-scoped injector bindings being rebuilt for a new component.
 */
package com.brightcove.android;

import static org.junit.Assert.*;

import android.content.pm.ActivityInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the start. */
@RunWith(KatamaTestRunner.class)
public class StartTest {

    @Test
    public void startsOnTheHomeViewOfTheShippedManifest() {
        // The session-start flag is static and so outlives a single activity; resetting it makes
        // this start a new session, so bc_sessionStart=true is expected.
        KatamaWebView.sSessionStartFlag.set(false);
        AppDriver d = new AppDriver();

        AppConfig config = d.app.getAppConfig();
        assertEquals("Katama", config.getStringProperty(AppConfig.APPLICATION_NAME));
        assertFalse(config.getBooleanProperty(AppConfig.WORKSHOP_MODE));
        assertEquals("1", config.getStringProperty(AppConfig.APPLICATION_ID));
        assertEquals("http://localhost:8089", config.getStringProperty(AppConfig.SERVER_HOST_PORT));
        assertEquals(Installation.id(d.app), config.getStringProperty(AppConfig.INSTALLATION_ID));

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, d.app.getRequestedOrientation());
        assertTrue(d.app.getDatabasePath("webview.db").getParentFile().isDirectory());
        ViewGroup main = (ViewGroup) d.app.findViewById(R.id.app_main_view);
        assertSame(d.app.getViewStack().getChildView(0).getLinearLayout(), main.getChildAt(0));
        // The first six loads into view 0 come in a fixed order: isNative, firstRun, sessionStart,
        // the configurations object, the notification id, then the home page. The configurations
        // object includes the manifest's views, such as news.html. The notification id is
        // undefined with no push payload.
        assertEquals(Arrays.asList("javascript:window.bc_isNative=true;",
                "javascript:window.bc_firstRun=true;", "javascript:window.bc_sessionStart=true;"),
                d.loaded(0).subList(0, 3));
        assertTrue(d.loaded(0).get(3).startsWith("javascript:window.bc_configurations={"));
        assertTrue(d.loaded(0).get(3).contains("\"uri\": \"news.html\""));
        assertEquals("javascript:window.bc_notificationID=undefined;", d.loaded(0).get(4));
        assertEquals("file:///android_asset/home.html", d.loaded(0).get(5));

        // These four plugins are loaded at start; ProxyPlugin is not.
        for (String plugin : new String[] { "DisplayConfig", "NavigationPlugin", "SetViewIsReadyPlugin", "C2DMPlugin" }) {
            assertTrue(plugin, d.app.getPluginManager().pluginLoaded(plugin));
        }
        assertFalse(d.app.getPluginManager().pluginLoaded("ProxyPlugin"));

        // The loading screen is still visible at 2400 ms and gone by 2500 ms.
        View loading = d.app.findViewById(R.id.loading_screen);
        AppDriver.idleFor(2400);
        assertEquals(View.VISIBLE, loading.getVisibility());
        AppDriver.idleFor(100);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void withoutAManifestStartsWithAToastAndAnEmptyMenu() throws Exception {
        try (TestServer server = new TestServer()) {
            // A first driver sets workshop mode and caches a URL with no manifest. The second
            // start uses those settings, finds no manifest, shows the error toast and builds an
            // empty menu.
            AppDriver first = new AppDriver();
            first.app.getAppConfig().setProperty(AppConfig.WORKSHOP_MODE, true);
            first.app.getCacheManager().put(AppManifest.MANIFEST_URL, server.url("/none/"));
            AppDriver d = new AppDriver();
            assertNull(d.app.getManifest());
            assertEquals("Something wrong, please try again", ShadowToast.getTextOfLatestToast());
            Menu menu = new RoboMenu(d.app);
            assertFalse(d.app.onCreateOptionsMenu(menu));
            assertEquals(0, menu.size());
        }
    }

    @Test
    public void firstRunAndSessionStartAreSetOnlyOnce() {
        AppDriver d = new AppDriver();
        // View 1, opened later, gets bc_isNative but neither firstRun nor sessionStart, which went
        // only to view 0.
        d.app.getViewStack().goForwardTo(1);
        assertFalse(d.loaded(1).contains("javascript:window.bc_firstRun=true;"));
        assertFalse(d.loaded(1).contains("javascript:window.bc_sessionStart=true;"));
        assertTrue(d.loaded(1).contains("javascript:window.bc_isNative=true;"));
    }

    @Test
    public void contextScopedBindingsAreSharedWhileAComponentLivesAndRebuiltAfter() {
        // While the activity lives, the injector returns the same AppConfig the activity uses;
        // after destroy and onComponentCreate, a new instance is built.
        AppDriver d = new AppDriver();
        KatamaApplication application = d.app.getKatamaApplication();
        AppConfig config = application.getInjector().getInstance(AppConfig.class);
        assertSame(d.app.getAppConfig(), config);

        d.controller.pause().stop().destroy();
        application.onComponentCreate();
        assertNotSame(config, application.getInjector().getInstance(AppConfig.class));
    }
}
