/*
 * Keeps app settings as untyped values in a map keyed by name, seeded with defaults in the
 * constructor and changed through setProperty. Each setProperty call notifies every registered
 * listener with the name and new value. The typed getters cast the stored value, so a key has to
 * hold the type its getter expects.
 */
package com.brightcove.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manager for app configuration.
 */
public class AppConfig {
    
    public static final String INSTALLATION_ID = "installationID";

    public static final String C2DM_EMAIL = "c2dmEmail";
    
    public static final String APPLICATION_ID = "applicationID";

    public static final String SHARED_SECRET = "sharedSecret";

    public static final String SERVER_HOST_PORT = "serverURL";

    public static final String APPLICATION_NAME = "applicatoinName";

    public static final String USE_TEST_AD = "useTestAd";
    
    public static final String USE_TEST_GCM_SERVER = "useSampleGCMServer";
    
    public static final String WORKSHOP_MODE = "workshopMode";
    
    public static final String LAUNCHING_NOTIFICATION_ID = "launchingNotificationId";
    
    public static final String PUSH_NOTIFICATION_ENABLED = "pushNotificationEnabled";
    
    public static final String GEO_PUSH_NOTIFICATION_ENABLED = "geoPushNotificationEnabled";
    
    public static final String ACCOUNT_ID = "accountID";
    
    public static final String APP_RENDITION_ID = "appRenditionID";
    
    public static final String GCM_SENDER_ID = "gcmSenderId";
    
    /**
     * All settings; values are plain Objects, and a key may also map to null.
     */
    private Map<String, Object> mConfigs = new HashMap<String, Object>();
    
    /**
     * Null until the first registerListener; setProperty and numberOfListeners treat null as no
     * listeners.
     */
    private List<AppConfigChangeListener> mListeners;

    /**
     * No listener can exist yet, so seeding these defaults notifies nobody; APPLICATION_ID starts
     * at "-1", so isAppValid is false until it is replaced.
     */
    public AppConfig() {
        setProperty(APPLICATION_NAME, "DefaultApplicationName");
        setProperty(SERVER_HOST_PORT, "http://localhost:8080");
        setProperty(USE_TEST_AD, false);
        setProperty(USE_TEST_GCM_SERVER, false);
        setProperty(WORKSHOP_MODE, false);
        setProperty(APPLICATION_ID, "-1");//Invalid application id.
        setProperty(SHARED_SECRET, "1");
        setProperty(PUSH_NOTIFICATION_ENABLED, false);
        setProperty(GEO_PUSH_NOTIFICATION_ENABLED, false);
        setProperty(C2DM_EMAIL, "fakegmail@gmail.com");
        setProperty(INSTALLATION_ID, "");
        setProperty(LAUNCHING_NOTIFICATION_ID, "");
    }

    /**
     * True once APPLICATION_ID holds anything other than the default "-1".
     */
    public boolean isAppValid() {
        return (getStringProperty(APPLICATION_ID).equals("-1") ? false : true);
    }
    
    /**
     * The value is stored before listeners run, so a listener reading the config sees it;
     * listeners are called even when the value is unchanged.
     */
    public void setProperty(String pName, Object pValue) {
        mConfigs.put(pName, pValue);
        
        if (mListeners != null) {
            for (AppConfigChangeListener listener : mListeners) {
                listener.onPropertyChange(pName, pValue);
            }
        }
    }

    public Object getProperty(String pName) {
        return mConfigs.get(pName);
    }
   
    public boolean getBooleanProperty(String pName) {
        // A missing key gives false; a key holding a non-Boolean throws ClassCastException, and
        // one mapped to null throws NullPointerException on unboxing.
        return !mConfigs.containsKey(pName) ? false: (Boolean) getProperty(pName);
    }
    
    public String getStringProperty(String pName) {
        // Returns null for a missing key and throws ClassCastException for a non-String value.
        return (String)getProperty(pName);
    }
    
    /**
     * The list is created on first use; a listener that is already registered (by equals) is not
     * added again, so it hears each change once.
     */
    public void registerListener(AppConfigChangeListener pListener) {
        if (mListeners == null) {
            mListeners = new ArrayList<AppConfigChangeListener>();
        }
        if (!mListeners.contains(pListener)) {
            mListeners.add(pListener);
        }
    }
    
    public void unregisterListener(AppConfigChangeListener pListener) {
        mListeners.remove(pListener);
    }
    
    /**
     * Zero before any listener has been registered.
     */
    public int numberOfListeners() {
        return (mListeners == null) ? 0 : mListeners.size();
    }
    
    public interface AppConfigChangeListener {
        public void onPropertyChange(String pName, Object newValue);
    }
    
}
