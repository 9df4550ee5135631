package com.brightcove.android;

/**
 * Implementations report all failures as ManifestParsingException; the URL is stored in the
 * resulting AppManifest and is not fetched.
 */
public interface ManifestParser {
    /**
     * Local file:// prefix for the asset folder
     */
    public static final String DEFAULT_LOCAL_FILE_PATH = "file:///android_asset/";
    /**
     * Local file:// prefix length
     */
    public static final int LOCAL_FILE_PATH_LEN = DEFAULT_LOCAL_FILE_PATH.length();
    
    /**
     * Parses the string format of the Manifest file and returns back us {@link AppManifest} instance
     * @param pData the manifest file content
     * @param pURL the manifest URL
     * @return the {@link AppManifest} instance
     * @throws ManifestParsingException Custom exception {@link ManifestParsingException}
     */
    public AppManifest parse(final String pData, final String pURL) throws ManifestParsingException ;
    
}
