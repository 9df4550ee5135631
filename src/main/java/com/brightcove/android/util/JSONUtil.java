/*
 * Converts org.json values into what the HTTP code takes: string lists, header lists and
 * form-encoded text. Both list converters treat a Java null and JSONObject.NULL alike as absent
 * and return null.
 */
package com.brightcove.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    /**
     * @return a JSONArray's values as strings; null for null or JSONObject.NULL.
     */
    public static Collection<String> convertToCollection(Object pArray) throws JSONException {
        if (pArray == null || JSONObject.NULL.equals(pArray)) {
            return null;
        }
        // Any other non-null value fails this cast with ClassCastException.
        JSONArray array = (JSONArray) pArray;
        List<String> values = new ArrayList<String>(array.length());
        for (int i = 0; i < array.length(); i++) {
            values.add(array.getString(i));
        }
        return values;
    }

    /**
     * @return a JSONObject of header name to value as headers; null for null or JSONObject.NULL.
     */
    public static List<Header> toHttpHeaders(Object pHeaders) throws JSONException {
        if (pHeaders == null || JSONObject.NULL.equals(pHeaders)) {
            return null;
        }
        JSONObject json = (JSONObject) pHeaders;
        List<Header> headers = new ArrayList<Header>(json.length());
        for (Iterator<String> keys = json.keys(); keys.hasNext();) {
            String name = keys.next();
            headers.add(new BasicHeader(name, json.getString(name)));
        }
        return headers;
    }

    /**
     * @return k=v&k2=v2, with keys and values URL-encoded.
     */
    public static String toURLEncodedString(JSONObject pJson) throws JSONException {
        StringBuilder sb = new StringBuilder();
        try {
            for (Iterator<String> keys = pJson.keys(); keys.hasNext();) {
                String key = keys.next();
                // The separator goes before every pair but the first, so {"a": "1", "b": "x y"}
                // gives a=1&b=x+y.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(pJson.getString(key), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this catch exists only to satisfy the checked
            // exception.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
