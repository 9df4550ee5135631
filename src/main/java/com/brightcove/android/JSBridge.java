/*
 * Delivers callbacks and events from native code to page JavaScript by building javascript: URLs
 * and loading them into a KatamaWebView. The construct methods fill string templates, with any
 * payload first passed through encodeData and then placed inside a single-quoted JavaScript string
 * literal. The dispatch methods build that code and hand it to dispatchJavaScript, which loads it
 * into the view.
 */
package com.brightcove.android;

import com.brightcove.android.util.Base64Coder;
import com.brightcove.android.util.Logger;
import com.brightcove.android.util.StringUtil;
import com.brightcove.android.util.UnicodeFormatter;

/**
 * Bridge used to communicate with JavaScript
 */
public class JSBridge {
	static final Logger sLogger = new Logger(JSBridge.class);
    
    final String DEVICE_EVENT_DISPATCH_TEMPLATE = "javascript:bc.device.trigger('%s');";
    final String DEVICE_EVENT_WITH_DATA_DISPATCH_TEMPLATE = "javascript:var temp = '%s';bc.device.trigger('%s', temp);";
    
    /**
     * The first %s takes the encoded data and the second the callback id, which goes in unquoted,
     * so the page reads the id as a JavaScript expression. Example: id 7 with data "{}" yields
     * javascript:var temp = '<encoded {}>';bc.device.callbackHandle(7, temp);
     */
    final String DEVICE_CALLBACK_TEMPLATE = "javascript:var temp = '%s';bc.device.callbackHandle(%s, temp);";
    
    public void dispatchCallback(KatamaWebView pWebView, String pCallbackId, String pResultData) {
    	assert !StringUtil.isEmptyString(pCallbackId) : "Callback method id should not be empty";
    	assert !StringUtil.isEmptyString(pResultData) : "Callback data should not be empty";
    	
    	String callbackCode = constructCallbackDispatchJSCode(pCallbackId, pResultData);
    	dispatchJavaScript(pWebView, callbackCode);
    }
    
    public void dispatchEvent(KatamaWebView pWebView, String pJSEvent) {
    	dispatchEvent(pWebView, pJSEvent, null);
    }
    
    public void dispatchEvent(KatamaWebView pWebView, String pJSEvent, String pEventData) {
    	String eventCode = constructEventDispatchJSCode(pJSEvent, pEventData);
    	dispatchJavaScript(pWebView, eventCode);
    }
    
    public String constructCallbackDispatchJSCode(String pJSCallbackId, String pJSONData) {
    	assert !StringUtil.isEmptyString(pJSCallbackId) : "JS callbck id name should not be empty";
    	
    	// A null payload becomes "{}" so JavaScript always gets an object string; the asserts in
    	// dispatchCallback reject null earlier only when assertions are enabled.
    	final String data = encodeData((pJSONData == null) ? "{}" : pJSONData);
    	return String.format(DEVICE_CALLBACK_TEMPLATE, data, pJSCallbackId);
    }
    
    public String constructEventDispatchJSCode(String pJSEvent, String pEventData) {
    	assert !StringUtil.isEmptyString(pJSEvent) : "JS event name should not be empty";
    	
    	String eventJSCode;
    	
    	// With null data the event-only template is used and no temp variable is declared, so the
    	// two-argument dispatchEvent triggers the event with no second argument.
    	if (pEventData == null) {
    		eventJSCode = String.format(DEVICE_EVENT_DISPATCH_TEMPLATE, pJSEvent);
    	} else {
    		final String eventData = encodeData(pEventData); 
    		eventJSCode = String.format(DEVICE_EVENT_WITH_DATA_DISPATCH_TEMPLATE, eventData, pJSEvent);
    	}
    	return eventJSCode;
    }
    
    public void dispatchJavaScript(KatamaWebView pWebView, String pJSCode) {
    	// A null view is only logged and the code is dropped, so the caller gets no exception.
    	if (pWebView == null) {
    		sLogger.e("Try to send a JavaScript code to a null WebView!");
    	} else {
    		sLogger.d("Sending JavaScript: %s to WebView with index: %s", pJSCode, pWebView.getIndex());
    		pWebView.loadUrl(pJSCode);
    	}

    }
    
    String encodeData(String data) {
    	return Base64Coder.encodeString(UnicodeFormatter.backSlashUEncoding(data));
    }

}
