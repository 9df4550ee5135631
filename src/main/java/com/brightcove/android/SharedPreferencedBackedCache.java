package com.brightcove.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.brightcove.android.util.Logger;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * A {@code CacheManager} implementation backed up by {@code SharedPreferences}.
 * 
 */
@Singleton
public class SharedPreferencedBackedCache implements CacheManager {
    /**
     * A singleton logger to use for all debug logging.
     */
    private static Logger sLogger = new Logger(SharedPreferencedBackedCache.class);

    /**
     * The identifying label for the native cache.
     */
    private static final String CACHE_MANAGER = "CACHE_MANAGER";

    /**
     * Current Android application context.
     */
    public Context mContext;

    /**
     * Default application constructor.
     * 
     * @param pContext
     *            Android Context.
     */
    @Inject
    public SharedPreferencedBackedCache(Context pContext) {
        // The context is kept for the life of this singleton, and every read and write reopens the
        // preferences file through it.
        this.mContext = pContext;
    }

    @Override
    public void put(String pKey, Object pValue) {
        SharedPreferences cache = this.getCache();
        SharedPreferences.Editor editor = cache.edit();
        // Only Boolean and String values are stored. Any other type, and null, is logged and
        // dropped without touching the cache.
        if (pValue instanceof Boolean) {
            sLogger.i("Putting a boolean to cache: %s, %s", pKey, pValue);
            editor.putBoolean(pKey, (Boolean) pValue);
        } else if (pValue instanceof String) {
            sLogger.i("Putting a string cache: %s, %s", pKey, pValue);
            editor.putString(pKey, (String) pValue);
        } else {
            sLogger.e("CacheManager does not support this type of data: %s", (pValue == null) ? "null" : pValue.getClass().getName());
            return;
        }

        // commit() writes synchronously, so the value is on disk when put returns, and a failed
        // write is silently ignored here.
        editor.commit();
    }

    @Override
    public String getString(String pKey) {
        // Returns null when the key is absent or was never stored.
        return this.getCache().getString(pKey, null);
    }

    @Override
    public boolean getBoolean(String pKey) {
        // A missing key reads as false, so contains() is the only way to tell "absent" from
        // "stored false".
        return this.getCache().getBoolean(pKey, false);
    }

    @Override
    public boolean contains(String pKey) {
        return this.getCache().contains(pKey);
    }

    /**
     * Get the instance of our cache.
     * 
     * @return SharedPreferences instance.
     */
    private SharedPreferences getCache() {
        return this.mContext.getSharedPreferences(CACHE_MANAGER, Context.MODE_PRIVATE);
    }

}
