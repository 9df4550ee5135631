/*
 * Performs HTTP requests on behalf of web content: "fetchContentsOfURL" reads a URL and
 * "postDataToURL" posts form data, and each returns the response body as a string.
 * executeInBackground returns true to ask for these network commands to run on a background
 * thread. Both operations share one HttpUtil instance.
 */
package com.brightcove.android.plugins;

import com.brightcove.android.Command;
import com.brightcove.android.CommandResult;
import com.brightcove.android.Plugin;
import com.brightcove.android.util.HttpUtil;
import com.brightcove.android.util.JSONUtil;
import com.brightcove.android.util.Logger;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyPlugin extends Plugin {
    private static final Logger sLogger = new Logger(ProxyPlugin.class);
    HttpUtil mHttpUtil = new HttpUtil();
    
    @Override
    public CommandResult exec(Command pCommand) throws JSONException, ClientProtocolException, IOException {
        sLogger.i("exec(), Command: " + pCommand);

        CommandResult result = null;
        
        if (pCommand.getAction().equalsIgnoreCase("fetchContentsOfURL")) {
            result = fetchContentsOfURL(pCommand);
        } else if (pCommand.getAction().equalsIgnoreCase("postDataToURL")) {
            result = postDataToURL(pCommand);
        } else {
            throw new IllegalArgumentException("Command not supported:" + pCommand.getAction());
        }
        
        return result;
    }
    
    public boolean executeInBackground() {
        // Since we are doing network tasks, we should run it in a background thread
        return true;
    }
    
    public CommandResult postDataToURL(Command pCommand) throws JSONException, ClientProtocolException, IOException {            
        String url = pCommand.getOption("url");
        // A String is sent unchanged, a JSONObject is URL-encoded as key-value pairs, and any
        // other type throws IllegalArgumentException.
        String data = getPostData(pCommand.getOption("data"));
        
        // Headers come from the optional "headers" option, and the form Content-Type header is
        // added to them in every case.
        List<Header> headers = JSONUtil.toHttpHeaders(pCommand.getOption("headers", null));
        headers = mHttpUtil.addHeader(headers, new BasicHeader("Content-Type", 
            "application/x-www-form-urlencoded"));
                
        String responseString = mHttpUtil.post(url, data, headers);        
        return new CommandResult().setResult(responseString);
    }

    private String getPostData(Object data) throws JSONException {
        String s;
        
        // The data can be a String or a JSON object.
        if (data instanceof String) {                
            s = (String)data;
        } else if (data instanceof JSONObject) {
            s = JSONUtil.toURLEncodedString((JSONObject)data);
        } else {
            throw new IllegalArgumentException(
                "The data must be either a String or a JSONObject.");
        }
        
        return s;
    }

    public CommandResult fetchContentsOfURL(Command pCommand) throws JSONException, ClientProtocolException, IOException {
        String url = pCommand.getOption("url");
        
        // For security reason, check the protocol of URL and only http and https are allowed
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            sLogger.w("Protocal is not supported: " + url);
            throw new IllegalArgumentException("Protocal not supported:" + url);
        }

        String responseString = mHttpUtil.fetchString(url, null);
        return new CommandResult().setResult(responseString);
    }
}
