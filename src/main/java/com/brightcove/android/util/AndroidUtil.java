/*
 * Static helpers that ask the platform about the device: screen size, network state and API level.
 */
package com.brightcove.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class AndroidUtil {

    /**
     * Holds a phone, a screen smaller than large, in portrait; a tablet keeps the default.
     */
    public static void requestPortraitModeForPhone(Activity pActivity) {
        // The mask keeps only the size bits of screenLayout. Sizes rise from undefined through
        // small, normal, large and xlarge, so anything below large, undefined included, is treated
        // as a phone.
        int size = pActivity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            pActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static boolean isNetworkAvailable(Context pContext) {
        ConnectivityManager cm = (ConnectivityManager) pContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, and a network that is not yet connected also counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isIceCreamSandwichOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * DownloadManager came with API 9.
     */
    public static boolean isDownloadManagerAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
}
