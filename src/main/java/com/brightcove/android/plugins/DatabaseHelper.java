package com.brightcove.android.plugins;

import android.content.Context;

import java.io.File;

/**
 * Prepares the app's databases directory, which the WebViews use as their database path.
 */
public class DatabaseHelper {

    public DatabaseHelper(Context pContext) {
        // The name serves only to find the databases directory; no file is created here.
        File dir = pContext.getDatabasePath("webview.db").getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
