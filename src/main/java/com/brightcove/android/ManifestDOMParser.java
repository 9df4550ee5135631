/*
 * Turns manifest XML text into an AppManifest. The string is encoded as UTF-8 and parsed into a
 * DOM with external entities switched off. The parser then reads the app fields, the optional
 * android nativeNavigation attribute and every view element. Element lookups search all
 * descendants and keep the first match. Any failure, including a manifest with no view, is
 * rethrown as one ManifestParsingException carrying the original cause.
 */
package com.brightcove.android;

import com.brightcove.android.util.Logger;
import com.brightcove.android.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ManifestDOMParser implements ManifestParser {
    private static Logger sLogger = new Logger(ManifestDOMParser.class);
    public AppManifest parse(final String pManifestContent, final String pURL) throws ManifestParsingException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Applied before newDocumentBuilder, since a builder takes its settings from the factory
        // when it is created.
        disableExternalEntities(dbf);
        InputStream input = null;
        AppManifest mf = null;
        try {
            input = new ByteArrayInputStream(pManifestContent.getBytes("UTF-8"));
            Document dom = dbf.newDocumentBuilder().parse(input);
            Element root = dom.getDocumentElement();
            // A missing or empty element yields null rather than an error, so these three fields
            // may be null.
            String appName = getUniqueElementString(root, "name");
            String appDescription = getUniqueElementString(root, "description");
            String version = getUniqueElementString(root, "version");
            mf = new AppManifest(pURL, appName, appDescription, version);

            Element platformConfig = getUniqueElement(root, "platformConfig");
            if (platformConfig != null) {
                Element android = getUniqueElement(platformConfig, "android");
                if (android != null) {
                    String nativeNavigation = android.getAttribute("nativeNavigation");
                    if (!StringUtil.isEmptyString(nativeNavigation)) {
                        // Boolean.valueOf is true only for "true" in any letter case; other
                        // non-empty text such as "yes" gives false.
                        mf.setNativeNavigationEnabled(Boolean.valueOf(nativeNavigation));
                    }
                }
            }

            // Searched across the whole document, so view elements nested anywhere count, not only
            // direct children of the root.
            NodeList views = dom.getElementsByTagName("view");
            
            if ( views.getLength() <= 0 ) {
                // Caught by the catch below and rewrapped, so callers see the generic message with
                // this one as the cause.
                throw new ManifestParsingException(   "Manifest.xml must have at least one view!" );
            }
            for(int i = 0, j = views.getLength(); i < j; i++) {
                Element view = (Element)views.item(i);
                AppManifest.View v = new AppManifest.View(getUniqueElementString(view, "navigationTitle"), getUniqueElementString(view, "uri"), getUniqueElementString(view, "navigationIcon"));
                mf.addView(v);
            }
        } catch (Exception e) {
            throw new ManifestParsingException("Error in parsing the manifest.xml", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
        return mf;
    }
    
    // Keeps the parser from resolving external entities; features the parser lacks are skipped
    private void disableExternalEntities(DocumentBuilderFactory dbf) {
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities"
        };
        for (String feature : features) {
            try {
                dbf.setFeature(feature, false);
            } catch (ParserConfigurationException e) {
                // Not supported by this parser
            }
        }
        dbf.setExpandEntityReferences(false);
    }
    
    private Element getUniqueElement(Element elm, String eName) {
        sLogger.d("getUniqueElement() is called: %s.", eName);
        // getElementsByTagName walks all descendants in document order, so the first match may be
        // nested deeper rather than a direct child.
        NodeList names = elm.getElementsByTagName(eName);
        return (Element)names.item(0);
    }
    
    private String getUniqueElementString(Element elm, String eName) {
        sLogger.d("getUniqueElementString() is called: %s.", eName);
        NodeList names = elm.getElementsByTagName(eName);
        Element e = (Element)names.item(0);
        // Reads only the first child node: text split by an inner comment returns just its first
        // part, and an element as first child gives null.
        return (e == null) || (e.getFirstChild() == null) ? null : e.getFirstChild().getNodeValue();
    }
    
}
