/*
 * Checks two things: that the download manager wrapper turns each system download status into the
 * app's download state, and what a Download reports as its resource and failure reason. It also
 * checks that two download requests with the same id but different URLs are not equal.
 */
package com.brightcove.android.download;

import static org.junit.Assert.*;

import android.app.DownloadManager;

import com.brightcove.android.KatamaTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Job 16's rules: the system status of a download, and what it reports. */
@RunWith(KatamaTestRunner.class)
public class DownloadStatusTest {

    @Test
    public void mapsTheSystemStatusAndReportsTheResourceWhenAsked() throws Exception {
        DownloadManagerWrapper wrapper = new DownloadManagerWrapper(RuntimeEnvironment.getApplication());
        assertEquals(Download.DownloadState.QUEUED, wrapper.intToStatus(DownloadManager.STATUS_PENDING));
        assertEquals(Download.DownloadState.DOWNLOADING, wrapper.intToStatus(DownloadManager.STATUS_RUNNING));
        // A paused download counts as downloading; there is no separate paused state.
        assertEquals(Download.DownloadState.DOWNLOADING, wrapper.intToStatus(DownloadManager.STATUS_PAUSED));
        assertEquals(Download.DownloadState.COMPLETE, wrapper.intToStatus(DownloadManager.STATUS_SUCCESSFUL));
        assertEquals(Download.DownloadState.ERRORED, wrapper.intToStatus(DownloadManager.STATUS_FAILED));
        // Zero matches no system status here, so the mapping gives null.
        assertNull(wrapper.intToStatus(0));

        // With the last argument true, the JSON fileURI is the remote URL; once set false, it is
        // the local path.
        Download swapped = new Download("id", "http://r/x.mp4", "file:///l/x.mp4", 5, Download.DownloadState.COMPLETE, true);
        assertEquals("http://r/x.mp4", swapped.toJSON().getString("fileURI"));
        swapped.setSwapFileURIForResource(false);
        assertEquals("file:///l/x.mp4", swapped.toJSON().getString("fileURI"));
        // A download with no reason set reports ERROR_UNKNOWN.
        assertTrue(swapped.toString().contains("reason=ERROR_UNKNOWN"));
        swapped.setReason(DownloadManager.ERROR_INSUFFICIENT_SPACE);
        assertTrue(swapped.toString().contains("reason=ERROR_INSUFFICIENT_SPACE"));

        DownloadRequest loaded = new DownloadRequest("id", null, null, null, false, false);
        assertFalse(new DownloadRequest("id", "http://r/x.mp4", null, null, false, false).equals(loaded));
    }
}
