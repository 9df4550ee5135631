/*
 * Forwards a WebView's HTML5 video hooks to a host activity: a full-screen custom view goes to
 * onShowVideoView, hiding it calls the host's onCompletion, and the poster and loading view come
 * from the host. JavaScript alerts become toasts.
 */
package com.brightcove.android;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.brightcove.android.util.Logger;

/**
 * WebChromeClient subclass to handle HTML5 video.
 */
public class KatamaWebChromeClient extends WebChromeClient {
    private static final Logger sLogger = new Logger(KatamaWebChromeClient.class);

    private final HTML5VideoEnabledActivity mHostActivity; 

    public KatamaWebChromeClient(HTML5VideoEnabledActivity html5VideoEnabled) {
        mHostActivity = html5VideoEnabled;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {
        sLogger.i("onJsAlert()");
        // The alert is confirmed at once so the page's script goes on; the message shows as a
        // short toast, and returning true marks the alert handled so no dialog appears.
        result.confirm();
        Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public View getVideoLoadingProgressView() {
        return mHostActivity.getVideoLoadingProgressView();
    }
    
    @Override
    public Bitmap getDefaultVideoPoster() {
        return mHostActivity.getDefaultVideoPoster();
    }

  
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        sLogger.i("onShowCustomView()");
        // The host keeps the callback and calls onCustomViewHidden on it when it puts its own
        // content back.
        super.onShowCustomView(view, callback);
        mHostActivity.onShowVideoView(view, callback);
    }
    
    @Override
    public void onHideCustomView() {
        sLogger.i("onHideCustomView()");
        // The host puts its main content back, as when the video ends.
        super.onHideCustomView();
        mHostActivity.onCompletion(null);
    }

}
