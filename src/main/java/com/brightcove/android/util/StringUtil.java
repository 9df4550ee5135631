/*
 * String helpers for emptiness, the tails of paths and package names, and MD5 hex digests.
 */
package com.brightcove.android.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

    public static boolean isEmptyString(String pString) {
        return pString == null || pString.length() == 0;
    }

    public static String getFileNameFromPath(String pPath) {
        // With no slash, lastIndexOf gives -1 and the whole string comes back: "a/b.txt" gives
        // "b.txt", and "b.txt" stays "b.txt".
        return pPath.substring(pPath.lastIndexOf('/') + 1);
    }

    public static String getLastPartOfPackageName(String pPackageName) {
        return pPackageName.substring(pPackageName.lastIndexOf('.') + 1);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String pString) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    pString.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive, and %032x pads it with leading zeros, so a
            // digest starting below 0x10 still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
