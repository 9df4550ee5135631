package com.brightcove.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * The longest side, in pixels, that a photo is scaled down to at most.
     */
    static final int MAX_SIZE = 640;

    /**
     * @return the photo decoded scaled down, compressed as JPEG, as Base64 text.
     */
    public String getDownSizedPhotoData(String pFilePath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pFilePath, options);
        int scale = 1;
        // The scale doubles until the longest side fits, because the decoder works in powers of
        // two. Example: 2592x1944 gives 2592, 1296, then 648, all over 640. Scale 8 then decodes
        // at 324x243.
        while (Math.max(options.outWidth, options.outHeight) / scale > MAX_SIZE) {
            scale *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(pFilePath, options);
        // An unreadable file fails both passes; the first leaves scale 1 and this null.
        if (bitmap == null) {
            throw new IOException("Can not read the photo: " + pFilePath);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // Frees the pixels before the JPEG bytes are copied into the Base64 text.
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
