/*
 * Decides where a link followed in a web view goes: mailto opens an email send intent, tel opens
 * the dialer, Android Market web links become market intents, other http and https links open in a
 * modal web view activity, and any other scheme uses the default WebViewClient handling. The page
 * callbacks only log.
 */
package com.brightcove.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brightcove.android.util.IntentUtil;
import com.brightcove.android.util.Logger;

/**
 * WebViewClient to handle various redirect events.
 */
public class KatamaWebClient extends WebViewClient {

    private static final Logger sLogger = new Logger(KatamaWebClient.class);
    
    final KatamaDroid mKatamaDroid;
    final KatamaWebView mKatamaWebView;
    final int mIndex;

    public KatamaWebClient(KatamaDroid context, KatamaWebView webview, int index) {
        mKatamaDroid = context;
        mKatamaWebView = webview;
        mIndex = index;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // true means the WebView does not load the URL itself; only the final fallback branch can
        // return another value.
        boolean ret = true;
        sLogger.i("shouldOverrideUrlLoading(), url: " + url);
        if (MailTo.isMailTo(url)) {
            ret = mailto(view, url);
        } else if (url.toLowerCase().startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            mKatamaDroid.startActivity(intent);
        } else {
            String urlLowercase = url.toLowerCase();
            if (urlLowercase.startsWith("http://market.android.com/")
                || urlLowercase.startsWith("https://market.android.com/")) {
                // If building or starting the market intent throws, the error is logged and the
                // link falls through to the http/https branch below, opening in the modal web
                // view.
                String uri = convertToAndroidMarketUri(url);
                if (uri != null) {
                    try {
                        Intent intent = IntentUtil.createIntentForNativeWeb(uri);
                        mKatamaDroid.startActivity(intent);
                        return ret;
                    } catch (Exception e) {
                        sLogger.e(e.getMessage());
                    }
                }
            }
            if (urlLowercase.startsWith("http://") || urlLowercase.startsWith("https://")) {
                // The activity's requested orientation is passed along so the modal web view can
                // use the same one.
                Intent intent = IntentUtil.createIntentForModalWebView(mKatamaDroid, url, mKatamaDroid
                        .getRequestedOrientation());
                mKatamaDroid.startActivity(intent);
            } else {
                ret = super.shouldOverrideUrlLoading(view, url);
            }
        }
        return ret;
    }

    /**
     * Convert the static website Android Market Url to the Android Market Uri format.
     * 
     * @param url Android Market Url.
     * @return Android Market Uri.
     */
    String convertToAndroidMarketUri(String url) {
        String ret = null;
        String urlLowercase = url.toLowerCase();
        if (urlLowercase.startsWith("http://market.android.com/")) {
            ret = "market://" + url.substring("http://market.android.com/".length());
        } else if (urlLowercase.startsWith("https://market.android.com/")) {
            ret = "market://" + url.substring("https://market.android.com/".length());
        } else {
            sLogger.e("Input Android Market Url is not valid: " + url);
        }
        return ret;
    }

    private boolean mailto(WebView view, String url) {
        try {
            sLogger.d("mailto(), url = " + url);
            // This is a mailto: uri. Send it on its way.
            MailTo mt = MailTo.parse(url);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("plain/text");
            // EXTRA_EMAIL takes an array, so the single recipient is wrapped in one.
            i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
            i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
            i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
            mKatamaDroid.startActivity(i);
            view.reload();
        } catch (Exception e) {
            // Any failure, including a parse error, shows this long toast; the method returns true
            // either way, so the WebView never loads the mailto URL.
            Toast.makeText(mKatamaDroid, mKatamaDroid.getString(R.string.error_sending_email),
                    Toast.LENGTH_LONG).show();
            sLogger.e(e, "Error sending email");

        }
        return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        sLogger.i("onLoadResource(), url = %s", url);
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        sLogger.i("onPageStarted(), url = %s", url);
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        sLogger.i("onPageFinished(), url = %s", url);
    }
    

}
