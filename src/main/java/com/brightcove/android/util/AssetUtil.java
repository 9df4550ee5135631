package com.brightcove.android.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.brightcove.android.ManifestFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AssetUtil {

    /**
     * Reads a drawable from the assets for a file:///android_asset/ URI, or from the URL's
     * stream otherwise; null for a null URI or one that can't be read.
     */
    public static Drawable getDrawable(Context pContext, String pUri, String pSrcName) {
        if (pUri == null) {
            return null;
        }
        InputStream is = null;
        // Strips the local prefix, LOCAL_FILE_PATH_LEN characters, so open() gets a path relative
        // to the assets root.
        try {
            is = pUri.startsWith(ManifestFactory.DEFAULT_LOCAL_FILE_PATH)
                    ? pContext.getAssets().open(pUri.substring(ManifestFactory.LOCAL_FILE_PATH_LEN))
                    : new URL(pUri).openStream();
            // createFromStream gives null when the bytes don't decode as an image.
            return Drawable.createFromStream(is, pSrcName);
        } catch (IOException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    // A failed close is ignored; the drawable has already been built by then.
                    is.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }

    /**
     * The file path of a picked image's content URI.
     */
    public String getRealPathFromURI(Context pContext, Uri pUri) {
        Cursor cursor = pContext.getContentResolver().query(pUri,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        try {
            // Only the first row is read.
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }
    }

    /**
     * Makes the directory under external storage; true when it exists afterwards.
     */
    public boolean mkdirs(String pPath) {
        File dir = new File(Environment.getExternalStorageDirectory(), pPath);
        // The result of mkdirs() is ignored, because it is false for a directory that already
        // exists. isDirectory() counts that case as success.
        dir.mkdirs();
        return dir.isDirectory();
    }

    public Uri getUriForFileUsingExternalStorage(String pPath) {
        // Only builds a file: URI; the file need not exist.
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), pPath));
    }
}
