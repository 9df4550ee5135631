package com.brightcove.android;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public interface ManifestFactory {
    /**
     * Codes handed to onManifestLoadingFailed; 0 is the fallback when a failure has no specific
     * code.
     */
    public static final int NETWORK_ERROR_CODE = 10;
    public static final int MANIFEST_ERROR_CODE = 20;
    public static final int MALFORMED_URL_ERROR_CODE = 30;
    public static final int GENERAL_ERROR_CODE = 0;
    public static final String JSON_MANIFEST = "manifest.json";
    public static final String XML_MANIFEST = "manifest.xml";    /**
     * Local file:// prefix for the asset folder
     */
    public static final String DEFAULT_LOCAL_FILE_PATH = "file:///android_asset/";
    /**
     * Local file:// prefix length
     */
    public static final int LOCAL_FILE_PATH_LEN = DEFAULT_LOCAL_FILE_PATH.length();
    public static interface ManifestLoadingCallback {
        public void onManifestLoadingSuccessed(AppManifest pMF);
        /**
         * ManifestLoadingTask passes the manifest URL as pErrorMsg.
         */
        public void onManifestLoadingFailed(final int pErrorCode, final String pErrorMsg);
    }
    
    /**
     * Create the Manifest instance for the give <code>pManifestURL</code>
     * @param pManifestURL the manifest file URL
     * @return the Manifest instance
     * @throws ManifestParsingException the ManifestParsingException
     * @throws IOException the IOException
     * @throws KatamaException the KatamaException
     * @throws ClientProtocolException the ClientProtocolException
     */
    public AppManifest create(final String pManifestURL) throws ManifestParsingException, ClientProtocolException, IOException, KatamaException;
    
}
