/*
 * Receives C2DM broadcasts: registration results are only logged, and each message is first
 * offered to the filters in a static list, then turned into a notification when no filter takes
 * it. Filters are added and removed through static synchronized methods. These share the class
 * lock with the filtering, so the list never changes while a message is being offered. The
 * notification carries the raw payload back to the app's launch activity.
 */
package com.brightcove.android.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brightcove.android.PushNotificationMessage;
import com.brightcove.android.R;
import com.brightcove.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers each received C2DM message to the registered filters; when none takes it, because the
 * app is not in front, posts a notification whose tap starts the app with the message's payload.
 */
public class C2DMBroadcastReceiver extends BroadcastReceiver {
    private static final Logger sLogger = new Logger(C2DMBroadcastReceiver.class);

    private static final List<C2DMIntentFilter> sFilters = new ArrayList<C2DMIntentFilter>();

    public static synchronized void registerIntentFilter(C2DMIntentFilter pFilter) {
        // The contains check keeps a filter from being listed twice, so one unregister call takes
        // it out completely.
        if (!sFilters.contains(pFilter)) {
            sFilters.add(pFilter);
        }
    }

    public static synchronized void unregisterIntentFilter(C2DMIntentFilter pFilter) {
        sFilters.remove(pFilter);
    }

    private static synchronized boolean filter(Intent pIntent) {
        // Stops at the first filter that takes the intent, so later filters never see it and the
        // order of registration decides which one wins.
        for (C2DMIntentFilter filter : sFilters) {
            if (filter.filterIntent(pIntent)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(pIntent.getAction())) {
            sLogger.i("Registration: %s, error: %s", pIntent.getStringExtra("registration_id"),
                    pIntent.getStringExtra("error"));
        } else if (!filter(pIntent)) {
            notify(pContext, pIntent.getStringExtra("payload"));
        }
    }

    private void notify(Context pContext, String pPayload) {
        try {
            String alert = new PushNotificationMessage(pPayload).getAlert();
            // The payload rides on the launch intent. NEW_TASK is needed to start an activity from
            // a receiver's context, and SINGLE_TOP lets a running top instance take the intent
            // instead of starting a second copy.
            Intent launch = pContext.getPackageManager()
                    .getLaunchIntentForPackage(pContext.getPackageName())
                    .putExtra("payload", pPayload)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT and notification id 0 mean each new message
            // replaces the previous notification and its payload instead of adding another.
            Notification notification = new Notification.Builder(pContext)
                    .setSmallIcon(R.drawable.ic_push_notification)
                    .setContentTitle(pContext.getString(R.string.katama_app_name))
                    .setContentText(alert)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(pContext, 0, launch,
                            PendingIntent.FLAG_UPDATE_CURRENT))
                    .build();
            ((NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(0, notification);
        } catch (Exception e) {
            // Any exception, from reading the payload to a missing launch intent, ends here and is
            // only logged, not rethrown out of onReceive.
            sLogger.e(e, "Not a push notification payload: %s", pPayload);
        }
    }
}
