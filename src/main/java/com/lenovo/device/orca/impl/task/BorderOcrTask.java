/*
 * Detects text lines over a whole bitmap: compute calls TextOcrProcessor.detectTextLine with the
 * stored path and OCRParams. Scheduling matches the other Handler-based tasks: enqueue records the
 * callback and posts this Runnable, cancel removes the post and marks the task canceled, and
 * execute runs synchronously.
 */
package com.lenovo.device.orca.impl.task;

import android.graphics.Bitmap;
import android.os.Handler;

import com.lenovo.device.orca.border.TextOcrProcessor;
import com.lenovo.device.orca.impl.log.LogCollecter;
import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.callback.OrcaCallback;
import com.lenovo.device.orca.sdk.model.BorderResult;
import com.lenovo.device.orca.sdk.model.OCRParams;

// 检测任务执行类
public class BorderOcrTask extends AbstractOrcaTask<BorderResult> {

    private static final String TAG = BorderOcrTask.class.getSimpleName();

    private Bitmap bitmap;

    private String imagePath;

    private Handler handler;

    private OCRParams params;

    TextOcrProcessor engine;

    public BorderOcrTask(String imagePath, Bitmap bitmap, OCRParams params, Handler handler, TextOcrProcessor engine) {
        this.imagePath = imagePath;
        this.bitmap = bitmap;
        this.handler = handler;
        this.engine = engine;
        this.params = params;
    }

    private BorderResult computeBorderOcr() {
        LogCollecter.borderDetectEntry(false);
        return engine.detectTextLine(bitmap, imagePath, params);
    }

    @Override
    public void cancel() {
        // Removing the pending post means a task canceled before its turn never calls the engine.
        handler.removeCallbacks(this);
        super.cancel();
    }

    @Override
    public BorderResult compute() {
        return computeBorderOcr();
    }

    @Override
    public void enqueue(OrcaCallback callback, Object userData) throws OrcaException {
        // The base enqueue rejects a null callback or a reused task before anything is posted.
        super.enqueue(callback, userData);
        handler.post(this);
    }

    @Override
    public BorderResult execute() throws OrcaException {
        return super.execute();
    }
}
