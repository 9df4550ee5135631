/*
 * Parses a push notification payload in JSON. The id at _b.id and the text at aps.alert are
 * required, and the constructor throws JSONException when either is missing; an object at "b" is
 * kept as an optional custom payload. getPushNotificationEventData turns these into a JSON string
 * for an event under a "result" key.
 */
package com.brightcove.android;

import com.brightcove.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationMessage {
	static Logger sLogger = new Logger(PushNotificationMessage.class);
    private final String mAlert;        //required
    private final String mId;           //required
    private JSONObject  mCustomPayload = null;  //optional
    /**
     * Defaults to true until setAppLaunched changes it, and is reported as appLaunched in the
     * event data.
     */
    private Boolean     mAppLaunched = true;
      
    public PushNotificationMessage(String pPayload) throws JSONException{
        JSONObject m = new JSONObject(pPayload);
        mId = m.getJSONObject("_b").getString("id");
        mAlert = m.getJSONObject("aps").getString("alert");
        
        //custom payload is optional
        try {
            // A missing "b", or a "b" that is not an object, leaves the payload null without any
            // error.
            mCustomPayload = m.getJSONObject("b");
        } catch (JSONException jex) {
        }    
    }
    
    public Boolean getAppLaunched() {
        return mAppLaunched;
    }

    public void setAppLaunched(boolean pAppLaunched) {
        this.mAppLaunched = pAppLaunched;
    }

    public String getAlert(){
        return mAlert;
    }

    public String getId(){
        return mId;
    }

    public JSONObject getCustomPayload(){
        return mCustomPayload;
    }

    /**
     * For example, alert "Hi" with no payload and appLaunched false gives
     * {"result":{"message":"Hi","appLaunched":false}}.
     */
    public String getPushNotificationEventData(){
        JSONObject d = new JSONObject();
        try {
            JSONObject r = new JSONObject();
            r.put("message", mAlert);
            if (mCustomPayload != null){
                r.put("parameters", mCustomPayload);
            }
            r.put("appLaunched", mAppLaunched);

            // r is added last, so if any put fails the method logs and returns just "{}".
            d.put("result", r);
        } catch (JSONException jex) {
            sLogger.e("error construsing push notification event data",jex);
        }
        
        return d.toString();
    }
    

}
