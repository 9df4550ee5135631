/*
 * Fetches the app's remote status off the UI thread and hands it to a callback, falling back to
 * the cached status when the fetch yields nothing. doInBackground builds the configuration URL
 * from the serverURL and applicationID properties, downloads it and parses it into a
 * FetchAppStatusResponse; any skipped check or failure leaves the result null. onPostExecute then
 * runs on the UI thread, caching a fresh response or loading the last cached one, and only then
 * invokes the callback.
 */
package com.brightcove.android;

import android.app.Activity;
import android.os.AsyncTask;

import com.brightcove.android.util.AndroidUtil;
import com.brightcove.android.util.HttpUtil;
import com.brightcove.android.util.Logger;

public class FetchAppStatusAsyncTask extends AsyncTask<Object, Object, FetchAppStatusResponse> {

	private static Logger sLogger = new Logger(FetchAppStatusAsyncTask.class);

	Activity mActivity;
	AppConfig mAppConfig;
	CacheManager mCacheManager;
	FetchAppStatusCallback mCallback;

	public FetchAppStatusAsyncTask(FetchAppStatusCallback pCallback, 
			Activity pActivity, AppConfig pAppConfig, CacheManager pCacheManager) {
		mCallback = pCallback;
		mActivity = pActivity;
		mAppConfig = pAppConfig;
		mCacheManager = pCacheManager;
	}

	@Override
	protected FetchAppStatusResponse doInBackground(Object... params) {
		FetchAppStatusResponse response = null;
		
		// The do/while(false) lets each precondition check break straight to the single return
		// with a null response.
		do {
			
			if (!mAppConfig.isAppValid()) {
				sLogger.i("AppConfig is invalid, not fetching app status.");
				break;
			}
			
			if (!AndroidUtil.isNetworkAvailable(mActivity)) {
				sLogger.i("Netowrk is not available, not fetching app status.");
				break;
			}
			
			try {
				String url = mAppConfig.getStringProperty("serverURL")
					+ "/apps/" + mAppConfig.getStringProperty("applicationID")
					+ "/configuration";
	
				sLogger.i("Fetching app status from: %s", url);
				String body = HttpUtil.fetchString(url);
	
				response = new FetchAppStatusResponse(body);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (false);
		
		return response;
	}

	@Override
	protected void onPostExecute(FetchAppStatusResponse result) {
		// if app is invalid, not to put into cache or invoke callback
		if (mAppConfig.isAppValid()) {
			if (result == null) {
				// getFromCache returns its own instance even when the cache is empty, so the
				// callback then receives the defaults: not deactivated and null HTML.
				result = new FetchAppStatusResponse().getFromCache(mCacheManager);
			} else {
				result.putIntoCache(mCacheManager);
			}
	
			if (result != null && mCallback != null) {
				mCallback.onAppStatus(result);
			}
		}
	}
}
