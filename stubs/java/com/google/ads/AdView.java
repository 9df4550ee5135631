/*
 * Stand-in for the legacy AdMob banner view (an ad service no registry here serves): a plain
 * grey band of the ad size's height that shows where the banner stands; it loads no ads.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

    public AdView(Activity pActivity, AdSize pAdSize, String pAdUnitId) {
        super(pActivity);
        setBackgroundColor(0xFF808080);
        setMinimumHeight((int) (pAdSize.mHeight * pActivity.getResources().getDisplayMetrics().density));
    }

    /**
     * Unlike AdMob's, requests no ad.
     */
    public void loadAd(AdRequest pAdRequest) {
    }
}
