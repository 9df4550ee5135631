/*
 * Hosts a JavaScript-enabled web view that sets window.bc_* globals in the page before each
 * ordinary load: native flag, first run, session start, manifest and launching notification id.
 * Each call to loadUrl with a non-javascript URL first issues these as javascript: URLs. Those
 * calls re-enter loadUrl and are skipped by the prefix check, so they never recurse. The
 * constructor sets up the clients, settings and the androidCommandQueue bridge, then registers
 * with AppConfig; destroy removes that registration. A change to launchingNotificationId pushes
 * the new value into the current page.
 */
package com.brightcove.android;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brightcove.android.plugins.SharedPreferenceHelper;
import com.brightcove.android.util.AndroidUtil;
import com.brightcove.android.util.Logger;
import com.brightcove.android.util.StringUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 
 * This class represents a main web view for the Katama Droid SDK.
 *
 */
public class KatamaWebView extends WebView implements AppConfig.AppConfigChangeListener {
    private static Logger sLogger = new Logger(KatamaWebView.class);
    
    final int mIndex;
    
    /**
     * Shared by every instance, so the first ordinary load through any view flips it and
     * bc_sessionStart is set once per process, not once per view.
     */
    static AtomicBoolean sSessionStartFlag = new AtomicBoolean();
    
    KatamaDroid mKatamaDroid;
    
    AppConfig mAppConfig;
    
    SharedPreferenceHelper mSharedPreferenceHelper;
    
    @SuppressLint("SetJavaScriptEnabled")
    public KatamaWebView(final KatamaDroid pKatamaDroid, final int pIndex, final AppConfig pAppConfig) {
        super(pKatamaDroid);
        mIndex = pIndex;
        mKatamaDroid = pKatamaDroid;
        mAppConfig = pAppConfig;
        mSharedPreferenceHelper = pKatamaDroid.getSharedPreferenceHelper();
        init();
        configSettings();
        // Paired with unregisterListener in destroy, so each discarded view must be destroyed to
        // drop its registration.
        mAppConfig.registerListener(this);
    }
    
    @SuppressLint("NewApi")
    public void init() {
        setWebViewClient(new KatamaWebClient(mKatamaDroid, this, mIndex));
        setWebChromeClient(new KatamaWebChromeClient(mKatamaDroid));
        if(!AndroidUtil.isIceCreamSandwichOrAbove()) {
            setInitialScale(100);
        } else {
            // Scales by screen density, e.g. density 1.5 gives 150 and 2.0 gives 200; the int cast
            // drops any fraction.
            float scale = getResources().getDisplayMetrics().density;  
            int initialScale = (int)(scale * 100);
            setInitialScale(initialScale);
        }
        setVerticalScrollBarEnabled(false);
        this.requestFocusFromTouch();
    }
    
    @SuppressLint({"SetJavaScriptEnabled","NewApi"})
    public void configSettings() {
        // We need javascript support
        WebSettings setting = getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        // Some of APIs has to be enabled manually
        setting.setDatabaseEnabled(true);
        setting.setDatabasePath("/data/data/" + mKatamaDroid.getPackageName() + "/databases");
        setting.setDomStorageEnabled(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Register Android Command Queue
        bindAndroidCommandQueue();
    }
    
    private void bindAndroidCommandQueue() {
        PluginManager pluginManager = mKatamaDroid.getPluginManager();
        PluginManager.PluginManagerWrapper pluginManagerWrapper = pluginManager.new PluginManagerWrapper(mIndex);
        // Pages reach the plugin manager through window.androidCommandQueue, and the wrapper
        // carries this view's index.
        addJavascriptInterface(pluginManagerWrapper, "androidCommandQueue");
    }
    
    void beforeLoadUrl(final String pUrl) {
        // Skip JavaScript injection when load java script
        if (!pUrl.toLowerCase().startsWith("javascript")) {
            setIsNativeFlag();
            setFirstRunFlag();
            setSessionStartFlag();
            setManifestObject();
            setPushNotificationId();
        }
    }
    
    @Override
    public void loadUrl(final String pUrl) {
        beforeLoadUrl(pUrl);
        // The page itself is requested only after the injection calls above.
        super.loadUrl(pUrl);
    }
    
    public int getIndex() {
        return mIndex;
    }
    
    /**
     * This method set session start javascript
     */
    void setSessionStartFlag() {
        if(sSessionStartFlag.compareAndSet(false, true)) {
            loadUrl("javascript:window.bc_sessionStart=true;");
        }
    }
    
    void setPushNotificationId() {
        sLogger.d("setPushNotificationId()");
        
        String notificationId = mAppConfig.getStringProperty("launchingNotificationId");
        // An empty or missing id becomes the JavaScript value undefined; otherwise quote wraps and
        // escapes it, e.g. abc gives window.bc_notificationID="abc";.
        String notificationIdValue =
                StringUtil.isEmptyString(notificationId) ? "undefined" : JSONObject.quote(notificationId);
               sLogger.d("Setting bc_notificationId="+notificationIdValue);
        loadUrl("javascript:window.bc_notificationID=" + notificationIdValue + ";");
    }

    /**
     * This method set is native javascript
     */
    void setIsNativeFlag() {
        loadUrl("javascript:window.bc_isNative=true;");
    }
    
    /**
     * This method set is first run javascript
     */
    void setFirstRunFlag() {
        if (mSharedPreferenceHelper.checkAndCreateAppFirstRunFlag()) {
            loadUrl("javascript:window.bc_firstRun=true;");
        }
    }
    
    private void setManifestObject() {

        AppManifest mf = mKatamaDroid.getManifest();

        // Only a manifest holding JSON text is exposed, and that text is assigned as a JavaScript
        // object literal; the JSON parser stores its input, while the DOM parser never sets it.
        if (!StringUtil.isEmptyString(mf.getJsonString())) {
                this.loadUrl("javascript:window.bc_configurations=" + mf.getJsonString());
        } // else there is no JSON manifest to expose

    }

    @Override
    public void onPropertyChange(String pPropertyName, Object pPropertyValue) {
        // Updates the page already loaded instead of waiting for the next loadUrl.
        if("launchingNotificationId".equals(pPropertyName)) {
            setPushNotificationId();
        }
    }
    
    @Override
    public void destroy() {
        mAppConfig.unregisterListener(this);
        super.destroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        // WebView.onPause and onResume exist from API 11, so older releases skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.onPause();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.onResume();
        }
    }
    
}
