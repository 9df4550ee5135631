/*
 * Builds intents from URL strings, one for any activity that views the URI and one for the app's
 * modal web view.
 */
package com.brightcove.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brightcove.android.ModalWebViewActivity;

public class IntentUtil {

    /**
     * An ACTION_VIEW intent, for the system browser or the market.
     */
    public static Intent createIntentForNativeWeb(String pUri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(pUri));
    }

    public static Intent createIntentForModalWebView(Context pContext, String pUrl, int pOrientation) {
        // The URL goes in as the intent's data and the orientation as the request_orientation
        // extra.
        return new Intent(pContext, ModalWebViewActivity.class).setData(Uri.parse(pUrl))
                .putExtra("request_orientation", pOrientation);
    }
}
