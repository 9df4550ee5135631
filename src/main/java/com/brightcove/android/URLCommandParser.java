/*
 * Turns a "bc:" command URL into a Command. The text between the first colon and the first "?"
 * becomes the action, and the "&"-separated query pairs become a JSON options object. The two
 * callback ids are taken out of that object and passed to the Command separately, along with the
 * web view id.
 */
package com.brightcove.android;

import com.brightcove.android.util.StringUtil;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class URLCommandParser implements CommandParser {

    @Override
    public Command parse(String pCommandString, int webViewId) throws JSONException {
        if (StringUtil.isEmptyString(pCommandString)) {
            throw new IllegalArgumentException("Command url can not be null.");
        }

        // The prefix test ignores case, so "BC:" is accepted too.
        if (!pCommandString.toLowerCase().startsWith("bc:", 0)) {
            throw new IllegalArgumentException("Command url must start with \"bc:\".");
        }

        int commandStart = pCommandString.indexOf(":", 0);
        if (commandStart < 0)
            commandStart = 0;
        // For example, "bc:play?a=1&b=x%20y" gives commandStart 2 and commandEnd 7, so the action
        // is "play".
        int commandEnd = pCommandString.indexOf("?", commandStart);
        if (commandEnd < 0)
            commandEnd = pCommandString.length();
        String action = pCommandString.substring(commandStart + 1, commandEnd);// start after.
        if (StringUtil.isEmptyString(action)) {
            throw new IllegalArgumentException("action (command) name can not be empty.");
        }

        JSONObject options;
        options = new JSONObject();
        if (pCommandString.length() > commandEnd) {
            String[] paramStrings = pCommandString.substring(commandEnd + 1).split("&");// parameters follow "?" and are separated by "&".
            for (String s : paramStrings) {
                int idx = s.indexOf("=", 0);
                if (idx < 0) {
                    // A pair with no "=" is stored with an empty value, and a bare trailing "?"
                    // yields the key "".
                    options.put(s, "");
                } else {
                    // Only the value is URL-decoded, and it is everything after the first "=". A
                    // repeated key keeps its last value.
                    options.put(s.substring(0, idx), URLDecoder.decode(s.substring(idx + 1)));
                }
            }
        }
    
        try {
            // A missing id makes getString throw, and the catch below turns that into an
            // IllegalArgumentException.
            String successCallbackId = options.getString("successCallbackID");
            String failureCallbackId = options.getString("errorCallbackID");
    
            if (StringUtil.isEmptyString(successCallbackId) || StringUtil.isEmptyString(failureCallbackId)) {
                throw new IllegalArgumentException("Both sucesssCallbackId and failureCallbackId must not be empty or null");
            }

            // Remove success call back id and failure call back id since they aren't needed anymore.
            options.remove("successCallbackID");
            options.remove("errorCallbackID");

            return new Command(action, successCallbackId, failureCallbackId, options, webViewId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }       
    }
}
