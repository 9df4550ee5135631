/*
 * Stand-in for the legacy AdMob ad request (an ad service no registry here serves): only the
 * members this project calls.
 */
package com.google.ads;

import java.util.Set;

public class AdRequest {

    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    Set<String> mTestDevices;

    public void setTestDevices(Set<String> pTestDevices) {
        mTestDevices = pTestDevices;
    }
}
