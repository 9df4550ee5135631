/*
 * Asks the C2DM service in the com.google.android.gsf package to register the app for the sender;
 * the answer comes back later as a REGISTRATION broadcast, which the receiver logs.
 */
package com.brightcove.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brightcove.android.util.Logger;

/**
 * Registers the app with the platform's C2DM service for the configured sender.
 */
public class C2DMessaging {
    private static final Logger sLogger = new Logger(C2DMessaging.class);

    private final String mSender;

    public C2DMessaging(String pSender) {
        mSender = pSender;
    }

    public void register(Context pContext) {
        sLogger.i("register(), sender: %s", mSender);
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage("com.google.android.gsf");
        // The empty broadcast PendingIntent goes in as "app" so the service can tell which
        // application is asking.
        intent.putExtra("app", PendingIntent.getBroadcast(pContext, 0, new Intent(), 0));
        intent.putExtra("sender", mSender);
        pContext.startService(intent);
    }
}
