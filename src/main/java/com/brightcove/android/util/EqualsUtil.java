/*
 * Null-safe equality: two nulls are equal, and a null never equals a non-null value.
 */
package com.brightcove.android.util;

public class EqualsUtil {

    public static boolean areEqual(Object pThis, Object pThat) {
        return pThis == null ? pThat == null : pThis.equals(pThat);
    }
}
