/*
 * Wraps a KatamaWebView in a vertical LinearLayout and adds a banner ad view above or below it
 * whenever the current ad policy says to show ads. It forwards navigation, cache and lifecycle
 * calls to the web view. JavaScript sent before viewIsReady is held in a queue and flushed in
 * order once the page signals readiness; reload clears the queue and resets readiness, so later
 * scripts wait for the next signal. Focus changes send a focus or blur event to the page, reload a
 * displayed ad, and resume or pause the web view. The ad layout changes only through setAdPolicy.
 */
package com.brightcove.android;

import android.graphics.Picture;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.brightcove.android.plugins.AdPolicy;
import com.brightcove.android.util.Logger;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.LinkedList;

/**
 * KatamaDroid (WebView) don't need to know if there is a Ad policy,
 * so this class is introduced to:
 * 
 * . hold KatamaWebView
 * . act as a proxy of WebView 
 * . glue WebView and a AdView
 * 
 */
public class AdEnabledWebView {
    
    private static final Logger sLogger = new Logger(AdEnabledWebView.class);
    
    public static final String PUSH_NOTIFICATION_EVENT = "pushnotification";
    /**
     * Event names that sendViewEvent picks when the view gains or loses focus.
     */
    static final String VIEW_FOCUS_EVENT = "viewfocus";
    static final String VIEW_BLUR_EVENT = "viewblur";
    
    /**
     * Position of this view, passed in by the constructor and returned by getIndex; -1 only before
     * construction finishes.
     */
    int mIndex = -1;
    /**
     * While false, dispatchJavaScriptIfViewIsReady queues scripts instead of running them;
     * viewIsReady sets it true and reload sets it back to false.
     */
    boolean mViewIsReady = false;
    /**
     * Scripts waiting for readiness, kept in arrival order so viewIsReady runs them in the order
     * they were dispatched.
     */
    LinkedList<String> mJavaScriptQueue = new LinkedList<String>();
    
    KatamaWebView mWebView;
    KatamaDroid mKatamaDroid;
    AppConfig mAppConfig;
    
    /** 
     * Hold the root that contains WebView and Ad. mRootLayout contains mAdView
     * and mWebView if and only if mAdPolicy is valid.
     */
    LinearLayout mRootLayout;
    
    /**
     * Null until setAdPolicy is called; an ad counts as displayed only when this is non-null,
     * getShowAds is true and mAdView exists.
     */
    AdPolicy mAdPolicy;
    /**
     * Created once by initAdView for the first policy that shows ads and reused afterwards, so its
     * ad code comes from that first policy.
     */
    AdView mAdView;
    JSBridge mJSBridge;
    
    /**
     * Builds a fresh layout and web view, using the activity as their context.
     */
    public AdEnabledWebView(String pURL, int pIndex, KatamaDroid pKatamaDroid, AppConfig pAppConfig) {
        this(pURL, pIndex, pKatamaDroid, new LinearLayout(pKatamaDroid), 
                new KatamaWebView(pKatamaDroid, pIndex, pAppConfig), pAppConfig);
    }
        
    /**
     * Layout and web view arrive as parameters, so they can be supplied from outside; loading pURL
     * is the last step, after the web view is in the layout.
     */
    public AdEnabledWebView(String pURL, int pIndex, KatamaDroid pKatamaDroid, 
            LinearLayout pLinearLayout, KatamaWebView pWebView, AppConfig pAppConfig) {
        
        mIndex = pIndex;

        mKatamaDroid = pKatamaDroid;
        mAppConfig = pAppConfig;

        mRootLayout = pLinearLayout;
        mWebView = pWebView;
        
        // Every script, event and callback for this view goes through this bridge.
        mJSBridge = mKatamaDroid.getJSBridge();
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
        mRootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        
        // The weight of 1.0 gives the web view all the height left over by a WRAP_CONTENT ad view
        // in the same vertical layout.
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, 1.0f));
        
        mRootLayout.addView(mWebView);
        
        pWebView.loadUrl(pURL);
    }
    
    /**
     * The focus or blur event is sent before pausing, so on blur it is dispatched or queued while
     * the web view is still running; on gain, a displayed ad is reloaded before the web view
     * resumes.
     */
    public void onFocusChanged(boolean pGainFocus) {
        sLogger.d("onFocusChanged(), gainFocus: %s", pGainFocus);
        sendViewEvent(pGainFocus);
        if(pGainFocus){
            if(isDisplayingAd()) {
                refreshAd();
            }
            
            onResume();
        }
        else {
            onPause();
        }
    }

    private void initAdView() {
        sLogger.d("initAdView()");
        
        // An existing ad view is kept, so repeated policy changes never create a second one.
        if(mAdView == null) {
            mAdView = new AdView(mKatamaDroid, AdSize.BANNER, mAdPolicy.getAdCode());
            mAdView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
    
    private void refreshAd() {
        // Does nothing when no ad is displayed, so it can be called in any state.
        if(isDisplayingAd()) {
            sLogger.d("refreshAd()");
            mAdView.loadAd(mAdPolicy.getAdRequest());
        }
    }

    private boolean isDisplayingAd() {
        return (mAdPolicy != null) && (mAdPolicy.getShowAds()) && (mAdView != null);
    }
    
    public int getIndex() {
        return mIndex;
    }
    
    public AdPolicy getAdPolicy() {
        return mAdPolicy;
    }
    
    public LinearLayout getLinearLayout() {
        return mRootLayout;
    }
    
    /**
     * Each call reapplies the layout; passing null detaches the ad view.
     */
    public void setAdPolicy(AdPolicy pAdPolicy) {
        sLogger.d("setAdPolicy(), adPolicy: %s", pAdPolicy);
        mAdPolicy = pAdPolicy;
        adPolicyChanged();
    }

    /**
     * mAdPolicy changed, app need uptate mRootLayout(add or delete AdView from mRootLayout).
     */
    private void adPolicyChanged() {
        
        // With no policy or ads turned off, only the ad view is detached; the AdView object stays
        // for reuse if ads come back.
        if ((mAdPolicy == null) || (!mAdPolicy.getShowAds())) {
            tryToRemoveAd();
        } else {
            initAdView();

            // Rebuilds the layout for the chosen position; a position matching neither case leaves
            // the layout as it was, yet an ad is still loaded below.
            switch (mAdPolicy.getAdPosition()) {
            case TOP:
                putAdOnTop();
                break;
            case BOTTOM:
                putAdAtBottom();
                break;
            }
            // A fresh ad request is made every time a policy that shows ads is set.
            mAdView.loadAd(mAdPolicy.getAdRequest());
        }
    }

    private void putAdAtBottom() {
        sLogger.d("putAdAtBottom()");
        // Clearing all children first means switching positions never adds the ad view twice or
        // leaves it in its old spot.
        mRootLayout.removeAllViews();
        mRootLayout.addView(mWebView);
        mRootLayout.addView(mAdView);
    }

    private void putAdOnTop() {
        sLogger.d("putAdOnTop()");
        mRootLayout.removeAllViews();
        mRootLayout.addView(mAdView);
        mRootLayout.addView(mWebView);
    }

    private void tryToRemoveAd() {
        sLogger.d("tryToRemoveAd()");
        
        mRootLayout.removeView(mAdView);
    }
    
    public boolean canGoBack() {
        return mWebView.canGoBack();
    }
    
    public void goBack() {
        mWebView.goBack();
    }
    
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }
    
    /**
     * Queued scripts are dropped because the page they were meant for is being replaced; anything
     * dispatched now waits for the next viewIsReady.
     */
    public void reload() {
        mViewIsReady = false;
        mJavaScriptQueue.clear();
        if (mWebView != null) {
            mWebView.reload();
        }
    }
    
    /**
     * @return root view (mRootLayout)
     */
    public View getRoot() {
        return mRootLayout;
    }
    
    public ViewParent getParent() {
        return mRootLayout.getParent();
    }
    
    public String getTitle() {
        return mWebView.getTitle();
    }
    
    public Picture capturePicture() {
        return mWebView.capturePicture();
    }
    
    public void dispatchEvent(String pEventName) {
        dispatchEvent(pEventName, null);
    }
    
    /**
     * The bridge builds the dispatch script; it then runs at once or is queued depending on
     * readiness.
     */
    public void dispatchEvent(String pEventName, String pEventData) {
        String js = mJSBridge.constructEventDispatchJSCode(pEventName, pEventData);
        dispatchJavaScriptIfViewIsReady(js);
    }
    
    /**
     * Unlike events, callbacks go straight to the bridge without checking readiness.
     */
    public void dispatchCallback(String pCallbackId, String pResultData) {
        mJSBridge.dispatchCallback(mWebView, pCallbackId, pResultData);
    }
    
    //javascript:window.location.hash='#accessibility';
    public void changeHash(String pHashID) {
        String js = "javascript:window.location.hash='#" + pHashID + "';";
        // The hash change is queued like any other script until the page is ready.
        dispatchJavaScriptIfViewIsReady(js);
    }
    
    public void dispatchJavaScript(String pJavaScript) {
        dispatchJavaScriptIfViewIsReady(pJavaScript);
    }
    
    /**
     * Shared path for dispatchEvent, changeHash and dispatchJavaScript.
     */
    void dispatchJavaScriptIfViewIsReady(String pJavaScript) {
        if (mViewIsReady) {
            mJSBridge.dispatchJavaScript(mWebView, pJavaScript);
        } else {
            mJavaScriptQueue.add(pJavaScript);
        }
    }
    
    /**
     * Queued scripts run in the order they were added and the queue is emptied; a second call only
     * logs an error and runs nothing.
     */
    public void viewIsReady() {
        if (mViewIsReady) {//already ready
            //warning
            sLogger.e("viewIsReady() is called more than once.");
        } else {
            mViewIsReady = true;
            //dispatch java script
            for (String js : mJavaScriptQueue) {
                mJSBridge.dispatchJavaScript(mWebView, js);
            }
            mJavaScriptQueue.clear();
        }
    }
    
    public void clearCache() {
        if(mWebView != null) {
            mWebView.clearHistory();
            // Passing true also removes the web view's cached files on disk, not just those in
            // memory.
            mWebView.clearCache(true);
        }
    }
    
    private void sendViewEvent(boolean pGainFocus) {
        dispatchEvent(pGainFocus ? VIEW_FOCUS_EVENT : VIEW_BLUR_EVENT);
    }
    
    public void destroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
    }
    
    public void onPause() {
        if(mWebView != null) {
            mWebView.onPause();
        }
    }
    
    public void onResume() {
        if(mWebView != null) {
            mWebView.onResume();
        }
    }
    
}
