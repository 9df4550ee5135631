/*
 * Holds the app's deactivation flag and HTML message, filled from a server JSON body, from the
 * cache, or left at defaults. The two JSON keys double as cache keys, so putIntoCache and
 * getFromCache store and read the same pair that the JSON constructor reads.
 */
package com.brightcove.android;

import com.brightcove.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchAppStatusResponse {
	private static final String MESSAGE = "deactivation_html";
	private static final String STATUS = "deactivated";
	
	private static final Logger sLogger = new Logger(FetchAppStatusResponse.class);
	
	/**
	 * Defaults to false, so a response built without JSON or cache data reports the app as active.
	 */
	private boolean isAppDeactivated = false;
	
	private String mDeactivationHTML;
	
	public FetchAppStatusResponse() {}
	
	/**
	 * Throws when the body is not JSON or either key is missing, so that a bad answer is not
	 * cached over the last good status.
	 */
	public FetchAppStatusResponse(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		isAppDeactivated = jsonObject.getBoolean(STATUS);
		mDeactivationHTML = jsonObject.getString(MESSAGE);
	}
	
	public boolean isAppDeactivated() {
		return isAppDeactivated;
	}
	
	public String getDeactivationHTML() {
		return mDeactivationHTML;
	}
	
	public FetchAppStatusResponse putIntoCache(CacheManager pCache) {
		sLogger.i("Putting the reponse to cache.");
		pCache.put(STATUS, isAppDeactivated);
		pCache.put(MESSAGE, mDeactivationHTML);
		
		return this;
	}
	
	public boolean containInCache(CacheManager pCache) {
		sLogger.i("Checking the reponse in cache.");
		return pCache.contains(STATUS) && pCache.contains(MESSAGE);
	}
	
	/**
	 * Loads the values only when both keys are present; otherwise the fields keep their current
	 * values, and the same instance is returned in both cases, never null.
	 */
	public FetchAppStatusResponse getFromCache(CacheManager pCache) {
		if (containInCache(pCache)) {
			sLogger.i("Getting the reponse from cache.");
			
			isAppDeactivated = pCache.getBoolean(STATUS);
			mDeactivationHTML = pCache.getString(MESSAGE);
		}
		
		return this;
	}
}
