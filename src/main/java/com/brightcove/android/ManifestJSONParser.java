/*
 * Turns manifest JSON text into an AppManifest and keeps the raw text on it. name, description,
 * version and views are required, as are each view's navigationTitle and uri.
 * platformConfig.android.nativeNavigation and navigationIcon are optional. Any failure is rethrown
 * as a ManifestParsingException with the original cause.
 */
package com.brightcove.android;

import com.brightcove.android.util.Logger;
import com.brightcove.android.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ManifestJSONParser implements ManifestParser {
    private static Logger sLogger = new Logger(ManifestJSONParser.class);
    
    public AppManifest parse(final String pDataString, final String pURL) throws ManifestParsingException  {
        sLogger.d("parse()");
        try {
            JSONTokener tokener = new JSONTokener(pDataString);
            // A top-level value that is not an object fails this cast and is reported like any
            // other parse error.
            JSONObject root = (JSONObject)tokener.nextValue();
            String appName = root.getString("name");
            String appDescription = root.getString("description");
            String version = root.getString("version");
            AppManifest mf = new AppManifest(pURL, appName, appDescription, version);

            mf.setJsonString(pDataString);

            JSONObject platformConfig = root.optJSONObject("platformConfig");
            if (platformConfig != null) {
                JSONObject android = platformConfig.optJSONObject("android");
                if (android != null) {
                    // optString gives an empty string for a missing key, so the flag keeps its
                    // default; "true" in any case enables it, and other text disables it.
                    String nativeNavigation = android.optString("nativeNavigation");
                    if (!StringUtil.isEmptyString(nativeNavigation)) {
                        mf.setNativeNavigationEnabled(Boolean.valueOf(nativeNavigation));
                    }
                }
            }

            JSONArray views = root.getJSONArray("views");

            if ( views.length() <= 0 ) {
                throw new ManifestParsingException(   "Manifest.xml must have at least one view!" );
            }

            for (int index = 0; index < views.length(); index++) {
                JSONObject view = views.getJSONObject(index);

                // A missing navigationIcon becomes an empty string instead of failing the parse.
                AppManifest.View v = new AppManifest.View(view.getString("navigationTitle"), view.getString("uri"), view.optString("navigationIcon"));
                mf.addView(v);
            }
            return mf;
        } catch (Exception e) {
            throw new ManifestParsingException("Error in parsing the manifest.json", e);
        }
    }
}
