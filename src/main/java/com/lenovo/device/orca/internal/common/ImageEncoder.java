package com.lenovo.device.orca.internal.common;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Base64 text of the images the cloud tasks send, as one line with no wrapping.
 */
public class ImageEncoder {

    /**
     * The file's own bytes, unchanged.
     */
    public static String encodeFile(File file) throws IOException {
        return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
    }

    /**
     * The bitmap compressed to JPEG, the format the requests name.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

}
