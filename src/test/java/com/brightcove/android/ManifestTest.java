/*
 * Checks that the JSON and XML manifest parsers turn equivalent documents into the same
 * AppManifest, and that malformed manifests or wrongly named manifest URLs raise
 * ManifestParsingException. It also checks that ManifestFactory and ManifestLoadingTask fetch
 * manifests over HTTP from a local TestServer. The fixtures JSON and XML describe the same app.
 * assertParsed checks each result against them, given the base URL the view URIs must resolve
 * against.
 */
package com.brightcove.android;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 3: manifest sources, and the rules of parsing them. */
@RunWith(KatamaTestRunner.class)
public class ManifestTest {

    /**
     * Two views: the first has a title and an icon; the second has an empty title, no icon and a
     * URI in a subfolder. assertParsed expects the empty title and the missing icon to come back
     * as null.
     */
    static final String JSON = "{\"name\": \"Café\", \"description\": \"D\", \"version\": \"2\","
            + " \"platformConfig\": {\"android\": {\"nativeNavigation\": \"false\"}},"
            + " \"views\": [{\"navigationTitle\": \"One\", \"uri\": \"one.html\", \"navigationIcon\": \"one.png\"},"
            + " {\"navigationTitle\": \"\", \"uri\": \"sub/two.html\"}]}";
    /**
     * Same content as JSON, but the second view omits navigationTitle and navigationIcon entirely,
     * so both parsers must yield null for them by different routes.
     */
    static final String XML = "<manifest><name>Café</name><description>D</description><version>2</version>"
            + "<platformConfig><android nativeNavigation=\"false\"/></platformConfig><views>"
            + "<view><navigationTitle>One</navigationTitle><uri>one.html</uri><navigationIcon>one.png</navigationIcon></view>"
            + "<view><uri>sub/two.html</uri></view></views></manifest>";

    static void assertParsed(AppManifest mf, String base) {
        assertEquals("Café", mf.getName());
        assertEquals("2", mf.getVersion());
        assertFalse(mf.isNativeNavigationEnabled());
        assertEquals(2, mf.getNumberOfViews());
        assertEquals(base + "one.html", mf.getEntryUri());
        assertEquals(base + "one.png", mf.getViewIconUri(0));
        assertEquals("One", mf.getViewTitle(0));
        assertNull(mf.getViewTitle(1));
        assertNull(mf.getViewIconUri(1));
        // The file name drops the directory (sub/two.html gives two.html), while getIndexFromUri
        // matches the whole relative URI and answers -1 when no view has it.
        assertEquals("two.html", mf.getViewFileName(1));
        assertEquals(1, mf.getIndexFromUri("sub/two.html"));
        assertEquals(-1, mf.getIndexFromUri("three.html"));
    }

    @Test
    public void xmlManifestsParseLikeJsonOnes() throws Exception {
        assertParsed(new ManifestJSONParser().parse(JSON, "http://h/app/manifest.json"), "http://h/app/");
        assertParsed(new ManifestDOMParser().parse(XML, "http://h/app/manifest.xml"), "http://h/app/");
    }

    @Test
    public void refusesManifestsWithoutViewsWithDuplicateUrisOrAtAnotherName() {
        // Three bad variants, each of which must throw. The regex cuts everything from views
        // onward and closes with an empty array, leaving no views. The second view gets the
        // first's URI, making a duplicate. The version field is removed.
        String[] bad = { JSON.replaceAll("\"views\": .*", "\"views\": []}"), JSON.replace("sub/two.html", "one.html"),
                JSON.replace("\"version\": \"2\",", "") };
        for (String json : bad) {
            try {
                new ManifestJSONParser().parse(json, "file:///android_asset/manifest.json");
                fail(json);
            } catch (ManifestParsingException expected) {
            }
        }
        // The manifest URL must end in a manifest file name: app.json is refused, and the
        // exception carries an IllegalArgumentException as its cause.
        try {
            new ManifestJSONParser().parse(JSON, "http://h/app.json");
            fail();
        } catch (ManifestParsingException expected) {
            assertTrue(expected.getCause() instanceof IllegalArgumentException);
        }
        try {
            // The XML parser likewise refuses a manifest whose views element has been removed.
            new ManifestDOMParser().parse(XML.replaceAll("<views>.*</views>", ""), "file:///android_asset/manifest.xml");
            fail();
        } catch (ManifestParsingException expected) {
        }
    }

    @Test
    public void workshopModeFetchesTheManifestFromTheCachedUrl() throws Exception {
        try (TestServer server = new TestServer()) {
            // /moved answers 302 with a Location of /app/manifest.json, so the cached URL reaches
            // the manifest only by following a redirect.
            server.answer("/moved", 302, "/app/manifest.json").answer("/app/manifest.json", 200, JSON)
                    .answer("/xml/manifest.xml", 200, XML);
            AppDriver d = new AppDriver();
            // With workshop mode on, the test expects the injected AppManifest to come from the
            // URL cached under MANIFEST_URL.
            d.app.getAppConfig().setProperty(AppConfig.WORKSHOP_MODE, true);
            d.app.getCacheManager().put(AppManifest.MANIFEST_URL, server.url("/moved"));
            AppManifest mf = d.app.getKatamaApplication().getInjector().getInstance(AppManifest.class);
            assertParsed(mf, server.url("/app/"));
            // The raw text is kept: getJsonString returns exactly the JSON the server sent.
            assertEquals(JSON, mf.getJsonString());

            ManifestFactory factory = d.app.getKatamaApplication().getInjector().getInstance(ManifestFactory.class);
            assertParsed(factory.create(server.url("/app/")), server.url("/app/"));
            // create takes a folder URL; where the server has only manifest.xml, the XML one is
            // used. /xml without a trailing slash gives the same base, .../xml/.
            assertParsed(factory.create(server.url("/xml/")), server.url("/xml/"));
            assertParsed(factory.create(server.url("/xml")), server.url("/xml/"));
            // A folder holding neither file (the server answers 404) raises KatamaException.
            try {
                factory.create(server.url("/none/"));
                fail();
            } catch (KatamaException expected) {
            }
        }
    }

    @Test
    public void theLoadingTaskReportsSuccessOrTheErrorCode() throws Exception {
        try (TestServer server = new TestServer()) {
            server.answer("/app/manifest.json", 200, JSON).answer("/bad/manifest.json", 200, "{}")
                    .answer("/other/app.json", 200, JSON);
            AppDriver d = new AppDriver();
            ManifestFactory factory = d.app.getKatamaApplication().getInjector().getInstance(ManifestFactory.class);
            // The callback records either the manifest name or the error code, so the list holds
            // one outcome per load.
            final List<Object> reports = new ArrayList<Object>();
            ManifestFactory.ManifestLoadingCallback callback = new ManifestFactory.ManifestLoadingCallback() {
                public void onManifestLoadingSuccessed(AppManifest pMF) {
                    reports.add(pMF.getName());
                }
                public void onManifestLoadingFailed(int pErrorCode, String pUrl) {
                    reports.add(pErrorCode);
                }
            };
            // Four loads: a good manifest, an empty JSON object, an empty URL, and a JSON file not
            // named manifest. Each execute is followed by AppDriver.settle() before the next URL,
            // and the expected list pairs one report with each URL in this order.
            for (String url : new String[] { server.url("/app/manifest.json"), server.url("/bad/manifest.json"),
                    "", server.url("/other/app.json") }) {
                new ManifestLoadingTask(factory).execute(url, callback);
                AppDriver.settle();
            }
            // Parse failure gives MANIFEST_ERROR_CODE, the empty URL gives
            // MALFORMED_URL_ERROR_CODE, and the wrongly named file gives GENERAL_ERROR_CODE.
            assertEquals(List.of("Café", ManifestFactory.MANIFEST_ERROR_CODE, ManifestFactory.MALFORMED_URL_ERROR_CODE,
                    ManifestFactory.GENERAL_ERROR_CODE), reports);
        }
    }
}
