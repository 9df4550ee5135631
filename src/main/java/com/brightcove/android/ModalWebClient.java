/*
 * Keeps http and https navigation inside the host view given at construction and reports it as
 * handled; any other scheme, or null, gets the default WebViewClient answer.
 */
package com.brightcove.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brightcove.android.util.Logger;

/**
 * This class represents a modal web browser client.
 *
 */
public class ModalWebClient extends WebViewClient {
    
    private static final Logger sLogger = new Logger(ModalWebClient.class);
    
    private final WebView mWebView;
    
    /**
     * @param pWebView the host {@link WebView}
     */
    public ModalWebClient(final WebView pWebView) {
        mWebView = pWebView;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(final WebView pView, final String pUrl) {
        sLogger.i("shouldOverrideUrlLoading(), url: " + pUrl);
        boolean r = true;
        if (pUrl != null && (pUrl.startsWith("http://") || pUrl.startsWith("https://"))){
            // Loads into the stored host view, which need not be the pView that raised the
            // request.
            mWebView.loadUrl(pUrl);
        } else {
            r = super.shouldOverrideUrlLoading(pView, pUrl);
        }
        return r;
    }
}
