/*
 * Finds and parses the app manifest, either from the packaged assets or from a remote URL. create
 * picks the source: anything not starting with http, including null, goes to the assets, where
 * manifest.json is tried before manifest.xml. A remote URL is first resolved through redirects. If
 * it lacks a manifest file name, one is appended, with JSON tried before XML. The URL a manifest
 * came from also picks its parser: JSON for endings in json, DOM otherwise. Parsers are created
 * lazily when none were injected.
 */
package com.brightcove.android;

import android.content.Context;

import com.brightcove.android.util.HttpUtil;
import com.brightcove.android.util.IOUtils;
import com.brightcove.android.util.Logger;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * This class represents a {@link AppManifest} fetch factory, which provides a method to allow fetch the 
 * manifest/default manifest from the remote/local URL.
 *
 */
public class ManifestFactoryImpl implements ManifestFactory {
    private static Logger sLogger = new Logger(ManifestFactoryImpl.class);
    
    private Context mContext;
    private ManifestParser mJSONParser;
    private ManifestParser mXMLParser;
    
    HttpUtil mHttpUtil = new HttpUtil();
    
    @Inject
    public ManifestFactoryImpl(final Context pContext, @Named("JSON") final ManifestParser pJsonParser, @Named("DOM") final ManifestParser pXMLParser) {
        mContext = pContext;
        mJSONParser = pJsonParser;
        mXMLParser = pXMLParser;
    }
    
    public AppManifest create(final String pManifestURL) throws ManifestParsingException, ClientProtocolException, IOException, KatamaException {
        sLogger.d("create, %s",pManifestURL);
        // The http prefix test also covers https; a null URL takes the assets branch and never
        // reaches the null check in loadManifestFromRemoteUrl.
        return ((pManifestURL == null) || !pManifestURL.startsWith("http") ? loadDefaultManifestFromLocalDisk() : loadManifestFromRemoteUrl(pManifestURL));
    }
    
    /**
     * Loads the manifest files packaged with the app.
     * At first tries JSON manifest, if not found, XML manifest.
     * @return the default manifest
     * @throws ManifestParsingException {@link ManifestParsingException}
     * @throws IOException {@link IOException}
     * @throws KatamaException {@link KatamaException}
     * @throws ClientProtocolException {@link ClientProtocolException}
     */
    AppManifest loadDefaultManifestFromLocalDisk() throws ManifestParsingException, ClientProtocolException, IOException, KatamaException {
        sLogger.i("Loading default manifest");
        final AppManifest mf = loadDefaultManifestFromLocalFile(JSON_MANIFEST);
        // Returns null when neither file is packaged; a packaged but broken JSON file throws
        // instead of falling back to XML.
        return mf == null ? loadDefaultManifestFromLocalFile(XML_MANIFEST) : mf;
    }
    
    /**
     * Load the manifest file from the local filesystem. 
     * @param fileName the manifest file name.
     * 'manifest.json' tried at first. 'manifest.xml' will be tried only if
     * 'manifest.json' is not found
     * @return {@link AppManifest} is found, null otherwise
     * @throws ManifestParsingException {@link ManifestParsingException}
     * @throws IOException {@link IOException}
     * @throws KatamaException {@link KatamaException}
     * @throws ClientProtocolException {@link ClientProtocolException}
     */
    AppManifest loadDefaultManifestFromLocalFile(String fileName) throws ManifestParsingException, ClientProtocolException, IOException, KatamaException {
        AppManifest mf = null;
        sLogger.i("Loading default manifest from:"+fileName);
        InputStream is = null;
        try {
            is = mContext.getAssets().open(fileName.trim());
            mf = loadManifestFromData(IOUtils.toString(is), DEFAULT_LOCAL_FILE_PATH + fileName);
            sLogger.i("Successfully loaded default manifest from: "+ DEFAULT_LOCAL_FILE_PATH+fileName);
        } catch (FileNotFoundException pE) {
            // Not packaged: null lets the caller try the next file
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mf;
    }
    
    AppManifest loadManifestFromRemoteUrl(String pManifestURL) throws ManifestParsingException, ClientProtocolException, IOException, KatamaException {
        sLogger.i("Loading manifest from remote url:"+pManifestURL);
        if (pManifestURL == null) throw new KatamaException("Can not find the manifest from empty url");
        // Resolved before the name checks, so they apply to the final address rather than the one
        // given.
        pManifestURL = HttpUtil.findRedirectedUrl(pManifestURL.trim());
        AppManifest mf;
        
        if (pManifestURL.endsWith(JSON_MANIFEST) || pManifestURL.endsWith(XML_MANIFEST)) {
            mf = tryToLoadManifest(pManifestURL);
        } else if (pManifestURL.endsWith("/")) {
            try {
                mf = tryToLoadManifest(pManifestURL + JSON_MANIFEST);
            } catch (Exception pE) {
                try {
                    mf = tryToLoadManifest(pManifestURL + XML_MANIFEST);
                } catch (Exception pE1) {
                    throw new KatamaException("Can not find the manifest from url:" + pManifestURL);
                }
            }
        } else {
            try {
                // Without a trailing slash one is added, e.g. app gives app/manifest.json, then
                // app/manifest.xml; here a failed XML attempt propagates its own exception.
                mf = tryToLoadManifest(pManifestURL + '/' + JSON_MANIFEST);
            } catch (Exception pE) {
                mf = tryToLoadManifest(pManifestURL + '/' + XML_MANIFEST);
            }
        }
        return mf;
    }
    
    AppManifest loadManifestFromData(final String pData, final String pURL) throws ManifestParsingException {
        return getParser(pURL).parse(pData, pURL);
    }
    
    AppManifest tryToLoadManifest(final String pURL) throws ManifestParsingException, ClientProtocolException, IOException, KatamaException {
        InputStream is = null;
        String content;
        try {
            HttpContext context = new BasicHttpContext();
            HttpResponse response = HttpUtil.makeGetRequest(pURL, context, Boolean.FALSE);
            // Any status other than 200 counts as missing, which lets the fallbacks in
            // loadManifestFromRemoteUrl move on to the next file name.
            if (HttpUtil.getHttpStatusCode(response) != HttpURLConnection.HTTP_OK) {
                throw new KatamaException("Can not find the manifest for the given url: " + pURL);
            }
            is = HttpUtil.getEntityContent(response);
            content = IOUtils.toString(is);
            return loadManifestFromData(content, pURL);
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    ManifestParser getParser(final String pURL) {
        // Case-insensitive, so an ending of .JSON still picks the JSON parser, while .xml or any
        // other ending picks the DOM parser.
        return pURL.toLowerCase().endsWith("json") ? getJSONParser() : getXMLParser();
    }
    
    ManifestParser getXMLParser() {
        // Covers construction with null parsers; injected parsers are kept as given.
        if (mXMLParser == null) {
            mXMLParser = new ManifestDOMParser();
        }
        return mXMLParser;
    }
    
    ManifestParser getJSONParser() {
        if (mJSONParser == null) {
            mJSONParser = new ManifestJSONParser();
        }
        return mJSONParser;
    }
    
}
