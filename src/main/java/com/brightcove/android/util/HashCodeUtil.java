package com.brightcove.android.util;

public class HashCodeUtil {

    private static final int PRIME = 37;

    /**
     * Combines the seed with the object's hash; null counts as 0.
     */
    public static int hash(int pSeed, Object pObject) {
        // Example: hash(17, "x") is 37 * 17 + 120 = 749. Overflow wraps, which is harmless for a
        // hash.
        return PRIME * pSeed + (pObject == null ? 0 : pObject.hashCode());
    }
}
