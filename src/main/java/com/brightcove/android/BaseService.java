/*
 * IntentService base that tells KatamaApplication when it is created or destroyed and injects its
 * members in onCreate, as BaseActivity does. onHandleIntent ignores every intent unless a subclass
 * overrides it.
 */
package com.brightcove.android;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.brightcove.android.util.Logger;
import com.google.inject.Injector;

public class BaseService extends IntentService {

    private static Logger sLogger = new Logger(BaseService.class);

    public BaseService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        sLogger.i("onCreate, %s", this.getClass().getName());
        super.onCreate();
        getKatamaApplication().onComponentCreate();
        getInjector().injectMembers(this);
    }

    @Override
    public void onDestroy() {
        sLogger.i("onDestroy, %s", this.getClass().getName());
        super.onDestroy();
        getKatamaApplication().onComponentDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    protected Injector getInjector() {
        Application app = getApplication();
        // Logs the application's class name before the cast in getKatamaApplication.
        Log.i("BaseService", "App: " + app.getClass().getName());
        return getKatamaApplication().getInjector();
    }

    private KatamaApplication getKatamaApplication() {
        return (KatamaApplication) getApplication();
    }
}
