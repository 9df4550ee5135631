/*
 * Tests download commands from view 0 against Robolectric's DownloadManager. requestDownload
 * enqueues a system request per downloadID, and getDownloadInfo maps system statuses to states
 * such as QUEUED. Completion broadcasts reach the view as events, and removeDownload drops
 * entries, with unknown ids refused. REQUEST builds a download request's JSON from an id and a
 * file name.
 */
package com.brightcove.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDownloadManager;

/** Job 16: downloads over the system DownloadManager and the download_request table. */
@RunWith(KatamaTestRunner.class)
public class DownloadTest {

    /**
     * The first %s is the downloadID, the second the media file name.
     */
    static final String REQUEST = "{\"downloadID\": \"%s\", \"resource\": \"http://example.com/media/%s.mp4\"}";

    @Test
    public void downloadsAndReportsCompletion() throws Exception {
        AppDriver d = new AppDriver();
        d.send(0, "isDownloadAvailable", "{}");
        assertTrue(d.answer(0, "ok").getBoolean("result"));

        d.send(0, "requestDownload", String.format(REQUEST, "v1", "clip"));
        assertEquals("{}", d.answer(0, "ok").toString());
        DownloadManager dm = (DownloadManager) d.app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        assertEquals(1, shadow.getRequestCount());
        Cursor queued = dm.query(new DownloadManager.Query());
        queued.moveToFirst();
        // The system id of the only queued row is read from its first column.
        long id = queued.getLong(0);
        DownloadManager.Request request = shadow.getRequest(id);
        assertEquals("http://example.com/media/clip.mp4", shadowOf(request).getUri().toString());
        // The file is saved under download/ named by the MD5 of the downloadID with the resource's
        // .mp4 extension, and the request's title is the downloadID.
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/download/"
                + com.brightcove.android.util.StringUtil.md5("v1") + ".mp4"));
        assertEquals("v1", shadowOf(request).getTitle());

        // A pending system status is reported as QUEUED.
        shadowOf(request).setStatus(DownloadManager.STATUS_PENDING);
        d.send(0, "getDownloadInfo", "{\"downloadIDs\": [\"v1\"]}");
        JSONObject info = d.answer(0, "ok").getJSONArray("result").getJSONObject(0);
        assertEquals("v1", info.getString("downloadID"));
        assertEquals("QUEUED", info.getString("state"));

        d.ready(0);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast carries the system id; a successful status becomes a downloadcomplete
        // event with state COMPLETE and the resource URL.
        d.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppDriver.settle();
        JSONObject done = d.event(0, "downloadcomplete").getJSONObject("result").getJSONObject("info");
        assertEquals("COMPLETE", done.getString("state"));
        assertEquals("http://example.com/media/clip.mp4", done.getString("resource"));

        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        // The same broadcast after a failed status becomes a downloaderror event with state
        // ERRORED.
        d.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppDriver.settle();
        assertEquals("ERRORED", d.event(0, "downloaderror").getJSONObject("result").getJSONObject("info").getString("state"));

        // After the system entry is removed, requesting the same id again is accepted and it is
        // listed again.
        dm.remove(id);
        d.send(0, "requestDownload", String.format(REQUEST, "v1", "clip"));
        assertEquals("{}", d.answer(0, "ok").toString());
        d.send(0, "getDownloadInfo", "{\"downloadIDs\": [\"v1\"]}");
        assertEquals("v1", d.answer(0, "ok").getJSONArray("result").getJSONObject(0).getString("downloadID"));
    }

    @Test
    public void listsAndRemovesDownloadsAndRefusesUnknownIds() throws Exception {
        AppDriver d = new AppDriver();
        d.send(0, "requestDownload", String.format(REQUEST, "a", "a"));
        d.send(0, "requestDownload", String.format(REQUEST, "b", "b"));
        // Options with no downloadIDs, or with downloadIDs null, list every download.
        d.send(0, "getDownloadInfo", "{}");
        assertEquals(2, d.answer(0, "ok").getJSONArray("result").length());

        d.send(0, "removeDownload", "{\"downloadID\": \"a\"}");
        assertEquals("a", d.answer(0, "ok").getString("result"));
        d.send(0, "getDownloadInfo", "{\"downloadIDs\": null}");
        JSONArray left = d.answer(0, "ok").getJSONArray("result");
        assertEquals(1, left.length());
        assertEquals("b", left.getJSONObject(0).getString("downloadID"));

        // Removing an id a second time fails with code 10002 and echoes the id, and asking for a
        // list holding any unknown id fails with the same code.
        d.send(0, "removeDownload", "{\"downloadID\": \"a\"}");
        JSONObject error = d.answer(0, "error").getJSONObject("result");
        assertEquals(10002, error.getInt("errorCode"));
        assertEquals("a", error.getString("downloadID"));
        d.send(0, "getDownloadInfo", "{\"downloadIDs\": [\"b\", \"zz\"]}");
        assertEquals(10002, d.answer(0, "error").getJSONObject("result").getInt("errorCode"));
    }
}
