/*
 * Static wrappers that connect two engine singletons to the callback interfaces of the border
 * package: Orca for text-line detection and line OCR, Dolphin for document border detection, live
 * border tracking and image enhancement. The synchronous methods return the engine result, or null
 * after printing the stack trace of an engine exception. The asynchronous ones enqueue an engine
 * task on a file and pass success or failure on to the caller's callback. Engine error codes reach
 * callbacks as the ordinal of their enum, so reordering that enum changes the numbers reported.
 * initDolphin and initOrca set up each singleton from the application Context, an account and a
 * key.
 */
package com.lenovo.edu.layout_processor_plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import com.lenovo.device.dolphin.sdk.Dolphin;
import com.lenovo.device.dolphin.sdk.DolphinException;
import com.lenovo.device.dolphin.sdk.callback.DolphinCallback;
import com.lenovo.device.dolphin.sdk.callback.InitCallback;
import com.lenovo.device.dolphin.sdk.callback.TrackingListener;
import com.lenovo.device.dolphin.sdk.model.BorderResult;
import com.lenovo.device.dolphin.sdk.model.DocType;
import com.lenovo.device.dolphin.sdk.model.InitResult;
import com.lenovo.device.orca.sdk.Orca;
import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.model.Border;
import com.lenovo.device.orca.sdk.model.OCRParams;

import border.BorderCallback;
import border.ImageCallback;
import border.BooleanCallback;
import border.TrackingCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class LayoutProcessor {
    public static final String TAG = "LayoutProcessor";

    /**
     * Runs local text-line detection with default OCRParams, meaning CHN_ENG, PRINT and no region,
     * and returns the detected borders. Returns null on OrcaException, and also when the result's
     * list is null.
     */
    public static List<Border> detectTextLines(Bitmap bitmap) {
        try {
            return Orca.getInstance().getOcrEngine(Orca.EngineType.LOCAL).detectTextLine(bitmap,new OCRParams()).borderList;
        } catch (OrcaException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Feeds a frame to the tracking engine; the bitmap is recycled afterwards.
    public static void trackBorder(Bitmap bitmap){
        try {
            Dolphin.getInstance().getTrackingEngine().detectBorder(bitmap, DocType.DOCUMENT);
        } catch (DolphinException e) {
            e.printStackTrace();
        }
        // Recycling happens even when detectBorder throws, so the caller must not use the bitmap
        // afterwards. Nothing is returned here; detected borders reach the listener installed by
        // setBorderTrackingListener.
        bitmap.recycle();
    }

    /**
     * Queues border detection on an image file and reports the corner points, or an error, through
     * borderCallback. The border argument is passed to the engine unchanged.
     */
    public static void detectBorderAsync(File file, DocType docType, com.lenovo.device.dolphin.sdk.model.Border border, BorderCallback borderCallback) {
        try {
            Dolphin
                    .getInstance()
                    .getImageEngine(Dolphin.EngineType.LOCAL)
                    .createBorderDetectTask(file, docType, border)
                    .enqueue(new DolphinCallback<BorderResult>() {
                        @Override
                        public void onSuccess(BorderResult result, Object tag) {
                            borderCallback.onBorders(result.border.points);
                        }

                        @Override
                        public void onError(DolphinException e, Object tag) {
                            borderCallback.onError(e.getMessage(), e.getErrorCode().ordinal());
                        }
                    }, null);
        } catch (DolphinException e) {
            e.printStackTrace();
            // A failure while creating or enqueuing the task goes to the same onError path that
            // asynchronous failures use.
            borderCallback.onError(e.getMessage(), e.getErrorCode().ordinal());
        }
    }

    /**
     * Synchronous counterpart of detectBorderAsync; returns the corner points, or null on
     * DolphinException.
     */
    public static Point[] detectBorderPoints(Bitmap bitmap, DocType docType, com.lenovo.device.dolphin.sdk.model.Border border) {
        try {
            return Dolphin
                    .getInstance()
                    .getImageEngine(Dolphin.EngineType.LOCAL)
                    .detectBorder(bitmap, docType, border).border.points;
        } catch (DolphinException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Enhances the bitmap inside the given border and encodes the result as PNG bytes. PNG is
     * lossless, so the quality value 100 has no effect. Returns null on DolphinException.
     */
    public static byte[] enhanceToPng(Bitmap bitmap, com.lenovo.device.dolphin.sdk.model.Border border, DocType docType) {
        try {
            Bitmap enhanced = Dolphin
                    .getInstance()
                    .getImageEngine(Dolphin.EngineType.LOCAL)
                    .enhance(bitmap, border, docType);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            enhanced.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return baos.toByteArray();
        } catch (DolphinException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asynchronous counterpart of enhanceToPng, working on a file. On success the callback
     * receives PNG bytes; errors are reported as in detectBorderAsync.
     */
    public static void enhanceAsync(File file, com.lenovo.device.dolphin.sdk.model.Border border, DocType docType, ImageCallback imageCallback) {
        try {
            Dolphin
                    .getInstance()
                    .getImageEngine(Dolphin.EngineType.LOCAL)
                    .createEnhanceTask(file, border, docType)
                    .enqueue(new DolphinCallback<Bitmap>() {
                        @Override
                        public void onSuccess(Bitmap bitmap, Object tag) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            imageCallback.onImage(baos.toByteArray());
                        }

                        @Override
                        public void onError(DolphinException e, Object tag) {
                            imageCallback.onError(e.getMessage(), e.getErrorCode().ordinal());
                        }
                    }, null);
        } catch (DolphinException e) {
            e.printStackTrace();
            imageCallback.onError(e.getMessage(), e.getErrorCode().ordinal());
        }
    }

    /**
     * Recognises the single text line inside border using default OCRParams and returns its text,
     * or null on OrcaException.
     */
    public static String recognizeLine(Bitmap bitmap, Border border) {
        try {
            return Orca.getInstance()
                    .getOcrEngine(Orca.EngineType.LOCAL).lineOcr(bitmap, border, new OCRParams()).mOcrText;
        } catch (OrcaException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Passes the application context rather than the given one to Dolphin. Any successful
     * InitResult is reported as true without saying which result it was, and errors carry the
     * ordinal of the error code.
     */
    public static void initDolphin(Context context, String account, String key, BooleanCallback booleanCallback) {
        Dolphin.getInstance().init(context.getApplicationContext(), account, key, new InitCallback() {
            @Override
            public void onError(DolphinException e) {
                booleanCallback.onError(e.getMessage(), e.getErrorCode().ordinal());
                Log.d(TAG, "Init_onError" + e.getMessage());
            }

            @Override
            public void onSuccess(InitResult result) {
                Log.d(TAG, "Init_onSuccess");
                booleanCallback.onResult(true);
            }
        });
        Dolphin.getInstance().isInited();
    }

    /**
     * Gives the caller no callback: Orca's success or failure is only logged under the TAG.
     */
    public static void initOrca(Context context, String account, String key) {
        Orca.getInstance()
                .init(context.getApplicationContext(), account, key, new com.lenovo.device.orca.sdk.callback.InitCallback() {
                    @Override
                    public void onError(OrcaException e) {
                        Log.d(TAG, "Init_onError" + e.getMessage());
                    }

                    @Override
                    public void onSuccess(com.lenovo.device.orca.sdk.model.InitResult initResult) {
                        Log.d(TAG, "Init_onSuccess");
                    }
                });
    }

    /**
     * Installs a tracking listener that hands each detected border's points to trackingCallback.
     * If the tracking engine cannot be obtained, only the exception message is reported, with no
     * error code.
     */
    public static void setBorderTrackingListener(TrackingCallback trackingCallback) {
        try {
            Dolphin.getInstance().getTrackingEngine().setListener(new TrackingListener() {
                @Override
                public void onBorderDetected(com.lenovo.device.dolphin.sdk.model.Border border) {
                    trackingCallback.onBorders(border.points);
                }
            });
        } catch (DolphinException e) {
            e.printStackTrace();
            trackingCallback.onError(e.getMessage());
        }
    }
}
