/*
 * Turns push-notification payloads carried by intents into pushnotification events on the view
 * stack. Payloads are checked in the intent that started the activity, in new intents, and in C2DM
 * receive broadcasts, which reach filterIntent only between onResume and onPause. When the
 * notification opened the activity, its id is stored under launchingNotificationId in the app
 * config until the next pause clears it.
 */
package com.brightcove.android.plugins;

import android.content.Intent;

import com.brightcove.android.Command;
import com.brightcove.android.CommandResult;
import com.brightcove.android.KatamaRuntimeException;
import com.brightcove.android.Plugin;
import com.brightcove.android.PushNotificationMessage;
import com.brightcove.android.c2dm.C2DMBroadcastReceiver;
import com.brightcove.android.c2dm.C2DMIntentFilter;
import com.brightcove.android.util.Logger;

public class C2DMPlugin extends Plugin implements C2DMIntentFilter {
	private static Logger sLogger = new Logger(C2DMPlugin.class);

	@Override
	public void initialize() {
		sLogger.i("initialize()");

		checkForPushNotification(getContext().getIntent(), true);
	}
	
	@Override
	public void onNewIntent(Intent pIntent) {
		sLogger.d("onNewIntent()");
		checkForPushNotification(pIntent, true);
	}
	
	@Override
	public boolean filterIntent(final Intent pIntent) {
		boolean filtered = false;
		
		// Broadcast payloads are processed later on the context's handler and marked as not
		// launching the app, so they never set launchingNotificationId. Only RECEIVE intents make
		// this filter return true.
		if ("com.google.android.c2dm.intent.RECEIVE".equals(pIntent.getAction())) {
			getContext().getHandler().post(new Runnable() {
					public void run() {
						checkForPushNotification(pIntent, false);
					}
				});
			filtered = true;
		}
		return filtered;
	}
	
	public CommandResult exec(Command pCommand) throws Exception {
		// No commands are offered to the JavaScript side, so any call is an error.
		throw new KatamaRuntimeException("C2DMPlugin.exec() should not be called.");
	}
	
    /**
     * Called when the activity comes to the foreground.
     */
    @Override
    public void onResume() {
        sLogger.d("onResume()");
        C2DMBroadcastReceiver.registerIntentFilter(this);
    }

    /**
     * Called when the activity is no longer in the foreground.
     * Stops filtering C2DM intents and clears the launching notification id.
     */
	@Override
    public void onPause() {
		sLogger.d("onPause()");
		C2DMBroadcastReceiver.unregisterIntentFilter(this);
		clearBCNotificationId();
    }

	public void clearBCNotificationId() {
		sLogger.i("Clearing window.bc_notificationId");
		getAppConfig().setProperty("launchingNotificationId", null);
	}
	
	void checkForPushNotification(Intent pIntent, boolean pAppLaunchedByNotification) {
		// Intents without a payload extra are ignored; errors in parsing or dispatching are
		// logged, not thrown.
		if ((pIntent != null) && (pIntent.getStringExtra("payload") != null)) {
			try {
				PushNotificationMessage message = new PushNotificationMessage(pIntent.getStringExtra("payload"));
				sLogger.d("Intent: " + pIntent + ", Message payload: " + pIntent.getStringExtra("payload"));
				message.setAppLaunched(pAppLaunchedByNotification);
				String notificationData = message.getPushNotificationEventData();
				String notificationId   = message.getId();

				if (pAppLaunchedByNotification) {
					sLogger.d("Setting appconfig ...");
					getAppConfig().setProperty("launchingNotificationId", notificationId);
				}

				// Messages without event data only set the id, and with no view stack the event is
				// dropped.
				if (notificationData != null) {
					if (getViewStack() != null) {
						sLogger.d("Dispatching pushnotification event.");
						getViewStack().dispatchEvent("pushnotification", notificationData);
					} else {
						sLogger.e("ViewStack is not instantiated when we try to send a pushing notification event.");
					}
				}
			} catch (Exception e) {
				sLogger.e(e, "Error processing intent for C2DM push notification.");
			}
		}
	}
}
