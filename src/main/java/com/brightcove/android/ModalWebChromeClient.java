package com.brightcove.android;

import android.webkit.WebView;

import com.brightcove.android.util.Logger;
import com.google.common.eventbus.EventBus;

/**
 * This class extends a {@link KatamaWebChromeClient}
 *
 */
public class ModalWebChromeClient extends KatamaWebChromeClient {
    Logger sLogger = new Logger(ModalWebChromeClient.class);
    
    final ModalWebViewActivity mModalWebViewActivity;
    
    final EventBus mEventBus;
    
    /**
     * This is the constructor with {@link ModalWebViewActivity} argument.
     * 
     * @param pModalWebBrowserActivity the {@link ModalWebViewActivity}
     * @param pEventBus the event bus
     */
    public ModalWebChromeClient(final ModalWebViewActivity pModalWebBrowserActivity, final EventBus pEventBus) {
        super(pModalWebBrowserActivity);
        mModalWebViewActivity = pModalWebBrowserActivity;
        mEventBus = pEventBus;
    }
    
    @Override
    public void onCloseWindow(WebView view) {
        sLogger.i("onCloseWindow()");
        // Closing the window from script also exits the modal activity, after the default
        // handling.
        super.onCloseWindow(view);
        mModalWebViewActivity.onExitClicked();
    }
    
}
