/*
 * Guice provider that builds a new C2DMessaging on every get(), with the sender read from
 * AppConfig's C2DM_EMAIL property.
 */
package com.brightcove.android.c2dm;

import com.brightcove.android.AppConfig;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class C2DMessagingProvider implements Provider<C2DMessaging> {

    private final AppConfig mAppConfig;

    @Inject
    public C2DMessagingProvider(AppConfig pAppConfig) {
        mAppConfig = pAppConfig;
    }

    @Override
    public C2DMessaging get() {
        return new C2DMessaging(mAppConfig.getStringProperty(AppConfig.C2DM_EMAIL));
    }
}
