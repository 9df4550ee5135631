/*
 * Stand-in for the legacy AdMob ad size (an ad service no registry here serves): only the
 * members this project calls.
 */
package com.google.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    final int mWidth;
    final int mHeight;

    AdSize(int pWidth, int pHeight) {
        mWidth = pWidth;
        mHeight = pHeight;
    }
}
