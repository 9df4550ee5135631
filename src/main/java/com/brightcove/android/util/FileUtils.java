package com.brightcove.android.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class FileUtils {

    /**
     * Deletes the file named by a file: URI or a path; never throws.
     */
    public static void removeLocalFileQuietly(String pUriOrPath) {
        try {
            // A file: URI goes through URI, so escapes are decoded. Example:
            // "file:/sdcard/a%20b.jpg" becomes "/sdcard/a b.jpg". A malformed URI throws inside
            // the try.
            File file = pUriOrPath.startsWith("file:") ? new File(URI.create(pUriOrPath))
                    : new File(pUriOrPath);
            file.delete();
        } catch (Exception e) {
            // Quietly
        }
    }

    public static String getPathFromURL(String pUrl) throws MalformedURLException {
        return new URL(pUrl).getPath();
    }

    /**
     * @return the file name's last extension, dot included; empty when it has none.
     */
    public static String getExtensionFromPath(String pPath) {
        // Only the file name is searched. Example: "/a/b.tar.gz" gives ".gz", while "/a.b/c" gives
        // "".
        String name = StringUtil.getFileNameFromPath(pPath);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }
}
