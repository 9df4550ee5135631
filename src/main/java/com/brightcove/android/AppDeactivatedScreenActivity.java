/*
 * Shows a lock screen that renders deactivation HTML from the launching intent in a web view. Each
 * time the activity restarts it fetches the app status in the background with a cache manager.
 * onAppStatus either shows the newer deactivation HTML or starts KatamaDroid and closes this
 * screen; a null response changes nothing.
 */
package com.brightcove.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brightcove.android.util.Base64Coder;
import com.brightcove.android.util.Logger;
import com.google.inject.Inject;

public class AppDeactivatedScreenActivity extends BaseActivity implements FetchAppStatusCallback {

    private static Logger sLogger = new Logger(AppDeactivatedScreenActivity.class);

    /**
     * Filled by BaseActivity.onCreate through the application's injector.
     */
    @Inject
    AppConfig mAppConfig;

    /**
     * Created on the first getCacheManager call and reused after that.
     */
    CacheManager mCacheManager;

    WebView mLockScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sLogger.i("onCreate()");

        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features are fixed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        sLogger.i("Application is being deactivated.");

        setContentView(R.layout.app_locked_screen);
        mLockScreen = findViewById(R.id.lock_screen);
        mLockScreen.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        WebSettings s = mLockScreen.getSettings();
        s.setJavaScriptEnabled(true);
        // The launching intent must carry extras holding the HTML under this key.
        String html = getIntent().getExtras().getString(
                "com.brightcove.android.katama.deactivation_html");
        sLogger.d("html: %s", html);

        // The HTML is Base64-encoded and loaded with encoding "base64", which loadData decodes
        // before rendering.
        mLockScreen.loadData(Base64Coder.encodeString(html), "text/html", "base64");
    }

    @Override
    protected void onRestart() {
        sLogger.i("onRestart()");

        super.onRestart();
        // The status is checked again each time the user comes back to this screen.
        startFetchAppStatusTask();
    }

    public CacheManager getCacheManager() {
        if (mCacheManager == null) {
            mCacheManager = new SharedPreferencedBackedCache(this);
        }
        return mCacheManager;
    }

    private void startFetchAppStatusTask() {
        FetchAppStatusAsyncTask t = new FetchAppStatusAsyncTask(this, this, mAppConfig,
                getCacheManager());
        t.execute();
    }

    @Override
    public void onAppStatus(FetchAppStatusResponse pResponse) {
        // A null response leaves the current lock screen showing.
        if (pResponse != null) {
            if (pResponse.isAppDeactivated()) {
                mLockScreen.loadData(Base64Coder.encodeString(pResponse.getDeactivationHTML()),
                        "text/html", "base64");
            } else {
                // Finishing removes the lock screen from the back stack once the app is active
                // again.
                startActivity(new Intent().setClass(getApplicationContext(), KatamaDroid.class));
                finish();
            }
        }
    }
}
