/*
 * Counts live components and started activities to derive app-wide lifecycle events, and owns the
 * Guice injector. The first onComponentCreate builds the injector, injects mScope, enters that
 * scope and registers for push messages when pushNotificationEnabled is set; the last
 * onComponentDestroy exits the scope. Separately, onActivityStart and onActivityStop count started
 * activities and notify registered listeners when the count goes from 0 to 1 or back to 0.
 * getInjector is only meaningful after the first component has been created.
 */
package com.brightcove.android;

import android.app.Application;

import com.brightcove.android.c2dm.C2DMessaging;
import com.brightcove.android.dependency.ContextModule;
import com.brightcove.android.dependency.ContextScope;
import com.brightcove.android.util.Logger;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.List;

public class KatamaApplication extends Application implements Provider<Injector> {
	
	/**
	 * The callback used to notify application start and stop.
	 */
	public interface AppLifeCycleEventListener {
		public void onApplicationStart();
		public void onApplicationStop();
	}
	
	private static final Logger sLogger = new Logger(KatamaApplication.class);
	
	private Injector mInjector;
	
	@Inject @Named("ContextScope") 
	private ContextScope mScope;
	
	/**
	 * Number of activities between onActivityStart and onActivityStop; listeners hear start when
	 * it reaches 1 and stop when it returns to 0.
	 */
	int mSessionCounter = 0;
	/**
	 * Number of components between onComponentCreate and onComponentDestroy; the scope is entered
	 * while it is above zero.
	 */
	int mComponentCounter = 0;
	
	// list to keep the listener who registered this
	List<AppLifeCycleEventListener> mLifeCycleEventListeners = new ArrayList<AppLifeCycleEventListener>();
	
	
	@Override
	public void onCreate() {
		sLogger.i("onCreate()");
		
		super.onCreate();
	}
	
	/* (non-Javadoc)
	 * 
	 * @see com.google.inject.Provider#get() */
	@Override
	public com.google.inject.Injector get() {
		return getInjector();
	}
	
	/**
	 * Get Guice injector used in katama app.
	 * 
	 * @return com.google.inject.Injector instance
	 */
	public com.google.inject.Injector getInjector() {
		// mInjector stays null until the first onComponentCreate, so an earlier caller gets null
		// when assertions are disabled.
		assert mInjector != null;
		return mInjector;
	}
	
	
	private void createInjector() {
		mInjector = Guice.createInjector(new ContextModule(this));
		// Injects this instance's own fields, which is how mScope is set before
		// onApplicationCreate enters it.
		mInjector.injectMembers(this);
		sLogger.d("ContextScope: %s", mScope);
	}
	
	/**
	 * Register this listener to be called when the application starts or stops.
	 * @param listener
	 */
	public void registerLifeCycleEventListener(AppLifeCycleEventListener listener) {
		// Duplicates are ignored, so each listener gets one notification per transition.
		if (!mLifeCycleEventListeners.contains(listener)) {
			mLifeCycleEventListeners.add(listener);
		}
	}
	
	/**
	 * Unregister the listener {@link #registerLifeCycleEventListener(AppLifeCycleEventListener)}
	 * @param listener
	 */
	public void unregisterLifeCycleEventListener(AppLifeCycleEventListener listener) {
		mLifeCycleEventListeners.remove(listener);
	}
	
	void onComponentCreate() {
		sLogger.i("onActivityCreate(), %s", mComponentCounter);
		mComponentCounter ++;
		
		// Only the 0 to 1 transition builds the injector, and later components reuse it; if the
		// count drops to 0 and rises again, a new injector is created.
		if (mComponentCounter == 1) {
			onApplicationCreate();
		}
	}
	
	private void onApplicationCreate() {
		sLogger.i("onApplicationCreate()");
		createInjector();
		// Entering the scope must follow createInjector, because mScope is null until members are
		// injected.
		mScope.enter();
		
        AppConfig config = mInjector.getInstance(AppConfig.class);
        C2DMessaging c2dm = mInjector.getInstance(C2DMessaging.class);
        if (config.getBooleanProperty("pushNotificationEnabled")) {
        	c2dm.register(getApplicationContext());
        }

	}
	
	void onComponentDestroy() {
		mComponentCounter --;
		
		// Reaching zero exits the scope; the assert below only detects an unbalanced destroy after
		// that decision is made.
		if (mComponentCounter == 0) {
			onApplicationDestroy();
		}
		assert mComponentCounter >= 0;
	}
	
	private void onApplicationDestroy() {
	    sLogger.i("onApplicationDestroy()");
	    mScope.exit();
	}

	/**
	 * Should be called at onStart() during the application
	 */
	void onActivityStart() {
		mSessionCounter ++;
		// Example: A starts (1, start fired), B starts (2), A stops (1), B stops (0, stop fired);
		// moving between activities fires no stop as long as the next start comes before the
		// previous stop.
		if (mSessionCounter == 1) {
			onApplicationStart();
		}
	}
	
	void onActivityStop() {
		mSessionCounter --;
		if (mSessionCounter == 0) {
			onApplicationStop();
		}
		assert mSessionCounter >= 0;
	}

	void onApplicationStart() {
		sLogger.i("onApplicationStart()");
		
		for (AppLifeCycleEventListener listener: mLifeCycleEventListeners) {
			listener.onApplicationStart();
		}
	}

	void onApplicationStop() {
		sLogger.i("onApplicationStop()");
		for (AppLifeCycleEventListener listener: mLifeCycleEventListeners) {
			listener.onApplicationStop();
		}
	}
}
