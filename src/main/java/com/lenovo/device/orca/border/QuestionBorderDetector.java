/*
 * Detects question borders across a full page with the native layout processor and returns them as
 * a BorderResult. init must be called first so layoutProcessor is set. Detection calls are
 * serialized on a private lock.
 */
package com.lenovo.device.orca.border;

import android.graphics.Bitmap;

import com.lenovo.device.orca.engine.LoggerEngineImpl;
import com.lenovo.device.orca.nativelibrary.nativeimpl.NativeLayoutProcessor;
import com.lenovo.device.orca.sdk.model.BorderResult;

public class QuestionBorderDetector {

    private static final String tag = QuestionBorderDetector.class.getSimpleName();

    private NativeLayoutProcessor layoutProcessor;
    private Object lock = new Object();

    public void init() {
        layoutProcessor = NativeLayoutProcessor.getInstance();
    }

    /**
     * A non-null bitmap takes precedence, and filepath is used only when bitmap is null. A null or
     * empty native result gives isBorderDetected false and a null borderList, so callers must
     * check the flag before iterating.
     */
    public BorderResult detectQuestionBorder(Bitmap bitmap, String filepath) {
        synchronized (lock) {
            LoggerEngineImpl.getInstance().info(tag, "detect question border");
            int[][] topicBorder;
            BorderResult result = new BorderResult();
            if (bitmap != null) {
                topicBorder = layoutProcessor.processFullPageTopic(bitmap);
            } else {
                topicBorder = layoutProcessor.processFullPageTopic(filepath);
            }
            LoggerEngineImpl.getInstance().info(tag, "detect question border end");
            if (topicBorder == null || topicBorder.length == 0) {
                result.isBorderDetected = false;
                result.borderList = null;
            } else {
                result.isBorderDetected = true;
                result.borderList = BorderConverter.toBorders(topicBorder);
            }
            return result;
        }
    }
}
