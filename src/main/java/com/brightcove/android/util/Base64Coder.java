package com.brightcove.android.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Coder {

    /**
     * Base64, without line breaks, of the UTF-8 bytes.
     */
    public static String encodeString(String pString) {
        // NO_WRAP leaves no '\n', so the result stays on one line.
        return Base64.encodeToString(pString.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
