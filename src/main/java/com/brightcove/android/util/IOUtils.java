/*
 * Copies the stream into memory in 4096-byte chunks until read returns -1, then decodes all the
 * bytes at once as UTF-8, so a character split across two chunks still decodes; the stream is left
 * open.
 */
package com.brightcove.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    /**
     * @return the whole stream as UTF-8 text.
     */
    public static String toString(InputStream pInput) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = pInput.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
