/*
 * Holds the static input checks the engines run before building a task, each turning a bad
 * argument into an OrcaException with its own error code. checkNotNull has to run first, because
 * the other checks dereference their arguments. The two bounds checks re-run the recycled, file
 * and border checks themselves before comparing points.
 */
package com.lenovo.device.orca.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.model.Border;

import java.io.File;

public class InputValidator {

    public static void checkFileExists(File imageFile) throws OrcaException {
        // Rejects a missing path, a zero-length file and anything that is not a regular file, such
        // as a directory, all with IMAGE_IS_NOT_EXIST.
        if (!imageFile.exists() || imageFile.length() == 0 || !imageFile.isFile()) {
            throw new OrcaException(OrcaException.ErrorCode.IMAGE_IS_NOT_EXIST);
        }
    }

    public static void checkBorderValid(Border border) throws OrcaException {
        if (!border.isValid()) {
            throw new OrcaException(OrcaException.ErrorCode.BORDER_IS_INVALID);
        }
    }

    public static void checkBitmapNotRecycled(Bitmap bitmap) throws OrcaException {
        if (bitmap.isRecycled()) {
            throw new OrcaException(OrcaException.ErrorCode.BITMAP_IS_RECYCLED);
        }
    }

    public static void checkNotNull(Object... args) throws OrcaException {
        // An empty argument list passes, and the first null found ends the check with
        // PARAMETER_IS_NULL.
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                throw new OrcaException(OrcaException.ErrorCode.PARAMETER_IS_NULL);
            }
        }
    }

    public static void checkBorderInBitmap(Bitmap bitmap, Border border) throws OrcaException {
        checkBitmapNotRecycled(bitmap);
        checkBorderValid(border);

        for (Point point : border.getPoints()) {
            // Bounds are inclusive: for a 100x50 bitmap the point (100, 50) passes, while (101, 0)
            // or (-1, 0) fails.
            if (point.x < 0 || point.y < 0 || point.x > bitmap.getWidth() || point.y > bitmap.getHeight()) {
                throw new OrcaException(OrcaException.ErrorCode.BORDER_OUT_OF_BMP);
            }
        }
    }

    public static void checkBorderInFile(File imageFile,Border border) throws OrcaException
    {
        checkFileExists(imageFile);

        checkBorderValid(border);

        // only the image bounds are decoded into options
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Any Error thrown while reading the header, such as OutOfMemoryError, is reported as
        // BITMAP_DECODE_OOM.
        try {
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        } catch (Error e){
            throw new OrcaException(OrcaException.ErrorCode.BITMAP_DECODE_OOM);
        }

        //check border
        Point[] points = border.getPoints();
        for (Point p : points) {
            // If the file cannot be decoded, BitmapFactory sets outWidth and outHeight to -1, so
            // every point fails here and an unreadable image is reported as BORDER_OUT_OF_BMP.
            if (p.x < 0 || p.y < 0 || p.x > options.outWidth || p.y > options.outHeight) {
                throw new OrcaException(OrcaException.ErrorCode.BORDER_OUT_OF_BMP);
            }
        }
    }
}
