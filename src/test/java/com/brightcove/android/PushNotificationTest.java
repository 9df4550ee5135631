/*
 * Checks push notifications. At start the app requests registration, and a launch intent carrying
 * a payload becomes a pushnotification event with appLaunched true. A broadcast message goes to
 * the page while the activity is resumed and to a status-bar notification while it is paused.
 * PushNotificationMessage refuses payloads lacking an id or an alert. PAYLOAD and assertPushed
 * provide the common message and the fields each event must carry.
 */
package com.brightcove.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Job 19: push notifications. */
@RunWith(KatamaTestRunner.class)
public class PushNotificationTest {

    /**
     * The tests read _b.id as the notification id, aps.alert as the message text and b as the
     * custom parameters.
     */
    static final String PAYLOAD = "{\"_b\": {\"id\": \"n1\"}, \"aps\": {\"alert\": \"Hello\"}, \"b\": {\"k\": \"v\"}}";

    static Intent message() {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", PAYLOAD);
    }

    /**
     * launched is whether the message arrived by starting or reopening the activity rather than
     * while it ran.
     */
    static void assertPushed(JSONObject event, boolean launched) throws JSONException {
        JSONObject result = event.getJSONObject("result");
        assertEquals("Hello", result.getString("message"));
        assertEquals("v", result.getJSONObject("parameters").getString("k"));
        assertEquals(launched, result.getBoolean("appLaunched"));
    }

    @Test
    public void registersAtStartAndTurnsALaunchingPayloadIntoAnEvent() throws Exception {
        // A launcher intent with the payload extra, like the tap intent of the notification
        // checked below.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("payload", PAYLOAD);
        AppDriver d = new AppDriver(launch);
        // Starting the app starts a REGISTER service intent that names the sender.
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("push@example.com", register.getStringExtra("sender"));

        // The notification id is written into the page before it is ready; the event itself is
        // checked only after ready(0).
        assertTrue(d.loaded(0).contains("javascript:window.bc_notificationID=\"n1\";"));
        d.ready(0);
        assertPushed(d.event(0, "pushnotification"), true);

        // A new intent carrying the payload but no action is also treated as a launch, so
        // appLaunched stays true.
        d.controller.newIntent(message().setAction(null));
        AppDriver.settle();
        assertPushed(d.event(0, "pushnotification"), true);
    }

    @Test
    public void aMessageGoesToTheRunningAppOrElseToANotification() throws Exception {
        AppDriver d = new AppDriver();
        d.ready(0);
        // While the activity runs, a broadcast message reaches the page with appLaunched false.
        d.app.sendBroadcast(message());
        AppDriver.settle();
        assertPushed(d.event(0, "pushnotification"), false);

        // After pause the page gets no event. A notification is posted instead, and its tap intent
        // opens KatamaDroidApp with the same payload.
        d.controller.pause();
        d.loaded(0).clear();
        d.app.sendBroadcast(message());
        AppDriver.settle();
        assertNull(d.event(0, "pushnotification"));
        NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Hello", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.brightcove.android.katama.KatamaDroidApp", tap.getComponent().getClassName());
        assertEquals(PAYLOAD, tap.getStringExtra("payload"));

        // After resume, messages reach the page again.
        d.controller.resume();
        d.app.sendBroadcast(message());
        AppDriver.settle();
        assertPushed(d.event(0, "pushnotification"), false);
    }

    @Test
    public void aMessageNeedsItsIdAndAlert() throws Exception {
        // A payload missing either _b.id or aps.alert throws JSONException.
        for (String bad : new String[] { "{\"aps\": {\"alert\": \"a\"}}", "{\"_b\": {\"id\": \"1\"}}" }) {
            try {
                new PushNotificationMessage(bad);
                fail(bad);
            } catch (JSONException expected) {
            }
        }
        // A b that is not an object is left out, so the event data holds only message and
        // appLaunched, which is true for a message built this way.
        PushNotificationMessage plain = new PushNotificationMessage("{\"_b\": {\"id\": \"1\"}, \"aps\": {\"alert\": \"a\"}, \"b\": 5}");
        assertEquals("{\"result\":{\"message\":\"a\",\"appLaunched\":true}}", plain.getPushNotificationEventData());
    }
}
