package com.brightcove.android.c2dm;

import android.content.Intent;

/**
 * Takes C2DM intents while the app is in front.
 */
public interface C2DMIntentFilter {
    /**
     * @return true when the intent was taken.
     */
    boolean filterIntent(Intent pIntent);
}
