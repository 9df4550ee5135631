/*
 * Checks the two proxy commands against a local TestServer. fetchContentsOfURL replies with a
 * URL's body, and postDataToURL posts form-encoded or raw data with the given headers. Both answer
 * with an error for a non-HTTP scheme, data of the wrong type, or a 404.
 */
package com.brightcove.android;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 6: fetchContentsOfURL and postDataToURL. */
@RunWith(KatamaTestRunner.class)
public class ProxyPluginTest {

    @Test
    public void fetchesAndPostsThroughTheApp() throws Exception {
        // The body holds a non-ASCII letter, so the reply shows that it was decoded as UTF-8.
        try (TestServer server = new TestServer().answer("/data", 200, "héllo")) {
            AppDriver d = new AppDriver();
            d.send(0, "fetchContentsOfURL", "{\"url\": \"" + server.url("/data") + "\"}");
            assertEquals("héllo", d.answer(0, "ok").getString("result"));

            // An object as data is form-encoded: key "a b" and value "c&d" become a+b=c%26d. It is
            // sent as application/x-www-form-urlencoded along with the extra X-Token header.
            d.send(0, "postDataToURL", "{\"url\": \"" + server.url("/data") + "\", "
                    + "\"data\": {\"a b\": \"c&d\"}, \"headers\": {\"X-Token\": \"t1\"}}");
            assertEquals("héllo", d.answer(0, "ok").getString("result"));
            assertEquals("a+b=c%26d", server.lastBody);
            assertEquals("t1", server.lastHeaders.getFirst("X-Token"));
            assertEquals("application/x-www-form-urlencoded", server.lastHeaders.getFirst("Content-Type"));

            // A string as data is sent unchanged, and a 201 answer still counts as success.
            server.answer("/created", 201, "made");
            d.send(0, "postDataToURL", "{\"url\": \"" + server.url("/created") + "\", \"data\": \"raw text\"}");
            assertEquals("raw text", server.lastBody);
            assertEquals("made", d.answer(0, "ok").getString("result"));
        }
    }

    @Test
    public void refusesOtherSchemesBadDataAndFailedRequests() throws Exception {
        try (TestServer server = new TestServer()) {
            AppDriver d = new AppDriver();
            d.send(0, "fetchContentsOfURL", "{\"url\": \"file:///etc/passwd\"}");
            assertTrue(d.answer(0, "error").getJSONObject("result").getString("errorMessage").contains("Protocal not supported"));

            // A number as data is neither object nor string and yields an error.
            d.send(0, "postDataToURL", "{\"url\": \"" + server.url("/data") + "\", \"data\": 5}");
            assertNotNull(d.answer(0, "error"));

            // TestServer answers 404 for an unknown path, and the error message names that status.
            d.send(0, "fetchContentsOfURL", "{\"url\": \"" + server.url("/missing") + "\"}");
            JSONObject error = d.answer(0, "error").getJSONObject("result");
            assertTrue(error.getString("errorMessage").contains("404"));
        }
    }
}
