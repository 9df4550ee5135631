package com.brightcove.android.plugins;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags kept in the app's shared preferences.
 */
public class SharedPreferenceHelper {

    private static final String PREFERENCES = "KATAMA_PREFERENCES";
    private static final String APP_FIRST_RUN = "appFirstRun";

    private final Context mContext;

    public SharedPreferenceHelper(Context pContext) {
        mContext = pContext;
    }

    /**
     * @return true the first time it is asked in the app's life, false ever after.
     */
    public boolean checkAndCreateAppFirstRunFlag() {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE);
        // Only the key's presence counts; the stored value is never read.
        if (preferences.contains(APP_FIRST_RUN)) {
            return false;
        }
        // commit() writes synchronously, so the flag is stored before true is returned and a later
        // call sees it.
        preferences.edit().putBoolean(APP_FIRST_RUN, true).commit();
        return true;
    }
}
