package com.brightcove.android.util;

public class UnicodeFormatter {

    /**
     * Writes every character outside printable ASCII as \\uXXXX, so the text is ASCII.
     */
    public static String backSlashUEncoding(String pString) {
        StringBuilder sb = new StringBuilder(pString.length());
        for (char c : pString.toCharArray()) {
            if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
