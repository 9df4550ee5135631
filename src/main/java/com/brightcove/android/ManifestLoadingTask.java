/*
 * Loads a manifest off the UI thread through a ManifestFactory and reports the outcome to a
 * callback. doInBackground takes the URL and the callback as its two arguments, records an error
 * code for any failure, and returns the manifest or null. onPostExecute then calls the success or
 * the failure method.
 */
package com.brightcove.android;

import android.os.AsyncTask;

import com.brightcove.android.util.Logger;
import com.brightcove.android.util.StringUtil;

import org.apache.http.client.ClientProtocolException;

/**
 * This class handles the task of loading the manifest remotely or locally.
 */

public class ManifestLoadingTask extends AsyncTask<Object, Void, AppManifest> {
    static Logger sLogger = new Logger(ManifestLoadingTask.class);
    
    String mURL;
    ManifestFactory.ManifestLoadingCallback mCallback;
    /**
     * Stays GENERAL_ERROR_CODE for exceptions not matched below, and when create returns null
     * because no packaged manifest exists.
     */
    Integer mErrorCode = ManifestFactory.GENERAL_ERROR_CODE;
    ManifestFactory mManifestFactory;
    
    public ManifestLoadingTask(ManifestFactory pManifestFactory) {
        mManifestFactory = pManifestFactory;
    }

    @Override
    protected AppManifest doInBackground(Object... args) {
        mURL = (String)args[0];
        mCallback = (ManifestFactory.ManifestLoadingCallback)args[1];
        AppManifest mf = null;
        
        // A null callback skips the load, and onPostExecute then calls nothing because the result
        // is null.
        if(mCallback == null){
            sLogger.e("Null ManifestCallback!");
        }else if(StringUtil.isEmptyString(mURL)){
            mErrorCode = ManifestFactory.MALFORMED_URL_ERROR_CODE;
        } else {
            try {
                mf = mManifestFactory.create(mURL);
            } catch (ManifestParsingException pE) {
                mErrorCode = ManifestFactory.MANIFEST_ERROR_CODE;
            } catch (ClientProtocolException pE) {
                mErrorCode = ManifestFactory.MALFORMED_URL_ERROR_CODE;
            } catch (IllegalStateException | IllegalArgumentException pE) {
                mErrorCode = ManifestFactory.MALFORMED_URL_ERROR_CODE;
            } catch (Exception pE) {
                // No surprises.. all exceptions handled
            }
        }
        
        return mf;
    }
    @Override
    protected void onPostExecute(AppManifest result) {
        if (result != null) {
            mCallback.onManifestLoadingSuccessed(result);
        } else if(mCallback != null){
            // The URL is passed in the error message slot.
            mCallback.onManifestLoadingFailed(mErrorCode, mURL);
        }
    }
}
