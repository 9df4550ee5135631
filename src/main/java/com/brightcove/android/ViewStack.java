package com.brightcove.android;

import android.graphics.Picture;
import android.widget.LinearLayout;

import com.brightcove.android.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * Maintains a collection of view-based tabs, as well as the currently active
 * one. Each view is associated with a single integer. The view with index 0
 * is the home view.
 * 
 * 
 */
public class ViewStack implements Iterable<AdEnabledWebView> {

    /**
     * A singleton logger that can be used throughout the application when
     * debugging.
     */
    private static final Logger sLogger = new Logger(ViewStack.class);

    /**
     * The maximum size of the navigation view stack's history (not enforced).
     */
    final int MAX_HISTORY = 99;

    /**
     * The fixed position for the home view.
     */
    final int HOME_VIEW_INDEX = 0;

    /**
     * The Katama application which created and uses this stack.
     */
    final KatamaDroid mKatamaDroid;

    /**
     * The general application configuration, passed to every child WebView
     * created by this stack.
     */
    final AppConfig mAppConfig;

    /**
     * JSBridge instance given at construction.
     */
    final JSBridge mJSBridge;

    /**
     * The chronological history of view tabs.
     */
    Stack<Integer> mHistory = new Stack<Integer>();

    /**
     * The set of child webviews.
     */
    Map<Integer, AdEnabledWebView> mChildViews = new HashMap<Integer, AdEnabledWebView>(5);

    /**
     * The set of JavaScript events that are waiting to be dispatched.
     */
    Map<Integer, JSEvent> mJSEvents = new HashMap<Integer, JSEvent>(1);

    /**
     * Index of the view currently active in the stack.
     */
    int mIndex = -1;

    /**
     * Creates a new {@link ViewStack}.
     * 
     * @param pKatama
     *            The Katama application which created and uses this stack.
     * @param pAppConfig
     *            The general application configuration.
     * @param pJSBridge
     *            JSBridge instance.
     */
    public ViewStack(KatamaDroid pKatama, AppConfig pAppConfig, JSBridge pJSBridge) {
        mKatamaDroid = pKatama;
        mAppConfig = pAppConfig;
        mJSBridge = pJSBridge;
    }

    /**
     * Creates a new {@link ViewStack}.
     * 
     * @param pKatama
     *            The Katama application which created and uses this stack.
     * @param pAppConfig
     *            The general application configuration.
     */
    public ViewStack(KatamaDroid pKatama, AppConfig pAppConfig) {
        this(pKatama, pAppConfig, new JSBridge());
    }

    /**
     * Get the currently active child view.
     * 
     * @return The currently active child webview.
     */
    public AdEnabledWebView getCurrentView() {
        // Returns null before any view has been shown, because mIndex starts at -1.
        return mChildViews.get(mIndex);
    }

    /**
     * Get the currently active child view's index.
     * 
     * @return The currently active child webview's index.
     */
    public int getCurrentViewIndex() {
        return mIndex;
    }

    /**
     * Change the child view to "go back" to the previously active one, or
     * finish the activity if there is none.
     */
    public void goBack() {
        // The bottom entry is the first view shown, so backing out of it finishes the activity
        // rather than leaving an empty screen.
        if (mHistory.size() > 1) {
            mHistory.pop();
            // The change is forced so the view is re-shown even if mIndex already equals the
            // target.
            changeView(mHistory.peek(), true);
        } else {
            mHistory.clear();
            mKatamaDroid.finish();
        }
    }

    /**
     * Change the child view to "go forward" to home view.
     */
    public void goForwardToHomeView() {
        goForwardTo(HOME_VIEW_INDEX);
    }

    /**
     * Change the current view to the new child view with the specific viewIndex.
     * 
     * @param viewIndex
     */
    public synchronized void goForwardTo(int viewIndex) {
        // Change view first
        boolean changed = changeView(viewIndex);
        // History is only pushed when the view actually changed, so going to the current view
        // again adds no duplicate entry.
        if (changed) {
            doUpdateHistory(viewIndex);
        }
    }

    /**
     * Always builds a new view and replaces any existing entry. Callers check mChildViews first,
     * so it only runs for views not yet created.
     */
    private void makeSureViewIsCreated(int viewIndex) {
        AdEnabledWebView webView = new AdEnabledWebView(this.mKatamaDroid.getManifest().getViewUri(viewIndex), viewIndex,
                this.mKatamaDroid, this.mAppConfig);
        mChildViews.put(viewIndex, webView);
        // An event queued by dispatchEvent before this view existed is delivered once and then
        // removed. Only the latest queued event per view is kept.
        if (mJSEvents.containsKey(viewIndex)) {
            JSEvent jsEvent = mJSEvents.get(viewIndex);
            webView.dispatchEvent(jsEvent.eventName, jsEvent.eventData);
            mJSEvents.remove(viewIndex);
        }
    }

    private boolean changeView(int viewIndex) {
        return changeView(viewIndex, false);
    }

    /**
     * Show the child view with the given index in the main view, creating it
     * if needed. History is not updated here.
     * 
     * @param changeToViewIndex
     * @param forced
     *            Change even if the view is already the current one.
     * @return whether the view was changed.
     */
    private boolean changeView(int changeToViewIndex, boolean forced) {
        // Steps to show a view: create it if needed, take focus from the old view, replace the
        // main layout's only child, give focus to the new view, and only then update mIndex.
        boolean changed = false;
        sLogger.i("changeView(), viewIndex = %d", changeToViewIndex);
        if (forced || mIndex != changeToViewIndex) {
            if (!mChildViews.containsKey(changeToViewIndex)) {
                makeSureViewIsCreated(changeToViewIndex);
            }

            LinearLayout mainView = mKatamaDroid.findViewById(R.id.app_main_view);
            assert (mainView != null);

            // mIndex is -1 before the first change, so there is no previous view to take focus
            // from.
            if (mIndex >= 0) {
                getChildView(mIndex).onFocusChanged(false);
            }
            mainView.removeAllViews();
            sLogger.d("After remove, mainView.getChildCount(): %d", mainView.getChildCount());
            mainView.addView(getChildView(changeToViewIndex).getLinearLayout());
            getChildView(changeToViewIndex).onFocusChanged(true);

            mIndex = changeToViewIndex;
            changed = true;
        }

        return changed;
    }

    /**
     * Push the index of the child view onto the stack.
     * 
     * @param viewIndex
     *            The index of the child view to put on the stack.
     */
    protected void doUpdateHistory(int viewIndex) {
        // Only goForwardTo pushes history. goBack pops and does not push.
        sLogger.d("doUpdateHistory(), viewIndex: " + viewIndex);

        // Add specified index to the stack.
        this.mHistory.push(viewIndex);
        sLogger.d("WebViewStack history: " + this.mHistory.toString());
    }

    /**
     * Find the index of the child view based on its uri.
     * 
     * @param uri
     *            URI representing the given view.
     * @return The index of the child webview, given its URI.
     */
    public int getChildViewIdx(String uri) {
        // A result below 0 means the URI is unknown, and navigateToView ignores it.
        return mKatamaDroid.getManifest().getIndexFromUri(uri);
    }

    /**
     * Get the child view with the given index.
     * 
     * @param pViewIndex
     * @return the child view with given index from the view stack.
     */
    public AdEnabledWebView getChildView(int pViewIndex) {
        return this.mChildViews.get(pViewIndex);
    }

    /**
     * @return the size of the child views map.
     */
    public int size() {
        // Counts views created so far, not manifest entries or history depth.
        return this.mChildViews.size();
    }

    public void dispatchEventToCurrentView(String pEventName) {
        this.dispatchEvent(pEventName, null, this.getCurrentViewIndex());
    }

    public void dispatchEventToCurrentView(String pEventName, String pEventData) {
        this.dispatchEvent(pEventName, pEventData, this.getCurrentViewIndex());
    }

    /**
     * Fire the event to the top level view, which is the main html file.
     * 
     * @param pEventName
     *            Name of the event.
     * @param pEventData
     *            JSON stringified event description.
     */
    public void dispatchEvent(String pEventName, String pEventData) {
        dispatchEvent(pEventName, pEventData, HOME_VIEW_INDEX);
    }

    /**
     * Fire the event to the given view. If the view hasn't been created yet,
     * the event is queued and dispatched once the view is created. A negative
     * index targets the home view.
     * 
     * @param pEventName
     *            Name of the event.
     * @param pEventData
     *            JSON stringfied event description.
     * @param pWebViewIndex
     *            The index of the webview.
     */
    public void dispatchEvent(String pEventName, String pEventData, Integer pWebViewIndex) {
        sLogger.d("dispatchEvent(), %s, %s, %s", pWebViewIndex, pEventName, pEventData);

        // Any negative index, including -1 from getCurrentViewIndex before the first view is
        // shown, is sent to the home view.
        if (pWebViewIndex < 0) {
            pWebViewIndex = HOME_VIEW_INDEX;
        }

        AdEnabledWebView view;
        if (mChildViews.containsKey(pWebViewIndex)) {
            view = mChildViews.get(pWebViewIndex);
            view.dispatchEvent(pEventName, pEventData);
        } else {
            sLogger.d("Event: %s is deplayed", pEventName);
            // A later event for the same view replaces an earlier pending one.
            this.mJSEvents.put(pWebViewIndex, new JSEvent(pEventName, pEventData));
        }
    }

    public void refreshCurrentWebView() {
        // Focus is signalled again after reload. This throws if no view is current.
        getCurrentView().reload();
        getCurrentView().onFocusChanged(true);
    }

    /**
     * Returns a draw-able representation of the current view.
     */
    public Picture capturePicture() {
        return getCurrentView().capturePicture();
    }

    @Override
    public Iterator<AdEnabledWebView> iterator() {
        return this.mChildViews.values().iterator();
    }

    /**
     * Navigate forward to the child view for the given URI and, if a fragment
     * is given, change that view's fragment. Unknown URIs are ignored.
     * 
     * @param pURI
     *            URI of the view to show.
     * @param pFragment
     *            Fragment to set on the view, or null.
     */
    public void navigateToView(String pURI, String pFragment) {
        int idx = this.getChildViewIdx(pURI);
        if (idx >= 0) {
            this.goForwardTo(idx);
            if (pFragment != null) {
                // Runs after goForwardTo, so the view has been created by then.
                this.changeChildViewFragment(idx, pFragment);
            }
        }
    }

    /**
     * Change the hash of the page currently displayed in the given (by index)
     * child view.
     * 
     * @param idx
     *            The index of the view to change.
     * @param fragment
     *            The new hash to display in the view.
     */
    private void changeChildViewFragment(int idx, String fragment) {
        AdEnabledWebView webView = this.mChildViews.get(idx);
        webView.changeHash(fragment);
    }

    /**
     * Clears the current web view's cache and deletes the web view databases.
     */
    public void clearCache() {
        this.getCurrentView().clearCache();
        // The two database files are deleted by name through the activity.
        this.mKatamaDroid.deleteDatabase("webview.db");
        this.mKatamaDroid.deleteDatabase("webviewCache.db");
    }

    /**
     * Destroys all children and clears the history and pending events.
     */
    public void destroy() {
        // Every created view is destroyed, not only the current one. Afterwards mIndex still holds
        // its old value and getCurrentView returns null.
        for (AdEnabledWebView web : this.mChildViews.values()) {
            web.destroy();
        }

        this.mChildViews.clear();
        mHistory.clear();
        this.mJSEvents.clear();
    }

    public void onPause() {
        // The null check covers the state before any view is shown and the state after destroy().
        if(this.getCurrentView() != null){
            this.getCurrentView().onPause();
        }
    }

    public void onResume() {
        if(this.getCurrentView() != null){
            this.getCurrentView().onResume();
        }
    }

    public class JSEvent {
        final String eventName;
        final String eventData;

        public JSEvent(String pEventName, String pEventData) {
            this.eventName = pEventName;
            this.eventData = pEventData;
        }
    }
}
