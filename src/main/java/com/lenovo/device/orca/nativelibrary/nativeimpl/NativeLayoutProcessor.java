/*
 * Wraps a native text-layout library in a lazily created singleton. The class initializer loads
 * the library and runs its native setup. The first successful getInstance prepares model file
 * paths from the context held by AndroidContextHolder, so that holder must be initialized first,
 * and passes them to native init with a concurrency of 5. Every detection and page-processing
 * method is native and comes in both an image-path and a Bitmap form.
 */
package com.lenovo.device.orca.nativelibrary.nativeimpl;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;

import com.lenovo.device.orca.internal.common.AndroidContextHolder;
import com.lenovo.device.orca.internal.common.ModelFileManager;

public class NativeLayoutProcessor {

    static {
        // Runs once, when the class is first used, so the library is loaded before the constructor
        // or any native method can run.
        System.loadLibrary("LayoutProcessor");
        nativeSetup();
    }

    private static volatile NativeLayoutProcessor instance;

    // Handle held by the native library.
    private long mNativeContext;

    private NativeLayoutProcessor() {
        String[] modPath = ModelFileManager.prepareModelPaths(AndroidContextHolder.getInstance().getContext());
        // Both failures are thrown as NullPointerException, which getInstance catches, logs and
        // turns into a null result; a nonzero return from native init counts as failure.
        if (modPath == null) {
            throw new NullPointerException("config model failed");
        }
        int ret = init(modPath, 5);
        if (ret != 0) {
            throw new NullPointerException("init model failed");
        }
    }

    /**
     * Double-checked locking on the volatile field. After a failed construction this returns null
     * and the next call tries again, so callers must check the result for null.
     */
    public static NativeLayoutProcessor getInstance() {
        if (instance == null) {
            synchronized (NativeLayoutProcessor.class) {
                if (instance == null) {
                    try {
                        instance = new NativeLayoutProcessor();
                    } catch (Exception e) {
                        Log.e("NativeLayoutProcessor", "getInstance err", e.fillInStackTrace());
                        instance = null;
                    }
                }
            }
        }
        return instance;
    }

    private static final native void nativeSetup();

    public native int init(String[] modPath, int concurrency);

    public native void release();

    public native int[][] detectTextLineInRegion(String imagePath, int[] region);

    public native int[][] detectTextLineInRegion(Bitmap bmp, int[] region);

    public native int[][] detectTextLine(String imagePath);

    public native int[][] detectTextLine(Bitmap bmp);

    public native int[][] detectTextRegion(String imagePath, int[][] lines);

    public native int[][] detectTextRegion(Bitmap bmp, int[][] lines);

    public native int[][] processFullPageTopic(Bitmap bmp);

    public native int[][] processFullPageTopic(String imagePath);

    public native Pair<int[], String>[] processFullPageText(Bitmap bmp);

    public native Pair<int[], String>[] processFullPageText(String imagePath);

    public native Pair<int[], String>[] processLinePrintText(String imagePath, int[] topicRegion);

    public native Pair<int[], String>[] processLinePrintText(Bitmap bitmap, int[] topicRegion);

}
