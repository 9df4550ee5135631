/*
 * Base activity that tells KatamaApplication when a component is created or destroyed and when an
 * activity starts or stops. After super.onCreate it injects this activity's members through the
 * application's injector.
 */
package com.brightcove.android;

import android.app.Activity;
import android.os.Bundle;

import com.brightcove.android.util.Logger;
import com.google.inject.Injector;

public class BaseActivity extends Activity {

	Logger sLogger = new Logger(BaseActivity.class);

	public KatamaApplication getKatamaApplication() {
		// The cast requires the app's Application class to be KatamaApplication.
		return (KatamaApplication) getApplication();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sLogger.i("onCreate, %s", this.getClass().getName());

		super.onCreate(savedInstanceState);
		getKatamaApplication().onComponentCreate();
		// Injection runs after onComponentCreate, so a subclass's @Inject fields are set once
		// super.onCreate returns.
		getInjector().injectMembers(this);
	}

	@Override
	public void onStart() {
		sLogger.i("onStart, %s", this.getClass().getName());
		super.onStart();
		getKatamaApplication().onActivityStart();
	}

	@Override
	public void onStop() {
		sLogger.i("onStop, %s", this.getClass().getName());
		super.onStop();
		getKatamaApplication().onActivityStop();
	}

	@Override
	public void onDestroy() {
		sLogger.i("onDestroy, %s", this.getClass().getName());
		super.onDestroy();
		// Counted down after the platform teardown, mirroring onComponentCreate in onCreate.
		getKatamaApplication().onComponentDestroy();
	}

	protected Injector getInjector() {
		return getKatamaApplication().getInjector();
	}
}
