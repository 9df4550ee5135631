/*
 * Guice module that wires the application's shared objects. It creates one ContextScope, registers
 * it as the implementation of @ContextScoped, and also binds it under the name "ContextScope" so
 * other code can inject that same instance. The installation id, system services, Handler and
 * EventBus are created eagerly while configure runs and are bound as fixed instances. Everything
 * else is bound to providers or implementation classes resolved at injection time.
 */
package com.brightcove.android.dependency;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;

import com.brightcove.android.AppConfig;
import com.brightcove.android.AppManifest;
import com.brightcove.android.CacheManager;
import com.brightcove.android.Installation;
import com.brightcove.android.ManifestDOMParser;
import com.brightcove.android.ManifestFactory;
import com.brightcove.android.ManifestFactoryImpl;
import com.brightcove.android.ManifestJSONParser;
import com.brightcove.android.ManifestParser;
import com.brightcove.android.SharedPreferencedBackedCache;
import com.brightcove.android.c2dm.C2DMessaging;
import com.brightcove.android.c2dm.C2DMessagingProvider;
import com.google.common.eventbus.EventBus;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

public class ContextModule extends AbstractModule {

	final Application application;

	public ContextModule(Application app) {
		this.application = app;
	}

    @Override
    protected void configure() {
        // This single instance serves both as the scope and as the named binding, so anything
        // injecting it controls the same scope.
        ContextScope scope = new ContextScope();
        bindScope(ContextScoped.class, scope);
        bind(ContextScope.class)
        		.annotatedWith(Names.named("ContextScope"))
        		.toInstance(scope);
        bind(Application.class).toInstance(application);
        // Injecting Context yields the application context. AppConfigProvider instead takes the
        // Application and uses its base context.
        bind(Context.class).toInstance(application.getApplicationContext());
        bind(AppManifest.class).toProvider(ManifestProvider.class);

        // The id is computed once here and bound under "InstallationId", which AppConfigProvider's
        // constructor requires.
        String installationId = Installation.id(application);

        bind(String.class).annotatedWith(Names.named("InstallationId")).toInstance(installationId);
        AlarmManager am = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        LocationManager lm = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);

        bind(AlarmManager.class).toInstance(am);
        bind(LocationManager.class).toInstance(lm);

        // new Handler() attaches to the Looper of the thread running configure, so the injector
        // must be built on a thread that has one.
        Handler handler = new Handler();
        bind(Handler.class).toInstance(handler);
        // One EventBus is shared by every injection point, so posters and subscribers meet on the
        // same bus.
        EventBus eventBus = new EventBus();
        bind(EventBus.class).toInstance(eventBus);
        // Because AppConfigProvider re-parses on every get, this scope is what limits how often
        // the asset is read.
        bind(AppConfig.class).toProvider(AppConfigProvider.class).in(ContextScoped.class);
        bind(C2DMessaging.class).toProvider(C2DMessagingProvider.class).in(ContextScoped.class);
        // The two parser bindings differ only by name, so injection points must say @Named("JSON")
        // or @Named("DOM").
        bind(ManifestParser.class).annotatedWith(Names.named("JSON")).to(ManifestJSONParser.class);
        bind(ManifestParser.class).annotatedWith(Names.named("DOM")).to(ManifestDOMParser.class);
        bind(ManifestFactory.class).to(ManifestFactoryImpl.class);
        bind(CacheManager.class).to(SharedPreferencedBackedCache.class);
    }
}
