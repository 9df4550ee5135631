/*
 * Supplies the AppManifest by asking the injected ManifestFactory to create one. When AppConfig's
 * workshopMode flag is set, it passes the URL stored in the CacheManager under "manifestURL".
 * Otherwise it passes null. Any exception is printed and null is returned.
 */
package com.brightcove.android.dependency;

import com.brightcove.android.AppConfig;
import com.brightcove.android.AppManifest;
import com.brightcove.android.CacheManager;
import com.brightcove.android.ManifestFactory;
import com.brightcove.android.util.Logger;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class ManifestProvider implements Provider<AppManifest> {

  private static Logger sLogger =
      new Logger(ManifestProvider.class);

  @Inject
  AppConfig appConfig;
  @Inject
  ManifestFactory manifestFactory;
  @Inject
  CacheManager cacheManager;

  @Override
  public AppManifest get() {
    AppManifest manifest = null;

    sLogger.d("get()");
    try {
      // workshopMode comes from the string resource read in AppConfigProvider.init. It is false
      // unless that resource reads "true".
      if (appConfig.getBooleanProperty("workshopMode")) {
        String url = cacheManager.getString("manifestURL");
        sLogger.d("Load manifest in workshop mode: %s", url);
        manifest = manifestFactory.create(url);
      }
      else {
        // No URL is passed here, rather than a cached one.
        manifest = manifestFactory.create(null);
      }
    }
    catch (Exception e) {
      // The exception is not rethrown, so a failed creation leaves manifest null and that null is
      // what get returns.
      e.printStackTrace();
    }
    return (manifest);
  }
}
