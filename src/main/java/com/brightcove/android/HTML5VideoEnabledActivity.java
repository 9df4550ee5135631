/*
 * Contract for the host of HTML5 video playback: it receives the video view and its
 * WebChromeClient callback, supplies the poster and loading views, and gets MediaPlayer completion
 * and error events.
 */
package com.brightcove.android;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebChromeClient;

/**
 * Interface used as callback in HTML5 video feature. 
 */
public interface HTML5VideoEnabledActivity extends MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public void onShowVideoView(View view, WebChromeClient.CustomViewCallback callback);

    public Bitmap getDefaultVideoPoster();
    
    public View getVideoLoadingProgressView();
}
