package com.brightcove.android;

import android.content.Context;

import com.brightcove.android.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * An id unique to this installation: a random UUID made once and kept in the app's private
 * files, so every later call and every later run returns the same id.
 */
public class Installation {

    private static final String INSTALLATION = "INSTALLATION";

    private static String sId = null;

    /**
     * Synchronized so that two threads can't both find no file and write different ids. After the
     * first call the id is served from sId without touching the file.
     */
    public static synchronized String id(Context pContext) {
        if (sId == null) {
            File file = new File(pContext.getFilesDir(), INSTALLATION);
            try {
                // The file is written only when absent. It is then read back on both paths, so the
                // returned id is always the stored one.
                if (!file.exists()) {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
                    } finally {
                        out.close();
                    }
                }
                FileInputStream in = new FileInputStream(file);
                try {
                    sId = IOUtils.toString(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // Callers get an unchecked exception and need not handle IOException.
                throw new KatamaRuntimeException(e);
            }
        }
        return sId;
    }
}
