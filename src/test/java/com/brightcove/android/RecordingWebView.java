package com.brightcove.android;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView, keeping every URL loaded into it rather than only the last.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    /**
     * Every URL passed to loadUrl, in order. The super call still keeps the last one for
     * getLastLoadedUrl.
     */
    public final List<String> urls = new ArrayList<String>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        urls.add(url);
        super.loadUrl(url);
    }
}
