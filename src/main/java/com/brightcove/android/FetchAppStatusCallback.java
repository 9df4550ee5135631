package com.brightcove.android;

/**
 * The callback for the {@link FetchAppStatusAsyncTask}
 */
public interface FetchAppStatusCallback {
	/**
	 * Called on the UI thread with either a fresh or a cached response.
	 */
	void onAppStatus(FetchAppStatusResponse response);
}
