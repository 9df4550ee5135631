/*
 * Sends plugin commands to view 0 and checks their effect on the activity and on the reply
 * returned to the page. Covered are full screen on and off, allowed orientations, where the ad
 * banner sits in the view's layout, and alert dialogs. Also covered are vibration and QR scanning,
 * where an external scan intent's activity result becomes the reply. Replies are read back as JSON
 * under the key ok or error.
 */
package com.brightcove.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 7, 9, 10 and 12: DisplayConfig, SetAdPolicy, alert and vibrate, GetQRCode. */
@RunWith(KatamaTestRunner.class)
public class PluginCommandsTest {

    /**
     * True when the window's FLAG_FULLSCREEN bit is set, checked apart from what isFullScreen
     * reports.
     */
    boolean fullScreenFlag(AppDriver d) {
        return (d.app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void entersAndLeavesFullScreen() throws Exception {
        AppDriver d = new AppDriver();
        d.send(0, "isFullScreen", "{}");
        assertFalse(d.answer(0, "ok").getBoolean("result"));
        // With hideStatusBar true, both the reported state and the window flag turn on;
        // exitFullScreen clears both.
        d.send(0, "enterFullScreen", "{\"hideStatusBar\": true}");
        d.send(0, "isFullScreen", "{}");
        assertTrue(d.answer(0, "ok").getBoolean("result"));
        assertTrue(fullScreenFlag(d));
        d.send(0, "exitFullScreen", "{}");
        d.send(0, "isFullScreen", "{}");
        assertFalse(d.answer(0, "ok").getBoolean("result"));
        assertFalse(fullScreenFlag(d));
        // enterFullScreen without hideStatusBar leaves the window flag unset.
        d.send(0, "enterFullScreen", "{}");
        assertFalse(fullScreenFlag(d));
    }

    @Test
    public void setsTheAllowedOrientations() {
        AppDriver d = new AppDriver();
        // Each pair gives a directions value and the expected requested orientation: 3 gives
        // landscape and 1 gives portrait. 1,3 together or all let the sensor choose, and 2 gives
        // portrait.
        String[][] cases = { { "3", "" + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE },
                { "1", "" + ActivityInfo.SCREEN_ORIENTATION_PORTRAIT },
                { "1,3", "" + ActivityInfo.SCREEN_ORIENTATION_SENSOR },
                { "all", "" + ActivityInfo.SCREEN_ORIENTATION_SENSOR },
                { "2", "" + ActivityInfo.SCREEN_ORIENTATION_PORTRAIT } };
        for (String[] c : cases) {
            d.send(0, "setAutorotateOrientations", "{\"directions\": \"" + c[0] + "\"}");
            // The directions value is the assertion message, so a failure names its case.
            assertEquals(c[0], Integer.parseInt(c[1]), d.app.getRequestedOrientation());
        }
    }

    @Test
    public void placesTheAdBannerAtTheTopOrBottomOrNowhere() {
        AppDriver d = new AppDriver();
        LinearLayout root = d.app.getViewStack().getChildView(0).getLinearLayout();
        // The ad code is trimmed (" a1 " becomes a1). With bottom, the web view stays first and
        // the AdView is added after it.
        d.send(0, "SetAdPolicy", "{\"should_show_ad\": true, \"ad_code\": \" a1 \", \"ad_position\": \"bottom\"}");
        assertEquals(2, root.getChildCount());
        assertSame(d.web(0), root.getChildAt(0));
        assertTrue(root.getChildAt(1) instanceof AdView);
        assertEquals("a1", d.app.getViewStack().getChildView(0).getAdPolicy().getAdCode());

        // A second SetAdPolicy moves the banner to the top ("Top" with a capital still counts) but
        // keeps the first ad code, a1.
        d.send(0, "SetAdPolicy", "{\"should_show_ad\": true, \"ad_code\": \"a2\", \"ad_position\": \"Top\"}");
        assertEquals(2, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof AdView);
        assertEquals("a1", d.app.getViewStack().getChildView(0).getAdPolicy().getAdCode());

        // should_show_ad false removes the banner, leaving only the web view.
        d.send(0, "SetAdPolicy", "{\"should_show_ad\": false}");
        assertEquals(1, root.getChildCount());
        assertSame(d.web(0), root.getChildAt(0));
    }

    @Test
    public void alertsAndVibrates() throws Exception {
        AppDriver d = new AppDriver();
        d.send(0, "alert", "{\"message\": \"Hello\"}");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Hello", shadowOf(dialog).getMessage());
        // No reply is sent while the dialog is open; tapping the positive button answers with an
        // empty object and closes the dialog.
        assertNull(d.answer(0, "ok"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals("{}", d.answer(0, "ok").toString());
        assertFalse(dialog.isShowing());

        d.send(0, "vibrate", "{}");
        // vibrate with no arguments runs the vibrator for 250 ms.
        assertEquals(250, shadowOf((Vibrator) d.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /**
     * Sends GetQRCode and returns the scan intent it started, so the test can feed a result back
     * to the activity.
     */
    Intent scan(AppDriver d) {
        d.send(0, "GetQRCode", "{}");
        Intent intent = shadowOf(d.app).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", intent.getAction());
        return intent;
    }

    @Test
    public void answersWithTheScannedCodeOrTheScannersFailure() throws Exception {
        AppDriver d = new AppDriver();
        // RESULT_OK with SCAN_RESULT is answered as ok with the scanned text.
        shadowOf(d.app).receiveResult(scan(d), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR text"));
        AppDriver.settle();
        assertEquals("QR text", d.answer(0, "ok").getString("result"));

        // A cancel becomes an error with ERROR_CODE_USER_CANCEL. Any other result code becomes an
        // error whose message starts with Unknown error, with no ok reply.
        shadowOf(d.app).receiveResult(scan(d), Activity.RESULT_CANCELED, null);
        AppDriver.settle();
        assertEquals(CommandResult.ERROR_CODE_USER_CANCEL, d.answer(0, "error").getJSONObject("result").getInt("errorCode"));

        shadowOf(d.app).receiveResult(scan(d), Activity.RESULT_FIRST_USER, null);
        AppDriver.settle();
        assertTrue(d.answer(0, "error").getJSONObject("result").getString("errorMessage").startsWith("Unknown error"));
        assertNull(d.answer(0, "ok"));
    }
}
